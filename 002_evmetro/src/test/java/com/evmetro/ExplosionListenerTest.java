/*
 * Sets off explosions with "explode" lines and checks the printed damage and crater for blast
 * damage that has no damager and for disabled damage sections.
 */
package com.evmetro;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The listener cases in which this build differs from the other, beside the shared ExplosionCases. */
class ExplosionListenerTest extends ExplosionCases {

    @Test
    void blastDamageWithoutADamagerFollowsTheNearestBlast() {
        run("player alice world 2.5 64 0.5", "pet rex tamed world 1.5 64 0.5", "ec pets on", "ec creeper player damage 0.5");
        String out = run("explode creeper world 0.5 64 0.5 unattributed");
        // 12.17 is the unmodified 24.33 at 2 blocks times 0.5, so damage without a damager still
        // gets the creeper's settings.
        assertTrue(out.contains("alice took 12.17 damage") && out.contains("rex: damage cancelled"), out);
    }

    @Test
    void blockDamageDisabledLeavesNoCrater() throws Exception {
        edit("enabled: true", "enabled: false");
        String out = run("ec reload", "ec creeper block radius 3", "explode creeper world 0.5 64 0.5");
        // With block damage disabled, nothing is destroyed, even though radius 3.0 is still
        // reported.
        assertTrue(out.contains("radius 3.0") && count(out, "blocks destroyed") == 0, out);
    }

    @Test
    void playerDamageDisabledCancelsItButPetsStayProtected() throws Exception {
        edit("(player-damage:\\s+)enabled: true", "$1enabled: false");
        run("ec reload", "ec pets on");
        String out = run("player alice world 2.5 64 0.5", "pet rex tamed world 1.5 64 0.5", "explode creeper world 0.5 64 0.5");
        // Disabled player damage cancels alice's hit outright.
        assertTrue(out.contains("alice: damage cancelled") && out.contains("rex: damage cancelled"), out);
    }
}
