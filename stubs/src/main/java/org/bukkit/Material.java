// Stand-in for the Bukkit API: the two materials of the stand-in's flat worlds.
package org.bukkit;

public enum Material {
    AIR, STONE;

    public boolean isAir() { return this == AIR; }
}
