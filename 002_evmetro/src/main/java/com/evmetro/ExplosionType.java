/*
 * Maps the three handled explosion sources to config sections and display names, and parses
 * command arguments into them. fromEntity returns null for any other source, so every listener
 * handler returns early, and cfg gives the key prefix, for example "explosions.end_crystal".
 */
package com.evmetro;

import org.bukkit.entity.Creeper;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;
import org.bukkit.entity.TNTPrimed;

public enum ExplosionType {

    CREEPER("creeper",    "Creeper"),
    TNT    ("tnt",        "TNT"),
    END_CRYSTAL("end_crystal", "End Crystal");

    private final String key;
    private final String display;

    ExplosionType(String key, String display) {
        this.key     = key;
        this.display = display;
    }

    public String cfg()         { return "explosions." + key; }
    public String getDisplay()  { return display; }

    public static ExplosionType fromEntity(Entity e) {
        if (e instanceof Creeper)      return CREEPER;
        if (e instanceof TNTPrimed)    return TNT;
        if (e instanceof EnderCrystal) return END_CRYSTAL;
        return null;
    }

    /**
     * Matching ignores case and accepts short aliases; an unknown word gives null.
     */
    public static ExplosionType fromArg(String arg) {
        return switch (arg.toLowerCase()) {
            case "creeper", "c"                              -> CREEPER;
            case "tnt", "t"                                  -> TNT;
            case "crystal", "endcrystal", "end_crystal", "cr", "ec" -> END_CRYSTAL;
            default -> null;
        };
    }
}
