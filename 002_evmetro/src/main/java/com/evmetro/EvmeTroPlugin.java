/*
 * Registers the explosion listener and handles the evmetro command, which edits the config that
 * the listener reads on every event. A command is checked for its name and the evmetro.use
 * permission, then routed by its first argument to reload, status, world, pet or per-type
 * handlers. Each subcommand that edits a value sets it, calls saveConfig, replies to the sender
 * and then calls broadcastChange so the console and other operators learn of it. Tab completion
 * follows the same argument tree.
 */
package com.evmetro;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class EvmeTroPlugin extends JavaPlugin {

    /**
     * Kept so that the reload subcommand can drop the listener's tracked explosions.
     */
    private ExplosionListener listener;

    @Override
    public void onEnable() {
        // Bukkit writes the bundled default config only when no config file exists yet, so edits
        // made with the command survive restarts.
        saveDefaultConfig();
        // Created once per enable and registered right after, so the same instance receives events
        // and is cleared on reload.
        listener = new ExplosionListener(this);
        getServer().getPluginManager().registerEvents(listener, this);
        for (String line : UI.STARTUP_BANNER)
            getServer().getConsoleSender().sendMessage(line);
    }

    @Override
    public void onDisable() {
        getServer().getConsoleSender().sendMessage(
                UI.DG + "  [" + UI.G + UI.BOLT + UI.DG + "] " + UI.GR + "EvmeTro disabled.");
    }

    /**
     * Copies a change notice to the console and to every online operator except the sender.
     */
    void broadcastChange(CommandSender sender, String message) {
        String note = UI.PRE + UI.DG + "[" + UI.GR + "change" + UI.DG + "] " + message;
        // The console is skipped when it issued the command itself, just as the loop below skips
        // the operator who sent it.
        if (!(sender instanceof ConsoleCommandSender))
            getServer().getConsoleSender().sendMessage(note);
        for (Player p : getServer().getOnlinePlayers())
            if (p.isOp() && !p.equals(sender)) UI.msg(p, note);
    }

    @Override
    public boolean onCommand(CommandSender s, Command cmd, String label, String[] args) {
        // Returning false for any other command name lets Bukkit answer with that command's usage
        // text.
        if (!cmd.getName().equalsIgnoreCase("evmetro")) return false;
        if (!s.hasPermission("evmetro.use")) {
            UI.msg(s, UI.PRE + UI.RD + "You don't have permission."); return true;
        }
        if (args.length == 0) { UI.sendHelp(s); return true; }

        switch (args[0].toLowerCase()) {

            case "reload" -> {
                // The reload is followed by clearing the listener's maps, so any cleanup tasks
                // still pending for those blasts find nothing left to remove.
                reloadConfig(); listener.clearCache();
                UI.msg(s, UI.PRE + UI.GN + "Config reloaded.");
                broadcastChange(s, UI.GR + s.getName() + " reloaded the config.");
            }

            case "status" -> {
                // "status" alone or "status all" takes the full branch with world and pet
                // settings; any other second word must name a type.
                if (args.length >= 2 && !args[1].equalsIgnoreCase("all")) {
                    ExplosionType t = ExplosionType.fromArg(args[1]);
                    if (t == null) { UI.msg(s, UI.PRE + UI.RD + "Unknown type: " + UI.W + args[1] + UI.GR + "  (creeper, tnt, crystal)"); return true; }
                    UI.msg(s, UI.THICK);
                    UI.msg(s, UI.header("EvmeTro") + "  " + UI.DG + "\u2502 " + UI.GR + t.getDisplay() + " Status");
                    UI.msg(s, UI.THICK);
                    sendType(s, t);
                    UI.msg(s, UI.THICK);
                } else {
                    // These defaults match those in isWorldAllowed and applyDamageRules, so the
                    // status shows the values the listener acts on when keys are unset.
                    UI.sendStatus(s,
                            getConfig().getString("worlds.mode", "whitelist"),
                            getConfig().getStringList("worlds.list"),
                            getConfig().getBoolean("pet-protection", false));
                    for (ExplosionType t : ExplosionType.values()) sendType(s, t);
                    UI.endStatus(s);
                }
            }

            case "worlds" -> handleWorlds(s, args);

            case "pets" -> handlePets(s, args);

            default -> {
                // The first argument is "all" or a type alias such as "c" for CREEPER; a null type
                // below means every type. Anything else falls back to help.
                boolean all = args[0].equalsIgnoreCase("all");
                ExplosionType t = all ? null : ExplosionType.fromArg(args[0]);
                if (!all && t == null) { UI.sendHelp(s); return true; }
                handleExplosion(s, t, args);
            }
        }
        return true;
    }

    /**
     * Parses and checks the value, maps category and property to a config suffix, writes it under
     * one type or all types, saves, and reports. For example, "tnt player damage 2" writes 2.0 to
     * explosions.tnt.player-damage.damage-multiplier.
     */
    private void handleExplosion(CommandSender s, ExplosionType type, String[] args) {
        if (args.length < 4) {
            UI.msg(s, UI.PRE + UI.RD + "Usage: " + UI.Y + "/ec <type|all> <block|player> <radius|drop|damage> <value>"); return;
        }
        String category = args[1].toLowerCase(), property = args[2].toLowerCase();
        double value;
        // Any finite double gets past this point: NaN and Infinity count as not a number. Range
        // checks follow in the next steps.
        try { value = Double.parseDouble(args[3]); if (!Double.isFinite(value)) throw new NumberFormatException(); }
        catch (NumberFormatException e) { UI.msg(s, UI.PRE + UI.RD + "Not a valid number: " + UI.W + args[3]); return; }
        // Zero is allowed, and the listener treats a zero radius multiplier as no broken blocks or
        // as cancelled player damage.
        if (value < 0) { UI.msg(s, UI.PRE + UI.RD + "Value cannot be negative."); return; }

        String configPath, label;
        // Every branch of this nested switch either sets both configPath and label or returns,
        // which the compiler needs before they are used below. The number is parsed first, so a
        // bad number is reported before a bad category or property.
        switch (category) {
            case "block" -> { switch (property) {
                case "radius" -> { configPath = ".block-damage.radius-multiplier"; label = "block radius"; }
                // Only the drop chance has an upper bound; radius and damage multipliers can be
                // any finite non-negative value, though the listener caps the enlarged prime
                // radius at 20.
                case "drop"   -> { if (value > 1.0) { UI.msg(s, UI.PRE + UI.RD + "Drop chance must be 0.0 \u2013 1.0."); return; }
                    configPath = ".block-damage.drop-chance"; label = "block drop"; }
                default -> { UI.msg(s, UI.PRE + UI.RD + "Block props: radius, drop"); return; }
            }}
            case "player" -> { switch (property) {
                case "damage" -> { configPath = ".player-damage.damage-multiplier"; label = "player damage"; }
                case "radius" -> { configPath = ".player-damage.radius-multiplier"; label = "player radius"; }
                default -> { UI.msg(s, UI.PRE + UI.RD + "Player props: damage, radius"); return; }
            }}
            default -> { UI.msg(s, UI.PRE + UI.RD + "Category must be block or player"); return; }
        }

        // Drop chance is shown as a percent. BigDecimal works from the decimal text of the double,
        // so 0.57 becomes exactly 57 instead of the double product 56.99999999999999.
        String displayVal = property.equals("drop")
                ? UI.W + UI.fmt(BigDecimal.valueOf(value).movePointRight(2).doubleValue()) + "%" : UI.W + UI.fmt(value) + "x";
        String typeTag = type == null
                ? UI.G + "[" + UI.Y + "ALL" + UI.G + "]"
                : UI.G + "[" + UI.A + type.getDisplay() + UI.G + "]";

        // For ALL, each type's key is set and the file is then saved once.
        if (type == null) for (ExplosionType t : ExplosionType.values()) getConfig().set(t.cfg() + configPath, value);
        else getConfig().set(type.cfg() + configPath, value);
        // The listener reads getConfig on every event, so the new value applies at once without a
        // reload.
        saveConfig();

        String msg = typeTag + " " + UI.GR + label + " " + UI.DG + "\u00BB " + displayVal;
        UI.msg(s, UI.PRE + msg);
        broadcastChange(s, msg + UI.DG + "  (by " + UI.GR + s.getName() + UI.DG + ")");
    }

    private void handleWorlds(CommandSender s, String[] args) {
        if (args.length < 2) { UI.msg(s, UI.PRE + UI.RD + "Usage: /ec worlds <mode|add|remove|list> [args]"); return; }
        switch (args[1].toLowerCase()) {
            case "mode" -> {
                if (args.length < 3) { UI.msg(s, UI.PRE + UI.RD + "Usage: /ec worlds mode <whitelist|blacklist>"); return; }
                String mode = args[2].toLowerCase();
                // The mode is stored lowercase, and isWorldAllowed compares it case-insensitively.
                if (!mode.equals("whitelist") && !mode.equals("blacklist")) { UI.msg(s, UI.PRE + UI.RD + "Mode must be whitelist or blacklist."); return; }
                getConfig().set("worlds.mode", mode); saveConfig();
                String md = mode.equals("whitelist") ? UI.GN + ChatColor.BOLD + "WHITELIST" : UI.Y + ChatColor.BOLD + "BLACKLIST";
                UI.msg(s, UI.PRE + UI.GR + "World mode " + UI.DG + "\u00BB " + md);
                broadcastChange(s, UI.GR + s.getName() + " set world mode to " + md);
            }
            case "add" -> {
                if (args.length < 3) { UI.msg(s, UI.PRE + UI.RD + "Usage: /ec worlds add <world>"); return; }
                String world = args[2];
                // Works on a copy and writes the whole list back. The duplicate check is
                // case-sensitive, so "World" and "world" become separate entries.
                List<String> list = new ArrayList<>(getConfig().getStringList("worlds.list"));
                if (list.contains(world)) { UI.msg(s, UI.PRE + UI.Y + world + UI.GR + " already in list."); return; }
                list.add(world); getConfig().set("worlds.list", list); saveConfig();
                UI.msg(s, UI.PRE + UI.GN + "\u2714 " + UI.GR + "Added: " + UI.W + world);
                broadcastChange(s, UI.GR + s.getName() + " added world " + UI.W + world);
            }
            case "remove" -> {
                if (args.length < 3) { UI.msg(s, UI.PRE + UI.RD + "Usage: /ec worlds remove <world>"); return; }
                String world = args[2];
                List<String> list = new ArrayList<>(getConfig().getStringList("worlds.list"));
                // List.remove drops only the first matching entry and returns false when there is
                // none; in that case nothing is saved or announced.
                if (!list.remove(world)) { UI.msg(s, UI.PRE + UI.Y + world + UI.GR + " not in list."); return; }
                getConfig().set("worlds.list", list); saveConfig();
                UI.msg(s, UI.PRE + UI.RD + "\u2718 " + UI.GR + "Removed: " + UI.W + world);
                broadcastChange(s, UI.GR + s.getName() + " removed world " + UI.W + world);
            }
            // With whitelist mode and an empty list, isWorldAllowed rejects every world, so the
            // listener changes no explosion.
            case "list" -> {
                String mode = getConfig().getString("worlds.mode", "whitelist");
                List<String> list = getConfig().getStringList("worlds.list");
                UI.msg(s, UI.THIN);
                UI.msg(s, UI.G + " \u26A1 " + UI.GR + "Worlds  " + UI.DG + "\u2502  "
                        + UI.GR + "mode: " + (mode.equals("whitelist") ? UI.GN + "whitelist" : UI.Y + "blacklist"));
                list.forEach(w -> UI.msg(s, UI.DG + "  \u2022 " + UI.W + w));
                if (list.isEmpty()) UI.msg(s, UI.GR + "  (none)");
                UI.msg(s, UI.THIN);
            }
            default -> UI.msg(s, UI.PRE + UI.RD + "Use: mode, add, remove, list");
        }
    }

    private void handlePets(CommandSender s, String[] args) {
        if (args.length < 2) { UI.msg(s, UI.PRE + UI.RD + "Usage: /ec pets <on|off>"); return; }
        // Several spellings are accepted. An unrecognised word is reported, and nothing is saved or
        // announced.
        Boolean on = switch (args[1].toLowerCase()) {
            case "on", "true", "enable"   -> true;
            case "off", "false", "disable" -> false;
            default -> { UI.msg(s, UI.PRE + UI.RD + "Use on or off."); yield null; }
        };
        // Null marks the unknown word, which the switch has already reported.
        if (on == null) return;
        getConfig().set("pet-protection", on);
        saveConfig();
        String msg = on
                ? UI.GN + "\u2714 Pet protection " + ChatColor.BOLD + "ON" + ChatColor.RESET + UI.GR + " \u2014 tamed pets immune to explosions"
                : UI.RD + "\u2718 Pet protection " + ChatColor.BOLD + "OFF" + ChatColor.RESET + UI.GR + " \u2014 pets can take explosion damage";
        UI.msg(s, UI.PRE + msg);
        broadcastChange(s, UI.GR + s.getName() + " set pet protection " + (on ? UI.GN + "ON" : UI.RD + "OFF"));
    }

    /**
     * Uses the same name and permission checks as onCommand, then chooses suggestions by argument
     * position and narrows them with filter.
     */
    @Override
    public List<String> onTabComplete(CommandSender s, Command cmd, String alias, String[] args) {
        if (!cmd.getName().equalsIgnoreCase("evmetro")) return List.of();
        if (!s.hasPermission("evmetro.use")) return List.of();
        List<String> types = List.of("creeper", "tnt", "crystal", "all");
        return switch (args.length) {
            // Only the full type words are offered here, not short forms like "c" or "cr" that
            // fromArg also accepts.
            case 1 -> filter(List.of("reload", "status", "worlds", "pets", "creeper", "tnt", "crystal", "all"), args[0]);
            case 2 -> {
                String a0 = args[0].toLowerCase();
                // Category suggestions appear only after one of the four listed type words, so an
                // alias such as "c" gets none.
                yield a0.equals("status")    ? filter(types, args[1])
                        : a0.equals("worlds") ? filter(List.of("mode", "add", "remove", "list"), args[1])
                        : a0.equals("pets")   ? filter(List.of("on", "off"), args[1])
                        : types.contains(a0) ? filter(List.of("block", "player"), args[1])
                        : List.of();
            }
            case 3 -> {
                String a1 = args[1].toLowerCase();
                yield args[0].equalsIgnoreCase("worlds") && a1.equals("mode") ? filter(List.of("whitelist", "blacklist"), args[2])
                        : a1.equals("block")  ? filter(List.of("radius", "drop"), args[2])
                        : a1.equals("player") ? filter(List.of("damage", "radius"), args[2])
                        : List.of();
            }
            // Suggestions depend only on the property word and are sample values; the drop samples
            // stay within the 0–1 range that handleExplosion enforces.
            case 4 -> switch (args[2].toLowerCase()) {
                case "radius" -> filter(List.of("0", "0.5", "1.0", "2.0", "3.0"), args[3]);
                case "drop"   -> filter(List.of("0.0", "0.3", "0.5", "1.0"), args[3]);
                case "damage" -> filter(List.of("0", "0.5", "1.0", "2.0", "5.0"), args[3]);
                default -> List.of();
            };
            default -> List.of();
        };
    }

    /**
     * The defaults here match those the listener uses, so an unset key shows the value that
     * actually applies.
     */
    private void sendType(CommandSender s, ExplosionType t) {
        String p = t.cfg();
        boolean bdOn = getConfig().getBoolean(p + ".block-damage.enabled", true);
        boolean pdOn = getConfig().getBoolean(p + ".player-damage.enabled", true);
        double bRad = getConfig().getDouble(p + ".block-damage.radius-multiplier", 1.0);
        double drop = getConfig().getDouble(p + ".block-damage.drop-chance", 0.30);
        double pDmg = getConfig().getDouble(p + ".player-damage.damage-multiplier", 1.0);
        double pRad = getConfig().getDouble(p + ".player-damage.radius-multiplier", 1.0);
        UI.sendTypeStatus(s, t, bdOn, bRad, drop, pdOn, pDmg, pRad);
    }

    /**
     * Matching ignores case, and an empty prefix returns every option.
     */
    private List<String> filter(List<String> opts, String prefix) {
        return opts.stream().filter(o -> o.toLowerCase().startsWith(prefix.toLowerCase())).toList();
    }
}
