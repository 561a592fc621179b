/*
 * Sets off blasts with "explode <type> <world> x y z" lines, mostly 100 blocks apart along x so
 * that craters never overlap, then counts the destroyed blocks and dropped items or reads the
 * damage lines. Settings changed with /ec stay in force for the later lines of the same test. A
 * creeper at block radius 2 prints radius 6.0, twice its power of 3.
 */
package com.evmetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Explosions set off in the stand-in server's flat worlds: bedrock below y = 0, stone up to 63.
 * These cases hold for both plug-in builds; each build's ExplosionListenerTest runs them.
 */
abstract class ExplosionCases extends ServerTest {

    @Test
    void craterGrowsShrinksAndVanishes() {
        int vanilla = count(run("explode creeper world 0.5 64 0.5"), "blocks destroyed");
        String out = run("ec creeper block radius 2", "explode creeper world 100.5 64 0.5");
        // Doubling the radius multiplies the crater's volume by about 8, so requiring more than 4
        // times vanilla leaves room for blocks that resist.
        assertTrue(out.contains("radius 6.0") && count(out, "blocks destroyed") > 4 * vanilla, out);
        // blocks centred within 1.5 of the blast are 10 at most, and some of those stay
        out = run("ec creeper block radius 0.5", "explode creeper world 200.5 64 0.5");
        assertTrue(count(out, "blocks destroyed") <= 10 && vanilla > 10, out);
        // A zero multiplier leaves no crater at all.
        assertEquals(0, count(run("ec creeper block radius 0", "explode creeper world 300.5 64 0.5"), "blocks destroyed"));
    }

    @Test
    void anEnlargedCraterLeavesBedrock() {
        // At y = -20 every block within reach is bedrock, which even a tripled radius must not
        // break.
        assertEquals(0, count(run("ec creeper block radius 3", "explode creeper world 0.5 -20 0.5"), "blocks destroyed"));
    }

    @Test
    void radiusIsCappedAtTwenty() {
        // Player radius 10 on a creeper far exceeds 20, so a printed 20.0 shows the cap.
        assertTrue(run("ec creeper player radius 10", "explode creeper world 0.5 64 0.5").contains("radius 20.0"));
    }

    @Test
    void dropChanceBecomesTheYield() {
        String out = run("ec tnt block drop 1", "explode tnt world 0.5 64 0.5");
        // Drop chance 1 makes every destroyed block drop an item.
        assertEquals(count(out, "blocks destroyed"), count(out, "items dropped"));
        assertEquals(0, count(run("ec tnt block drop 0", "explode tnt world 100.5 64 0.5"), "items dropped"));
    }

    @Test
    void playerDamageIsMultiplied() {
        run("player alice world 2.5 64 0.5", "player bob world 102.5 64 0.5");
        assertTrue(run("explode creeper world 0.5 64 0.5").contains("alice took 24.33 damage"));
        // 0.5 halves 24.33 to 12.17, and 20 - 12.17 leaves the 7.83 health that is printed.
        assertTrue(run("ec creeper player damage 0.5", "explode creeper world 100.5 64 0.5")
                .contains("bob took 12.17 damage, health 7.83"));
    }

    @Test
    void playerReachIsVanillaCutOrExtended() {
        // vanilla reach is twice the power: 6 for a creeper
        assertTrue(run("player ring world 305.5 64 0.5", "explode creeper world 300.5 64 0.5").contains("ring took"));
        run("player far world 4.5 64 0.5", "player near world 1.5 64 0.5", "player outer world 108.5 64 0.5");
        // Radius 0.5 cuts the reach from 6 to 3, so far, at 4 blocks, is cancelled while near, at
        // 1 block, is hit.
        String out = run("ec creeper player radius 0.5", "explode creeper world 0.5 64 0.5");
        assertTrue(out.contains("far: damage cancelled") && out.contains("near took"), out);
        // 8 blocks away is past vanilla reach, within 2 x 3 x 3
        out = run("ec creeper player radius 3", "explode creeper world 100.5 64 0.5");
        assertTrue(out.contains("outer took"), out);
    }

    @Test
    void tamedPetsAreProtectedOnlyWhenPetsAreOn() {
        run("pet rex tamed world 1.5 64 0.5", "pet stray wild world 0.5 64 1.5");
        String out = run("ec pets on", "explode tnt world 0.5 64 0.5");
        assertTrue(out.contains("rex: damage cancelled") && out.contains("stray took"), out);
        assertTrue(run("ec pets off", "explode tnt world 0.5 64 0.5").contains("rex took"));
    }

    @Test
    void worldFilterWhitelistOrBlacklist() {
        run("ec crystal block radius 0");
        // Crystal block radius 0 clears nothing in the whitelisted world, while nether, which is
        // not listed, keeps its vanilla crater.
        assertEquals(0, count(run("explode crystal world 0.5 64 0.5"), "blocks destroyed"));
        assertTrue(count(run("explode crystal nether 0.5 64 0.5"), "blocks destroyed") > 0);
        run("ec worlds mode blacklist");
        assertTrue(count(run("explode crystal world 100.5 64 0.5"), "blocks destroyed") > 0);
        // Blacklist mode flips this: world is now excluded and keeps its crater, while nether gets
        // the zero radius.
        assertEquals(0, count(run("explode crystal nether 100.5 64 0.5"), "blocks destroyed"));
    }
}
