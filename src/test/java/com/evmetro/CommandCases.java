/*
 * Checks who is told about an /ec change and what tab completion offers at each argument position.
 */
package com.evmetro;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** /ec cases that both plug-in builds answer alike; each build's EvmeTroPluginTest runs them. */
abstract class CommandCases extends ServerTest {

    @Test
    void changesReachTheConsoleAndOtherOps() {
        // The trailing op word makes alice and bob operators, while eve is a plain player.
        run("player alice world 0 64 0 op", "player bob world 0 64 0 op", "player eve world 0 64 0");
        String out = run("as alice ec pets on");
        assertTrue(out.contains("\n[⚡] [change] alice set pet protection ON"), out);
        assertTrue(out.contains("[bob] [⚡] [change] alice set pet protection ON"), out);
        // The player who makes the change gets no notice of it, and the non-op eve gets nothing.
        assertFalse(out.contains("[alice] [⚡] [change]") || out.contains("[eve]"), out);
        out = run("ec tnt block radius 2");
        assertTrue(out.contains("[alice] [⚡] [change] [TNT] block radius » 2x  (by CONSOLE)"), out);
        // A change made by the console is credited to CONSOLE and is not echoed back to the
        // console.
        assertFalse(out.contains("\n[⚡] [change]"), out);
    }

    @Test
    void tabCompletion() {
        assertTrue(run("tab ec ").contains("[reload, status, worlds, pets, creeper, tnt, crystal, all]"));
        assertTrue(run("tab ec ST").contains("[status]"));
        assertTrue(run("tab ec status ").contains("[creeper, tnt, crystal, all]"));
        assertTrue(run("tab ec worlds mode ").contains("[whitelist, blacklist]"));
        assertTrue(run("tab ec all player ").contains("[damage, radius]"));
        assertTrue(run("tab ec tnt block drop ").contains("[0.0, 0.3, 0.5, 1.0]"));
        // c names no sub-command, so the next argument has no completions.
        assertTrue(run("tab ec c ").contains("[]"));
    }
}
