/*
 * Builds coloured chat text for the plugin's command output from legacy ChatColor codes, Unicode
 * glyphs and box-drawing rules. Constants hold the palette, the symbols and the separator bars.
 * Small builders each return one styled fragment, and the send methods put these fragments
 * together into whole screens, sent line by line to a CommandSender. A status screen opens with
 * sendStatus, takes one sendTypeStatus block per explosion type and is closed by endStatus.
 * Numbers reach the screen through fmt and pct.
 */
package com.evmetro;

import java.math.BigDecimal;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * UI / visual-styling helper for plugin messages.
 */
public final class UI {

    /**
     * The private constructor blocks instantiation from outside, since every member is static.
     */
    private UI() {}

    // ── Colour palette ────────────────────────────────────────────────────
    static final String W   = ChatColor.WHITE.toString();
    static final String Y   = ChatColor.YELLOW.toString();
    static final String G   = ChatColor.GOLD.toString();
    static final String A   = ChatColor.AQUA.toString();
    static final String DA  = ChatColor.DARK_AQUA.toString();
    static final String GR  = ChatColor.GRAY.toString();
    static final String DG  = ChatColor.DARK_GRAY.toString();
    static final String GN  = ChatColor.GREEN.toString();
    static final String RD  = ChatColor.RED.toString();
    static final String LP  = ChatColor.LIGHT_PURPLE.toString();
    /**
     * RESET clears both colour and bold, so builders append it after a bold title to keep the
     * style from carrying into text that follows.
     */
    static final String R   = ChatColor.RESET.toString();
    static final String BLD = ChatColor.BOLD.toString();

    // ── Unicode symbols ───────────────────────────────────────────────────
    static final String BOLT  = "\u26A1";
    static final String DOT   = "\u25C6";
    static final String ARROW = "\u25B8";
    static final String TICK  = "\u2714";
    static final String CROSS = "\u2718";
    static final String STAR  = "\u2726";
    /**
     * BRANCH and END are tree connectors: sendTypeStatus draws the Block line with BRANCH and the
     * closing Player line with END, so the two lines read as one tree under the type heading.
     */
    static final String BRANCH= "\u251C\u2500";
    static final String END   = "\u2514\u2500";
    static final String CHEVRON = "\u00BB";
    static final String BULLET  = "\u2022";

    // ── Separators ────────────────────────────────────────────────────────
    static final String THICK = DG
            + "\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac";

    /**
     * THIN is the lighter rule placed between groups inside a screen, while THICK opens and closes
     * a screen.
     */
    static final String THIN = DG
            + "\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500";

    // ── Prefix ────────────────────────────────────────────────────────────
    static final String PRE = DG + "[" + G + BOLT + DG + "] " + R;

    // ── Builders ──────────────────────────────────────────────────────────
    static String header(String title) {
        // Shows a gold bolt, then a bold yellow title. The trailing reset stops the bold from
        // running into the text that sendHelp and sendStatus append after the header.
        return G + " " + BOLT + "  " + Y + BLD + title + R;
    }

    static String section(String title) {
        return DG + " " + ARROW + " " + A + title;
    }

    static String badge(boolean enabled) {
        // The colour is baked in here, so callers can append the badge directly and the next
        // fragment sets its own colour.
        return enabled ? GN + TICK + " enabled" : RD + CROSS + " disabled";
    }

    static String kv(String key, String value) {
        // Shows an indented gray key and a white value behind a bullet, e.g. kv("mode", "on")
        // shows "  • mode: on".
        return GR + "  " + DG + BULLET + " " + GR + key + ": " + W + value;
    }

    static String cell(String label, String value) {
        // Each cell starts with its own dark bar, so cells can be chained on one line:
        // cell("radius", "2x") + cell("drop", "30%") gives " │ radius 2x │ drop 30%".
        return DG + " \u2502 " + GR + label + " " + W + value;
    }

    // ── Startup banner ────────────────────────────────────────────────────
    static final String[] STARTUP_BANNER = {
        "",
        DG + "  \u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557",
        DG + "  \u2551  " + G + BLD + BOLT + " " + Y + BLD + "EvmeTro " + DG + BLD + "v2.0.0" + DG + "       \u2551",
        DG + "  \u2551  " + GR + "Advanced explosion management      " + DG + "\u2551",
        DG + "  \u2551  " + GR + "Discord: " + A + BLD + "demo_user" + DG + "                    \u2551",
        DG + "  \u2560\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2563",
        DG + "  \u2551  " + GN + TICK + " " + GR + "Plugin loaded successfully         " + DG + "\u2551",
        DG + "  \u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d",
        "",
    };

    // ── Help output ───────────────────────────────────────────────────────
    static void sendHelp(CommandSender sender) {
        // THICK rules frame the screen and THIN rules separate the command groups. Each
        // sendMessage call becomes one chat line.
        sender.sendMessage(THICK);
        sender.sendMessage(header("EvmeTro") + "  " + DG + "\u2502 " + GR + "Help");
        sender.sendMessage(THICK);
        sender.sendMessage(
            Y + " /ec reload" + DG + "              " + CHEVRON + " " + GR + "Reload config.yml");
        sender.sendMessage(
            Y + " /ec status " + GR + "[type]" + DG + "        " + CHEVRON + " " + GR + "Show settings");
        sender.sendMessage(THIN);
        sender.sendMessage(DG + " " + DOT + " " + GR + "Block damage controls:");
        // Each usage line is followed by a separate legend line, indented under a chevron, that
        // gives sample values.
        sender.sendMessage(
            Y + "  /ec " + A + "<type|all>" + Y + " block radius " + W + "<x>");
        sender.sendMessage(
            DG + "       " + CHEVRON + " " + GR + "Crater size  " +
            DG + "\u2502 " + W + "0" + GR + "=off  " + W + "0.5" + GR + "=half  " + W + "2.0" + GR + "=double");
        sender.sendMessage(
            Y + "  /ec " + A + "<type|all>" + Y + " block drop " + W + "<0.0\u20131.0>");
        // The legend values, such as 0.3 for vanilla, are display text only; nothing in this class
        // checks what a player enters.
        sender.sendMessage(
            DG + "       " + CHEVRON + " " + GR + "Item drops   " +
            DG + "\u2502 " + W + "0.0" + GR + "=none  " + W + "0.3" + GR + "=vanilla  " + W + "1.0" + GR + "=all");
        sender.sendMessage(THIN);
        sender.sendMessage(DG + " " + DOT + " " + GR + "Player damage controls:");
        sender.sendMessage(
            Y + "  /ec " + A + "<type|all>" + Y + " player damage " + W + "<x>");
        sender.sendMessage(
            DG + "       " + CHEVRON + " " + GR + "HP multiplier " +
            DG + "\u2502 " + W + "0" + GR + "=none  " + W + "2.0" + GR + "=double");
        sender.sendMessage(
            Y + "  /ec " + A + "<type|all>" + Y + " player radius " + W + "<x>");
        sender.sendMessage(
            DG + "       " + CHEVRON + " " + GR + "Blast reach  " +
            DG + "\u2502 " + W + "0.5" + GR + "=shorter  " + W + "2.0" + GR + "=longer");
        sender.sendMessage(THIN);
        sender.sendMessage(Y + " /ec worlds " + W + "mode|add|remove|list");
        sender.sendMessage(
            Y + " /ec pets " + W + "on|off" + DG + "          " + CHEVRON + " " + GR + "Protect tamed pets");
        sender.sendMessage(THICK);
        sender.sendMessage(DG + " Types: " + A + "creeper  tnt  crystal  " + G + "all");
    }

    // ── Status output ─────────────────────────────────────────────────────
    static void sendStatus(CommandSender sender,
                                    String mode,
                                    List<String> worlds,
                                    boolean petProtection) {
        sender.sendMessage(THICK);
        sender.sendMessage(header("EvmeTro") + "  " + DG + "\u2502 " + GR + "Status");
        sender.sendMessage(THICK);
        // Any mode other than "whitelist", in any letter case, is shown as BLACKLIST. An empty
        // worlds list prints "(none)"; otherwise the names are joined with white commas, so
        // [world, nether] gives "world, nether".
        sender.sendMessage(
            GR + " " + STAR + " " + GR + "World mode: " +
            (mode.equalsIgnoreCase("whitelist")
                ? GN + BLD + "WHITELIST" : Y + BLD + "BLACKLIST") +
            R + DG + "  \u2502  " + GR + "Active worlds: " + W +
            (worlds.isEmpty() ? GR + "(none)" : String.join(W + ", " + W, worlds)));
        // "ON " carries a trailing space so that it takes the same three characters as "OFF".
        sender.sendMessage(
            GR + " " + STAR + " " + GR + "Pet protection: " +
            (petProtection
                ? GN + BLD + "ON " + R + GR + "\u2014 tamed pets are explosion-proof"
                : RD + BLD + "OFF" + R + GR + " \u2014 pets can take explosion damage"));
        // The screen ends with a thin rule rather than THICK, so the per-type blocks from
        // sendTypeStatus can follow it and endStatus adds the closing thick rule.
        sender.sendMessage(THIN);
    }

    static void sendTypeStatus(CommandSender sender,
                                        ExplosionType type,
                                        boolean bEnabled, double bRadius, double bDrop,
                                        boolean pEnabled, double pDamage, double pRadius) {
        sender.sendMessage(A + " " + DOT + " " + BLD + type.getDisplay() + R);
        // Multipliers go through fmt and get an "x" suffix, while the drop chance goes through
        // pct. For example, bRadius 2.0 and bDrop 0.3 render as "radius 2x" and "drop 30%".
        sender.sendMessage(
            DG + "  " + BRANCH + " " + GR + "Block  " + badge(bEnabled) +
            cell("radius", fmt(bRadius) + "x") + cell("drop", pct(bDrop)));
        sender.sendMessage(
            DG + "  " + END + " " + GR + "Player " + badge(pEnabled) +
            cell("damage", fmt(pDamage) + "x") + cell("radius", fmt(pRadius) + "x"));
    }

    static void endStatus(CommandSender sender) {
        sender.sendMessage(THICK);
    }

    // ── Formatters ────────────────────────────────────────────────────────
    static String fmt(double v) {
        // Whole finite values print without decimals: 2.0 gives "2", while 0.5 stays "0.5".
        // Infinity fails the finite test and prints "Infinity". NaN fails the equality test and
        // prints "NaN".
        return (v == Math.floor(v) && !Double.isInfinite(v))
                ? String.valueOf((long) v) : String.valueOf(v);
    }

    /**
     * Counts in decimal, so 0.29 gives 29 and not 28.999…; the int cast then truncates toward zero,
     * so fractions of a percent are dropped: 0.125 gives 12.5, shown as "12%".
     */
    static String pct(double v) {
        // BigDecimal.valueOf throws NumberFormatException for NaN or infinite input. Values above
        // 1 are not clamped, so 1.5 gives "150%".
        return BigDecimal.valueOf(v).movePointRight(2).intValue() + "%";
    }
}
