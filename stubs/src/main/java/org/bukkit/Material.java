// Stand-in for the Bukkit API: the three materials of the stand-in's flat worlds, with their
// vanilla blast resistance.
package org.bukkit;

public enum Material {
    AIR(0), STONE(6), BEDROCK(3600000);

    private final float blastResistance;

    Material(float blastResistance) { this.blastResistance = blastResistance; }

    public boolean isAir() { return this == AIR; }

    public float getBlastResistance() { return blastResistance; }
}
