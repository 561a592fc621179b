/*
 * Runs the /evmetro command and owns the config that tunes explosions. On enable it writes the
 * default config, then creates and registers the ExplosionListener, which reads this plugin's
 * config on every event, so values set here apply to the next blast. onCommand checks permission
 * and dispatches to reload, status, worlds, pets or a per-type setting. Each change is written
 * with getConfig().set, saved with saveConfig, confirmed to the sender and then passed to
 * broadcastChange. onTabComplete suggests words that follow the same grammar the handlers parse.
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

/**
 * ⚡ EXPLOSION CONTROL PLUGIN
 *
 * /ec <type|all> <block|player> <radius|drop|damage> <value>
 */
public class EvmeTroPlugin extends JavaPlugin {

    /**
     * Kept so that reload can empty the listener's cached blast radii and centers.
     */
    private ExplosionListener listener;

    @Override
    public void onEnable() {
        // Writes the bundled config only when no config file exists yet, so the listener never
        // starts against an empty config.
        saveDefaultConfig();
        // The listener gets this plugin rather than a copy of its settings, so later config
        // changes reach it without being registered again.
        listener = new ExplosionListener(this);
        getServer().getPluginManager().registerEvents(listener, this);

        // startup banner in the console
        for (String line : UI.STARTUP_BANNER)
            getServer().getConsoleSender().sendMessage(line);
    }

    @Override
    public void onDisable() {
        getServer().getConsoleSender().sendMessage(UI.DG + "  [" + UI.G + UI.BOLT + UI.DG + "] " + UI.GR + "EvmeTro disabled.");
    }

    /** Tells the console and every other online op about a settings change. */
    void broadcastChange(CommandSender actor, String message) {
        // Built once and sent unchanged to the console and to each op, so all of them see the same
        // text.
        String full = UI.PRE + UI.DG + "[" + UI.GR + "change" + UI.DG + "] " + message;
        // console sees it unless the console made the change
        if (!(actor instanceof ConsoleCommandSender))
            getServer().getConsoleSender().sendMessage(full);
        // show every other op who's online
        for (Player p : getServer().getOnlinePlayers())
            if (p.isOp() && !p.equals(actor)) p.sendMessage(full);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checks the registered name rather than the typed label, so any alias of evmetro passes.
        if (!command.getName().equalsIgnoreCase("evmetro")) return false;

        // The same permission also gates tab completion, so players without it get no suggestions
        // either.
        if (!sender.hasPermission("evmetro.use")) {
            sender.sendMessage(UI.PRE + UI.RD + "You don't have permission to use this.");
            return true;
        }
        if (args.length == 0) { UI.sendHelp(sender); return true; }

        // The reserved words are matched first. Any other first word is read as an explosion type
        // or "all".
        switch (args[0].toLowerCase()) {

            // ── /ec reload ────────────────────────────────────────────────────
            case "reload" -> {
                // Reloads first and then clears the cache. Blasts already primed lose their cached
                // entries, so their later phases fall back to radius 3 and the entity's own
                // location.
                reloadConfig();
                listener.clearCache();
                sender.sendMessage(UI.PRE + UI.GN + "Config reloaded successfully.");
                broadcastChange(sender, UI.GR + sender.getName() + " reloaded the config.");
            }

            // ── /ec status [type|all] ─────────────────────────────────────────
            case "status" -> {
                // A missing second word or "all" gives the full summary. Any other word must name
                // one type.
                if (args.length >= 2 && !args[1].equalsIgnoreCase("all")) {
                    // Also accepts the short aliases such as "c", "t", "cr" and "ec".
                    ExplosionType t = ExplosionType.fromArg(args[1]);
                    if (t == null) {
                        sender.sendMessage(UI.PRE + UI.RD + "Unknown type: " + UI.W + args[1]
                                + UI.GR + "  (creeper, tnt, crystal)");
                        return true;
                    }
                    // single type only
                    sender.sendMessage(UI.THICK);
                    sender.sendMessage(UI.header("EvmeTro") + "  " +
                            UI.DG + "│ " + UI.GR + t.getDisplay() + " Status");
                    sender.sendMessage(UI.THICK);
                    sendType(sender, t);
                    sender.sendMessage(UI.THICK);
                } else {
                    // full summary: world filter, pets, then every type
                    UI.sendStatus(sender,
                            getConfig().getString("worlds.mode", "whitelist"),
                            getConfig().getStringList("worlds.list"),
                            getConfig().getBoolean("pet-protection", false));
                    // Runs in enum order: creeper, tnt, end crystal.
                    for (ExplosionType t : ExplosionType.values()) sendType(sender, t);
                    UI.endStatus(sender);
                }
            }

            // ── /ec worlds ────────────────────────────────────────────────────
            case "worlds" -> handleWorlds(sender, args);

            // ── /ec pets on|off ───────────────────────────────────────────────
            case "pets" -> handlePets(sender, args);

            // ── /ec <type> <block|player> <prop> <value> ──────────────────────
            default -> {
                // "all" leaves type null, and handleExplosion reads null as every type. An unknown
                // first word shows help instead of an error.
                boolean isAll = args[0].equalsIgnoreCase("all");
                ExplosionType type = isAll ? null : ExplosionType.fromArg(args[0]);
                if (!isAll && type == null) { UI.sendHelp(sender); return true; }
                handleExplosion(sender, type, args);
            }
        }
        return true;
    }

    // ── /ec <type|all> <block|player> <prop> <value> ──────────────────────────

    private void handleExplosion(CommandSender sender, ExplosionType type, String[] args) {
        // Needs type, category, property and value. Any words after the fourth are ignored.
        if (args.length < 4) {
            sender.sendMessage(UI.PRE + UI.RD + "Usage: " + UI.Y
                    + "/ec <type|all> <block|player> <radius|drop|damage> <value>");
            return;
        }

        // Lowercased so that "Block" or "RADIUS" are accepted.
        String section  = args[1].toLowerCase();
        String property = args[2].toLowerCase();
        double value;
        // NaN and Infinity parse but are no usable number.
        try { value = Double.parseDouble(args[3]); if (!Double.isFinite(value)) throw new NumberFormatException(); }
        catch (NumberFormatException e) {
            sender.sendMessage(UI.PRE + UI.RD + "Not a valid number: " + UI.W + args[3]);
            return;
        }
        // Zero passes. In the listener a zero block radius clears every block, and a zero player
        // radius cancels the damage.
        if (value < 0) { sender.sendMessage(UI.PRE + UI.RD + "Value cannot be negative."); return; }

        String cfgPath;
        String propLabel;

        // Each path starts with a dot because it is appended to a type prefix, for example
        // "explosions.tnt" plus ".block-damage.drop-chance".
        if (section.equals("block")) {
            if (property.equals("radius")) {
                cfgPath = ".block-damage.radius-multiplier"; propLabel = "block radius";
            } else if (property.equals("drop")) {
                // Together with the negative check this keeps the drop chance in 0..1. The
                // listener clamps the yield to the same range.
                if (value > 1.0) {
                    sender.sendMessage(UI.PRE + UI.RD + "Drop chance must be between " + UI.W + "0.0" + UI.RD + " and " + UI.W + "1.0");
                    return;
                }
                cfgPath = ".block-damage.drop-chance"; propLabel = "block drop chance";
            } else {
                sender.sendMessage(UI.PRE + UI.RD + "Block properties: " + UI.W + "radius" + UI.GR + ", " + UI.W + "drop");
                return;
            }
        } else if (section.equals("player")) {
            if (property.equals("damage")) {
                cfgPath = ".player-damage.damage-multiplier"; propLabel = "player damage";
            } else if (property.equals("radius")) {
                cfgPath = ".player-damage.radius-multiplier"; propLabel = "player damage radius";
            } else {
                sender.sendMessage(UI.PRE + UI.RD + "Player properties: " + UI.W + "damage" + UI.GR + ", " + UI.W + "radius");
                return;
            }
        } else {
            sender.sendMessage(UI.PRE + UI.RD + "Category must be " + UI.W + "block" + UI.RD + " or " + UI.W + "player");
            return;
        }

        // Drop chance is shown as a percent. BigDecimal turns 0.07 into 7 exactly, where 0.07 *
        // 100 in double gives 7.000000000000001. The other properties get an "x" suffix.
        String valDisplay = property.equals("drop")
                ? UI.W + UI.fmt(BigDecimal.valueOf(value).movePointRight(2).doubleValue()) + "%"
                : UI.W + UI.fmt(value) + "x";
        String typeTag = (type == null)
                ? UI.G + "[" + UI.Y + "ALL" + UI.G + "]"
                : UI.G + "[" + UI.A + type.getDisplay() + UI.G + "]";

        // The confirmation goes out before the value is written.
        sender.sendMessage(UI.PRE + typeTag + " " + UI.GR + propLabel + " " + UI.DG + "» " + valDisplay);

        // With "all" the one value is written under every type and overwrites any setting made per
        // type.
        if (type == null) {
            for (ExplosionType t : ExplosionType.values())
                getConfig().set(t.cfg() + cfgPath, value);
        } else {
            getConfig().set(type.cfg() + cfgPath, value);
        }

        // set already changed the config in memory that the listener reads. Saving keeps the value
        // in the file across reload and restart.
        saveConfig();

        // live broadcast — every other op online sees what changed right away
        broadcastChange(sender,
                typeTag + " " + UI.GR + propLabel + " " + UI.DG + "» " + valDisplay +
                UI.DG + "  (by " + UI.GR + sender.getName() + UI.DG + ")");
    }

    // ── /ec worlds <mode|add|remove|list> [world] ─────────────────────────────

    private void handleWorlds(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(UI.PRE + UI.RD + "Usage: " + UI.Y + "/ec worlds <mode|add|remove|list> [args]");
            return;
        }
        switch (args[1].toLowerCase()) {

            case "mode" -> {
                if (args.length < 3) {
                    sender.sendMessage(UI.PRE + UI.RD + "Usage: " + UI.Y + "/ec worlds mode <whitelist|blacklist>");
                    return;
                }
                // The listener compares the mode ignoring case and treats any value other than
                // whitelist as blacklist, so only these two words are accepted.
                String mode = args[2].toLowerCase();
                if (!mode.equals("whitelist") && !mode.equals("blacklist")) {
                    sender.sendMessage(UI.PRE + UI.RD + "Mode must be " + UI.W + "whitelist" + UI.RD + " or " + UI.W + "blacklist");
                    return;
                }
                getConfig().set("worlds.mode", mode);
                saveConfig();
                String modeStr = mode.equals("whitelist")
                        ? UI.GN + ChatColor.BOLD + "WHITELIST"
                        : UI.Y  + ChatColor.BOLD + "BLACKLIST";
                sender.sendMessage(UI.PRE + UI.GR + "World mode set to " + modeStr);
                broadcastChange(sender, UI.GR + sender.getName() + " set world mode to " + modeStr);
            }

            case "add" -> {
                if (args.length < 3) {
                    sender.sendMessage(UI.PRE + UI.RD + "Usage: " + UI.Y + "/ec worlds add <worldname>");
                    return;
                }
                // Stored as typed. The listener matches it exactly against world names, so "World"
                // does not match "world".
                String w = args[2];
                // Copied into a new list, which is changed and then written back whole with set.
                List<String> list = new ArrayList<>(getConfig().getStringList("worlds.list"));
                // Rejecting a name that is already listed keeps each world at most once.
                if (list.contains(w)) {
                    sender.sendMessage(UI.PRE + UI.Y + w + UI.GR + " is already in the list.");
                    return;
                }
                list.add(w);
                getConfig().set("worlds.list", list);
                saveConfig();
                sender.sendMessage(UI.PRE + UI.GN + "✔" + UI.GR + " Added world: " + UI.W + w);
                broadcastChange(sender, UI.GR + sender.getName() + " added world " + UI.W + w);
            }

            case "remove" -> {
                if (args.length < 3) {
                    sender.sendMessage(UI.PRE + UI.RD + "Usage: " + UI.Y + "/ec worlds remove <worldname>");
                    return;
                }
                String w = args[2];
                List<String> list = new ArrayList<>(getConfig().getStringList("worlds.list"));
                // remove returns false when the name is absent, so nothing is saved or announced
                // in that case.
                if (list.remove(w)) {
                    getConfig().set("worlds.list", list);
                    saveConfig();
                    sender.sendMessage(UI.PRE + UI.RD + "✘" + UI.GR + " Removed world: " + UI.W + w);
                    broadcastChange(sender, UI.GR + sender.getName() + " removed world " + UI.W + w);
                } else {
                    sender.sendMessage(UI.PRE + UI.Y + w + UI.GR + " was not in the list.");
                }
            }

            case "list" -> {
                // With the default whitelist mode and an empty list, no world passes the
                // listener's check, and every explosion stays vanilla.
                String mode = getConfig().getString("worlds.mode", "whitelist");
                List<String> list = getConfig().getStringList("worlds.list");
                sender.sendMessage(UI.THIN);
                sender.sendMessage(UI.G + " ⚡ " + UI.GR + "World filter  " +
                        UI.DG + "│ " + UI.GR + "mode: " +
                        (mode.equals("whitelist") ? UI.GN + "whitelist" : UI.Y + "blacklist"));
                if (list.isEmpty()) {
                    sender.sendMessage(UI.GR + "  (no worlds listed)");
                } else {
                    list.forEach(w -> sender.sendMessage(UI.DG + "  • " + UI.W + w));
                }
                sender.sendMessage(UI.THIN);
            }

            default -> sender.sendMessage(UI.PRE + UI.RD + "Unknown sub-command. Use: mode, add, remove, list");
        }
    }

    // ── /ec pets on|off ───────────────────────────────────────────────────────

    private void handlePets(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(UI.PRE + UI.RD + "Usage: " + UI.Y + "/ec pets <on|off>");
            return;
        }
        // An unrecognised word is reported, and nothing is saved or announced.
        Boolean enabled = switch (args[1].toLowerCase()) {
            // Each boolean has three accepted spellings, matched after lowercasing.
            case "on", "true", "enable"  -> true;
            case "off", "false", "disable" -> false;
            default -> {
                sender.sendMessage(UI.PRE + UI.RD + "Use " + UI.W + "on" + UI.RD + " or " + UI.W + "off");
                yield null;
            }
        };
        // Null marks the rejected word, and the error has already been sent inside the switch.
        if (enabled == null) return;
        // The listener reads this on each explosion damage event and cancels the damage when the
        // target is a tamed Tameable.
        getConfig().set("pet-protection", enabled);
        saveConfig();
        String msg = enabled
                ? UI.GN + "✔ Pet protection " + ChatColor.BOLD + "ON" + ChatColor.RESET + UI.GR + " — tamed pets are explosion-proof"
                : UI.RD + "✘ Pet protection " + ChatColor.BOLD + "OFF" + ChatColor.RESET + UI.GR + " — pets can take explosion damage";
        sender.sendMessage(UI.PRE + msg);
        broadcastChange(sender, UI.GR + sender.getName() + " set pet protection " + (enabled ? UI.GN + "ON" : UI.RD + "OFF"));
    }

    // ── Tab Completion ────────────────────────────────────────────────────────

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // An empty list rather than null means no suggestions are shown.
        if (!command.getName().equalsIgnoreCase("evmetro")) return List.of();
        if (!sender.hasPermission("evmetro.use")) return List.of();

        // Only the full type names are listed. Typed aliases such as "c" get no further
        // suggestions.
        List<String> types = List.of("creeper", "tnt", "crystal", "all");

        // args.length includes the word being typed, even when that word is still empty.
        return switch (args.length) {
            case 1 -> filter(List.of("reload", "status", "worlds", "pets", "creeper", "tnt", "crystal", "all"), args[0]);
            case 2 -> {
                String a0 = args[0].toLowerCase();
                // Only the second word depends on the first.
                yield a0.equals("status")             ? filter(types, args[1]) :
                      a0.equals("worlds")             ? filter(List.of("mode", "add", "remove", "list"), args[1]) :
                      a0.equals("pets")               ? filter(List.of("on", "off"), args[1]) :
                      types.contains(a0)              ? filter(List.of("block", "player"), args[1]) : List.of();
            }
            case 3 -> {
                String a1 = args[1].toLowerCase();
                // Third-word suggestions come from the second word. The world modes are offered
                // only after "worlds mode".
                yield args[0].equalsIgnoreCase("worlds") && a1.equals("mode") ? filter(List.of("whitelist", "blacklist"), args[2]) :
                      a1.equals("block")  ? filter(List.of("radius", "drop"), args[2]) :
                      a1.equals("player") ? filter(List.of("damage", "radius"), args[2]) : List.of();
            }
            // The fourth word's samples depend on the property. They are suggestions only, and any
            // non-negative number is accepted.
            case 4 -> switch (args[2].toLowerCase()) {
                case "radius" -> filter(List.of("0", "0.5", "1.0", "2.0", "3.0"), args[3]);
                case "drop"   -> filter(List.of("0.0", "0.3", "0.5", "1.0"), args[3]);
                case "damage" -> filter(List.of("0", "0.5", "1.0", "2.0", "5.0"), args[3]);
                default -> List.of();
            };
            default -> List.of();
        };
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private void sendType(CommandSender s, ExplosionType t) {
        // The defaults match the listener's: enabled true, multipliers 1.0 and drop chance 0.3.
        // Status therefore shows what the listener would use for missing keys.
        String p = t.cfg();
        boolean be = getConfig().getBoolean(p + ".block-damage.enabled", true);
        boolean pe = getConfig().getBoolean(p + ".player-damage.enabled", true);
        UI.sendTypeStatus(s, t,
                be, getConfig().getDouble(p + ".block-damage.radius-multiplier", 1.0),
                getConfig().getDouble(p + ".block-damage.drop-chance", 0.3),
                pe, getConfig().getDouble(p + ".player-damage.damage-multiplier", 1.0),
                getConfig().getDouble(p + ".player-damage.radius-multiplier", 1.0));
    }

    private List<String> filter(List<String> list, String prefix) {
        // Prefix match that ignores case. An empty prefix returns the whole list.
        return list.stream().filter(s -> s.toLowerCase().startsWith(prefix.toLowerCase())).toList();
    }
}
