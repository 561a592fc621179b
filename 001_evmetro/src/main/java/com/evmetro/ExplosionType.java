package com.evmetro;

import org.bukkit.entity.Creeper;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;
import org.bukkit.entity.TNTPrimed;

public enum ExplosionType {

    /**
     * The key becomes part of the config path, so renaming it moves where that type's settings are
     * stored.
     */
    CREEPER("creeper", "Creeper"),
    TNT("tnt", "TNT"),
    END_CRYSTAL("end_crystal", "End Crystal");

    private final String key;
    private final String display;

    ExplosionType(String key, String display) {
        this.key     = key;
        this.display = display;
    }

    /** Config path prefix, e.g. "explosions.creeper" */
    public String cfg() { return "explosions." + key; }

    public String getDisplay() { return display; }

    /** Resolve type from the exploding entity, or null if it isn't one we care about. */
    public static ExplosionType fromEntity(Entity e) {
        // Anything other than these three entities returns null, and every listener phase then
        // ignores it.
        if (e instanceof Creeper)    return CREEPER;
        if (e instanceof TNTPrimed)  return TNT;
        if (e instanceof EnderCrystal) return END_CRYSTAL;
        return null;
    }

    /** Parse a command-line token (case-insensitive, accepts short aliases). */
    public static ExplosionType fromArg(String s) {
        // The end crystal is stored under "end_crystal", but on the command line it is also
        // accepted as "crystal", "endcrystal", "cr" and "ec".
        return switch (s.toLowerCase()) {
            case "creeper", "c"                 -> CREEPER;
            case "tnt", "t"                     -> TNT;
            case "crystal", "endcrystal",
                 "end_crystal", "cr", "ec"      -> END_CRYSTAL;
            default                             -> null;
        };
    }
}
