/*
 * Checks the /ec command by typing lines into a new server through ServerTest.run, then matching
 * the printed text and reading config.yml back with config(). Unprefixed lines come from the
 * console, "player" lines place named players, "as <name>" speaks for one of them and "tab" lists
 * completions. Each test gets a new temporary folder, so every test starts from the default config
 * file.
 */
package com.evmetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The /ec commands, typed into the stand-in server as the console and as players, beside the shared CommandCases. */
class EvmeTroPluginTest extends CommandCases {

    @Test
    void helpForOpsAndRefusalForOthers() {
        // A bare /ec, slash included, prints the command list.
        assertTrue(run("/ec").contains("EvmeTro  │ Commands"));
        // eve lacks the op word, so she is refused, only she sees the refusal, and no status
        // follows.
        String out = run("player eve world 0 64 0", "as eve ec status");
        assertTrue(out.contains("[eve] [⚡] You don't have permission."), out);
        assertFalse(out.contains("Status"), out);
        // Completion for her is an empty list.
        assertTrue(run("as eve tab ec ").contains("[eve] []"));
    }

    @Test
    void reloadReadsTheEditedFile() throws Exception {
        // Only the first match in config.yml changes, and the status check below shows that this
        // match is the creeper's block radius.
        edit("radius-multiplier: 1.0", "radius-multiplier: 3.0");
        String out = run("ec reload", "ec status creeper");
        assertTrue(out.contains("[⚡] Config reloaded."), out);
        // 3x is the edited value, and 30% is the untouched default drop chance of 0.3.
        assertTrue(out.contains("Block  ✔ on  │ radius 3x │ drop 30%"), out);
    }

    @Test
    void statusInFullAndForOneType() {
        String full = run("ec status all");
        assertTrue(full.contains("World mode  │  WHITELIST  │  worlds: world"), full);
        assertTrue(full.contains("Pets        │  unprotected"), full);
        assertTrue(full.contains("◆ Creeper") && full.contains("◆ TNT") && full.contains("◆ End Crystal"), full);
        // cr starts both creeper and crystal, yet only the End Crystal status is expected.
        String one = run("ec status cr");
        assertTrue(one.contains("End Crystal Status") && one.contains("Player ✔ on  │ damage 1x │ radius 1x"), one);
        assertFalse(one.contains("TNT"), one);
    }

    @Test
    void eachPropertyIsSetForOneTypeOrAll() {
        assertTrue(run("ec tnt block radius 2").contains("[⚡] [TNT] block radius » 2x"));
        assertTrue(run("ec creeper block drop 0.5").contains("[Creeper] block drop » 50%"));
        assertTrue(run("ec crystal player damage 1.5").contains("[End Crystal] player damage » 1.5x"));
        assertTrue(run("ec all player radius 0").contains("[ALL] player radius » 0x"));
        // config() reads the saved file afresh, so each value below was written to disk. The -1
        // default turns a missing key into a failure.
        var config = config();
        assertEquals(2.0, config.getDouble("explosions.tnt.block-damage.radius-multiplier", -1));
        // The tnt change left the creeper block radius at its default of 1.0.
        assertEquals(1.0, config.getDouble("explosions.creeper.block-damage.radius-multiplier", -1));
        assertEquals(0.5, config.getDouble("explosions.creeper.block-damage.drop-chance", -1));
        // Crystal settings live under end_crystal, not under the typed word.
        assertEquals(1.5, config.getDouble("explosions.end_crystal.player-damage.damage-multiplier", -1));
        for (ExplosionType t : ExplosionType.values())
            assertEquals(0.0, config.getDouble(t.cfg() + ".player-damage.radius-multiplier", -1));
    }

    @Test
    void worldsModeAddRemoveAndList() {
        // BLACKLIST is accepted in capitals but stored as blacklist, as checked below.
        assertTrue(run("ec worlds mode BLACKLIST").contains("World mode » BLACKLIST"));
        assertTrue(run("ec worlds add nether").contains("✔ Added: nether"));
        assertTrue(run("ec worlds add nether").contains("nether already in list."));
        assertTrue(run("ec worlds remove world").contains("✘ Removed: world"));
        assertTrue(run("ec worlds remove world").contains("world not in list."));
        String list = run("ec worlds list");
        assertTrue(list.contains("Worlds  │  mode: blacklist") && list.contains("  • nether"), list);
        assertEquals("blacklist", config().getString("worlds.mode", null));
        assertEquals(List.of("nether"), config().getStringList("worlds.list"));
        run("ec worlds remove nether");
        assertTrue(run("ec worlds list").contains("  (none)"));
    }

    @Test
    void petsOnAndOff() {
        assertTrue(run("ec pets on").contains("✔ Pet protection ON — tamed pets immune to explosions"));
        assertTrue(config().getBoolean("pet-protection", false));
        assertTrue(run("ec pets off").contains("✘ Pet protection OFF"));
        assertFalse(config().getBoolean("pet-protection", true));
        // maybe is rejected and leaves the earlier on in place.
        String out = run("ec pets on", "ec pets maybe");
        assertTrue(out.contains("Use on or off."), out);
        assertTrue(config().getBoolean("pet-protection", false));
    }

    @Test
    void invalidArgumentsAreRefusedAndNothingIsSaved() {
        // None of these commands is accepted, and the tnt values read at the end still hold their
        // defaults, so none was saved.
        assertTrue(run("ec tnt block").contains("Usage: /ec <type|all> <block|player> <radius|drop|damage> <value>"));
        assertTrue(run("ec tnt block radius two").contains("Not a valid number: two"));
        assertTrue(run("ec tnt block radius -1").contains("Value cannot be negative."));
        assertTrue(run("ec tnt block drop 1.5").contains("Drop chance must be 0.0 – 1.0."));
        assertTrue(run("ec tnt fire radius 2").contains("Category must be block or player"));
        assertTrue(run("ec tnt block damage 2").contains("Block props: radius, drop"));
        assertTrue(run("ec tnt player drop 1").contains("Player props: damage, radius"));
        assertTrue(run("ec status wither").contains("Unknown type: wither  (creeper, tnt, crystal)"));
        // An unknown type in the setting form falls back to the command list, while status names
        // the valid types.
        assertTrue(run("ec wither block radius 2").contains("EvmeTro  │ Commands"));
        assertTrue(run("ec worlds spin").contains("Use: mode, add, remove, list"));
        assertTrue(run("ec worlds mode grey").contains("Mode must be whitelist or blacklist."));
        assertTrue(run("ec worlds").contains("Usage: /ec worlds <mode|add|remove|list> [args]"));
        assertTrue(run("ec pets").contains("Usage: /ec pets <on|off>"));
        assertEquals(0.3, config().getDouble("explosions.tnt.block-damage.drop-chance", -1));
        assertEquals(1.0, config().getDouble("explosions.tnt.block-damage.radius-multiplier", -1));
    }
}
