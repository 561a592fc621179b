/*
 * Sets off explosions with "explode <type> <world> x y z" lines and reads the damage and destroyed
 * blocks that the server prints, for several players in one blast and for disabled damage
 * sections.
 */
package com.evmetro;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The listener cases in which this build differs from the other, beside the shared ExplosionCases. */
class ExplosionListenerTest extends ExplosionCases {

    @Test
    void everyPlayerInOneBlastIsMeasuredFromIt() {
        // alice and bob stand 7 blocks from the TNT on different axes, inside its vanilla reach of
        // 8, so both must take damage.
        String out = run("player alice world 7.5 64 0.5", "player bob world 0.5 64 7.5", "explode tnt world 0.5 64 0.5");
        assertTrue(out.contains("alice took") && out.contains("bob took"), out);
    }

    @Test
    void blockDamageDisabledLeavesTheVanillaCrater() throws Exception {
        int vanilla = count(run("explode creeper world 100.5 64 0.5"), "blocks destroyed");
        edit("enabled: true", "enabled: false");
        String out = run("ec reload", "ec creeper block radius 3", "ec creeper player radius 2", "explode creeper world 0.5 64 0.5");
        assertTrue(out.contains("radius 6.0") && count(out, "blocks destroyed") == vanilla, out);
    }

    @Test
    void playerDamageDisabledLeavesVanillaDamageButPetsStayProtected() throws Exception {
        edit("(player-damage:\\s+)enabled: true", "$1enabled: false");
        run("ec reload", "ec creeper player damage 0.5", "ec creeper player radius 0.1", "ec pets on");
        String out = run("player alice world 2.5 64 0.5", "pet rex tamed world 1.5 64 0.5", "explode creeper world 0.5 64 0.5");
        // 24.33 is the unmodified hit at 2 blocks, so the 0.5 damage and 0.1 radius settings were
        // ignored, while rex was still protected.
        assertTrue(out.contains("alice took 24.33 damage") && out.contains("rex: damage cancelled"), out);
    }
}
