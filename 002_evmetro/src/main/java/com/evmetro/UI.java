/*
 * Builds every chat line as a string of legacy section-sign colour codes, glyphs and text, then
 * sends it through msg, which turns it into an Adventure component. The palette, glyph and frame
 * constants are joined by the building blocks header, badge and cell, and the send methods combine
 * those into framed blocks. The status view is split over three calls and only closes its frame
 * when they run in order: sendStatus opens the block and ends it with a thin rule, sendTypeStatus
 * adds two tree rows for one explosion type, and endStatus draws the closing thick rule. Numbers
 * are shown through fmt and pct, so whole multipliers print without a decimal part and fractions
 * print as percentages.
 */
package com.evmetro;

import java.math.BigDecimal;
import java.util.List;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * Shared formatting and styling for all plugin messages.
 *
 * <p>Text is built from legacy section-sign colour codes and converted to
 * components when sent.
 */
public final class UI {

    /**
     * All members are static, so the private constructor keeps the class from being instantiated.
     */
    private UI() {}

    // ── Serializer (the single place legacy codes become components) ───

    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    /** Parses section-coded text and sends it to {@code s}. */
    static void msg(CommandSender s, String text) {
        // Every line is parsed here, so a colour or format code only takes effect if it is written
        // with the section sign; the same code written with an ampersand stays literal text.
        s.sendMessage(LEGACY.deserialize(text));
    }

    // ── Palette ────────────────────────────────────────────────────────

    /** Primary text. */
    static final String W = ChatColor.WHITE.toString();
    /** Command highlight. */
    static final String Y = ChatColor.YELLOW.toString();
    /** Accent. */
    static final String G = ChatColor.GOLD.toString();
    /** Value highlight. */
    static final String A = ChatColor.AQUA.toString();
    /** Muted labels. */
    static final String GR = ChatColor.GRAY.toString();
    /** Frame / separators. */
    static final String DG = ChatColor.DARK_GRAY.toString();
    /** Good state. */
    static final String GN = ChatColor.GREEN.toString();
    /** Bad / off state. */
    static final String RD = ChatColor.RED.toString();
    /** Resets formatting back to plain text. */
    static final String R = ChatColor.RESET.toString();
    /**
     * In legacy text a colour code clears bold, so BLD is always placed after the colour it should
     * apply to, and R ends it.
     */
    static final String BLD = ChatColor.BOLD.toString();

    // ── Glyphs ─────────────────────────────────────────────────────────

    static final String BOLT   = "\u26A1";
    /**
     * BRANCH and END are tree connectors: sendTypeStatus uses BRANCH for the block row and END for
     * the player row, which is the last one.
     */
    static final String DOT    = "\u25C6";
    static final String ARROW  = "\u25B8";
    static final String TICK   = "\u2714";
    static final String CROSS  = "\u2718";
    static final String BRANCH = "\u251C\u2500";
    static final String END    = "\u2514\u2500";
    static final String CHEVRON = "\u00BB";
    static final String BULLET  = "\u2022";

    // ── Frames ─────────────────────────────────────────────────────────

    static final String THICK = DG + "\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac";
    /**
     * THICK opens and closes blocks and THIN separates sections inside them; both start with
     * DARK_GRAY so the frame colour travels with the string.
     */
    static final String THIN  = DG + "\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500";

    /** The {@code [⚡]} prefix. */
    static final String PRE = DG + "[" + G + BOLT + DG + "] " + R;

    /** Startup banner lines. */
    static final String[] STARTUP_BANNER = {
            "",
            DG + "  " + W + BLD + "Explosion Control" + R + DG + "  \u00B7  " + GR + "v0.1.2",
            DG + "  " + GR + "discord " + DG + "\u00BB " + W + "ec_support",
            "",
    };

    // ── Building blocks ────────────────────────────────────────────────

    static String header(String title) { return G + " " + BOLT + "  " + Y + BLD + title + R; }

    /**
     * The on text carries a trailing space so both badges are four characters wide and the cells
     * after them start at the same place.
     */
    static String badge(boolean on) { return on ? GN + TICK + " on " : RD + CROSS + " off"; }

    /**
     * Each cell begins with its own separator bar, so cells can be chained straight after a badge
     * or after another cell.
     */
    static String cell(String key, String val) { return DG + " \u2502 " + GR + key + " " + W + val; }

    /** Renders the full overview block. */
    static void sendStatus(CommandSender s, String worldMode, List<String> worlds, boolean pets) {
        msg(s, THICK);
        msg(s, header("EvmeTro") + "  " + DG + "\u2502 " + GR + "Status");
        msg(s, THICK);
        // The mode is compared ignoring case, and any value other than whitelist is shown as
        // BLACKLIST; worldMode must not be null, because equalsIgnoreCase is called on it.
        msg(s, GR + "  World mode  " + DG + "\u2502  "
                + (worldMode.equalsIgnoreCase("whitelist") ? GN + BLD + "WHITELIST" : Y + BLD + "BLACKLIST") + R
                + DG + "  \u2502  " + GR + "worlds: " + W + (worlds.isEmpty() ? GR + "(none)" : String.join(W + ", " + W, worlds)));
        msg(s, GR + "  Pets        " + DG + "\u2502  " + (pets ? GN + BLD + "PROTECTED" : RD + "unprotected"));
        // The block ends with THIN instead of THICK, leaving it open for type rows until endStatus
        // draws the closing frame.
        msg(s, THIN);
    }

    /** Renders one explosion type: a header, then a block row and a player row. */
    static void sendTypeStatus(CommandSender s, ExplosionType t,
                               boolean bdOn, double bRad, double drop,
                               boolean pdOn, double pDmg, double pRad) {
        msg(s, A + "  " + DOT + " " + BLD + t.getDisplay() + R);
        // With bRad 1.5 and drop 0.3 this row reads radius 1.5x and drop 30%; a radius of 2.0
        // reads 2x through fmt.
        msg(s, DG + "    " + BRANCH + " " + GR + "Block  " + badge(bdOn) + cell("radius", fmt(bRad) + "x") + cell("drop", pct(drop)));
        msg(s, DG + "    " + END    + " " + GR + "Player " + badge(pdOn) + cell("damage", fmt(pDmg) + "x") + cell("radius", fmt(pRad) + "x"));
    }

    static void endStatus(CommandSender s) { msg(s, THICK); }

    /** Renders the command reference. */
    static void sendHelp(CommandSender s) {
        msg(s, THICK);
        msg(s, header("EvmeTro") + "  " + DG + "\u2502 " + GR + "Commands");
        msg(s, THICK);
        // The dark-gray spaces are padded by hand to line up the chevrons, so changing a command's
        // text means padding it again.
        msg(s, Y + " /ec reload" + DG + "               " + CHEVRON + " " + GR + "Reload config.yml");
        msg(s, Y + " /ec status " + GR + "[type]" + DG + "         " + CHEVRON + " " + GR + "Show all settings");
        msg(s, THIN);
        msg(s, DG + " " + DOT + " " + GR + "Block damage:");
        // Example values in the help text are fixed strings, so they must be edited by hand if the
        // meaning of a setting changes.
        msg(s, Y + "  /ec " + A + "<type|all>" + Y + " block radius " + W + "<x>");
        msg(s, DG + "       " + CHEVRON + " " + GR + "Crater size  " + DG + "\u2502 " + W + "0" + GR + "=off  " + W + "0.5" + GR + "=half  " + W + "2.0" + GR + "=double");
        msg(s, Y + "  /ec " + A + "<type|all>" + Y + " block drop " + W + "<0.0\u20131.0>");
        msg(s, DG + "       " + CHEVRON + " " + GR + "Item drops   " + DG + "\u2502 " + W + "0.0" + GR + "=none  " + W + "0.3" + GR + "=vanilla  " + W + "1.0" + GR + "=all");
        msg(s, THIN);
        msg(s, DG + " " + DOT + " " + GR + "Player damage:");
        msg(s, Y + "  /ec " + A + "<type|all>" + Y + " player damage " + W + "<x>");
        msg(s, DG + "       " + CHEVRON + " " + GR + "HP multiplier " + DG + "\u2502 " + W + "0" + GR + "=none  " + W + "2.0" + GR + "=double");
        msg(s, Y + "  /ec " + A + "<type|all>" + Y + " player radius " + W + "<x>");
        msg(s, DG + "       " + CHEVRON + " " + GR + "Blast reach  " + DG + "\u2502 " + W + "0.5" + GR + "=shorter  " + W + "2.0" + GR + "=longer");
        msg(s, THIN);
        msg(s, Y + " /ec worlds " + W + "mode|add|remove|list");
        msg(s, Y + " /ec pets " + W + "on|off" + DG + "            " + CHEVRON + " " + GR + "Protect tamed pets");
        msg(s, THICK);
        msg(s, DG + "  Types: " + A + "creeper  tnt  crystal  " + G + "all");
    }

    // ── Number formatting ──────────────────────────────────────────────

    /** Whole numbers render without a trailing {@code .0}. */
    static String fmt(double v) {
        // A whole value prints through a long cast, so 2.0 gives 2 and 0.5 gives 0.5; infinity is
        // excluded because casting it would print the long limit instead of Infinity, and NaN
        // fails the equality test and prints as NaN.
        return (v == Math.floor(v) && !Double.isInfinite(v))
                ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** Formats a fraction (0.0-1.0) as a whole-number percentage, counted in decimal so 0.29 is 29%. */
    static String pct(double v) { return BigDecimal.valueOf(v).movePointRight(2).intValue() + "%"; }
}
