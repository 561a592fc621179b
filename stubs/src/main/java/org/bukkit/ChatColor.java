// Stand-in for the Bukkit API: the chat colours the plug-in uses, as section-sign codes.
package org.bukkit;

public enum ChatColor {
    WHITE('f'), YELLOW('e'), GOLD('6'), AQUA('b'), DARK_AQUA('3'), GRAY('7'), DARK_GRAY('8'),
    GREEN('a'), RED('c'), LIGHT_PURPLE('d'), BOLD('l'), RESET('r');

    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override
    public String toString() { return "\u00A7" + code; }
}
