// Stand-in for a Minecraft server: a plain host that loads one plug-in jar by its plugin.yml and
// runs typed lines against it, as the console or as players, in flat worlds where explosions go
// off through the Bukkit events. It does what the plug-in needs of a host and no more.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.Tameable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Runs one plug-in as its own host, acting at once as server, plug-in manager and scheduler. Each
 * typed line becomes a command, a tab completion, a joining player, a pet or an explosion, and
 * then advances the clock by exactly one tick, so delayed tasks come due by lines typed rather
 * than by real time.
 */
public class StandInServer implements Server, PluginManager, BukkitScheduler {

    private record Handler(Listener listener, Method method, EventHandler spec) {}

    private record Task(long due, Runnable task) {}

    private final PrintStream out;
    private final JavaPlugin plugin;
    /** Command names and aliases, lower-cased, to the name that plugin.yml gives the command. */
    private final Map<String, String> commands = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<String, FlatWorld> worlds = new HashMap<>();
    private final Map<String, OnlinePlayer> players = new LinkedHashMap<>();
    private final List<Pet> pets = new ArrayList<>();
    private final Console console = new Console();
    private final Random random = new Random();
    private long tick;

    /** java -jar stubs.jar plugin.jar: the plug-in's data goes to plugins/ in the working folder. */
    public static void main(String[] args) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[]{new File(args[0]).toURI().toURL()},
                StandInServer.class.getClassLoader());
        PrintStream stdout = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(new File("."), loader, stdout);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) server.line(line);
        server.stop();
    }

    /** Reads plugin.yml through the loader, then creates and enables the plug-in's main class. */
    @SuppressWarnings("unchecked")
    public StandInServer(File folder, ClassLoader loader, PrintStream out) throws Exception {
        this.out = out;
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((name, spec) -> {
            commands.put(name.toLowerCase(), name);
            for (Object alias : (List<?>) spec.getOrDefault("aliases", List.of()))
                commands.put(alias.toString().toLowerCase(), name);
        });
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + description.get("name")));
        plugin.onEnable();
    }

    /** Runs one typed line, then lets one tick pass. */
    public void line(String line) {
        line = line.stripLeading();
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "" -> { }
                case "player" -> {
                    OnlinePlayer player = new OnlinePlayer(words[1], at(words, 2), words.length > 6 && words[6].equals("op"));
                    players.put(player.name, player);
                    out.println(player.name + " joined " + words[2]);
                }
                case "pet" -> {
                    pets.add(new Pet(words[1], words[2].equals("tamed"), at(words, 3)));
                    out.println(words[2] + " pet " + words[1] + " appears in " + words[3]);
                }
                case "explode" -> explode(words);
                case "as" -> {
                    OnlinePlayer player = players.get(words[1]);
                    if (player == null) out.println("No player named " + words[1]);
                    else run(player, line.split(" ", 3)[2]);
                }
                default -> run(console, line);
            }
        } catch (RuntimeException e) {
            out.println("Could not run: " + line.trim() + " (" + e + ")");
        }
        tick();
    }

    public void stop() { plugin.onDisable(); }

    /** A command, or with "tab" first, the completions offered for its last word. */
    private void run(CommandSender sender, String text) {
        boolean tab = text.startsWith("tab ");
        String[] words = tab ? text.substring(4).split(" ", -1) : text.trim().split(" +");
        String label = words[0].replaceFirst("^/", "");
        String name = commands.get(label.toLowerCase());
        if (name == null) {
            sender.sendMessage("Unknown command: " + label);
            return;
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        // A null from onTabComplete is printed as null here, while Bukkit then offers the names of
        // online players; a false from onCommand is dropped, where Bukkit sends the command's
        // usage text from plugin.yml.
        if (tab) sender.sendMessage(String.valueOf(plugin.onTabComplete(sender, new Command(name), label, args)));
        else plugin.onCommand(sender, new Command(name), label, args);
    }

    /** explode <creeper|tnt|crystal> <world> <x> <y> <z> [unattributed] */
    private void explode(String[] words) {
        Location at = at(words, 2);
        Thing source = switch (words[1]) {
            case "creeper" -> new PrimedCreeper(at);
            case "tnt" -> new LitTnt(at);
            case "crystal" -> new Crystal(at);
            default -> throw new IllegalArgumentException("explode creeper, tnt or crystal");
        };
        ExplosionPrimeEvent prime = new ExplosionPrimeEvent(source, source.vanillaRadius);
        callEvent(prime);
        if (prime.isCancelled()) {
            out.println(words[1] + " explosion cancelled");
            return;
        }
        float radius = prime.getRadius();
        List<Block> blocks = new ArrayList<>();
        Block centre = at.getBlock();
        int cube = (int) Math.ceil(radius);
        // Blocks are chosen without vanilla's random rays: every non-air block within the radius
        // that passes the strongest-ray test is listed, so the same radius at the same spot always
        // yields the same blocks.
        for (int x = -cube; x <= cube; x++)
            for (int y = -cube; y <= cube; y++)
                for (int z = -cube; z <= cube; z++) {
                    Block b = centre.getRelative(x, y, z);
                    Location middle = new Location(at.getWorld(), b.getX() + 0.5, b.getY() + 0.5, b.getZ() + 0.5);
                    // as in vanilla, a block whose resistance stops even the strongest ray stays
                    if (!b.getType().isAir() && middle.distance(at) <= radius
                            && (b.getType().getBlastResistance() + 0.3f) * 0.3f < radius * 1.3f) blocks.add(b);
                }
        EntityExplodeEvent explode = new EntityExplodeEvent(source, at, blocks, 1 / radius);
        callEvent(explode);
        int destroyed = 0, dropped = 0;
        for (Block b : explode.blockList())
            if (!b.getType().isAir()) {
                ((FlatBlock) b).world().cleared.add(b);
                destroyed++;
                if (random.nextFloat() < explode.getYield()) dropped++;
            }
        out.println(String.format(Locale.ROOT, "%s exploded: radius %.1f, %d blocks destroyed, %d items dropped",
                words[1], radius, destroyed, dropped));

        double reach = 2 * radius;
        boolean unattributed = words.length > 6 && words[6].equals("unattributed");
        List<Thing> victims = Stream.concat(players.values().stream(), pets.stream())
                .filter(v -> v.location.getWorld().equals(at.getWorld()) && v.location.distance(at) <= reach).toList();
        for (Thing victim : victims) {
            // Impact ignores blocks in between, unlike vanilla, which scales it by how much of the
            // victim the blast can reach; and only players and pets are hit, not other entities
            // near the blast.
            double impact = 1 - victim.location.distance(at) / reach;
            double damage = (impact * impact + impact) / 2 * 7 * reach + 1;
            EntityDamageEvent hurt = unattributed
                    ? new EntityDamageEvent(victim, DamageCause.BLOCK_EXPLOSION, damage)
                    : new EntityDamageByEntityEvent(source, victim, DamageCause.ENTITY_EXPLOSION, damage);
            callEvent(hurt);
            if (hurt.isCancelled()) {
                out.println(victim.name + ": damage cancelled");
            } else {
                // Health stops at 0 with no death following, where the live server would kill the
                // entity.
                victim.health = Math.max(0, victim.health - hurt.getDamage());
                out.println(String.format(Locale.ROOT, "%s took %.2f damage, health %.2f",
                        victim.name, hurt.getDamage(), victim.health));
            }
        }
    }

    private Location at(String[] words, int i) {
        return new Location(worlds.computeIfAbsent(words[i], FlatWorld::new), Double.parseDouble(words[i + 1]),
                Double.parseDouble(words[i + 2]), Double.parseDouble(words[i + 3]));
    }

    /**
     * Unlike a live server, whose ticks pass on their own, time moves only here, once per line; a
     * task given delay 20 during a line runs twenty lines later, counting that line.
     */
    private void tick() {
        tick++;
        for (Task task : List.copyOf(tasks))
            if (task.due() <= tick) {
                tasks.remove(task);
                task.task().run();
            }
    }

    /** Calls each handler whose event type this event is, in order of priority. */
    private void callEvent(Event event) {
        for (Handler h : handlers)
            if (h.method().getParameterTypes()[0].isInstance(event) && !(h.spec().ignoreCancelled() && event.isCancelled())) {
                try {
                    h.method().invoke(h.listener(), event);
                } catch (ReflectiveOperationException e) {
                    // A handler that throws stops the remaining handlers and fails the whole line,
                    // while Bukkit logs the error and goes on to the next handler.
                    throw new IllegalStateException("could not pass " + event.getClass().getSimpleName(), e);
                }
            }
    }

    private static String plain(String message) { return message.replaceAll("\u00A7.", ""); }

    private static String plain(Component message) { return PlainTextComponentSerializer.plainText().serialize(message); }

    // ── Server, PluginManager, BukkitScheduler ────────────────────────────────

    @Override
    public PluginManager getPluginManager() { return this; }

    @Override
    public ConsoleCommandSender getConsoleSender() { return console; }

    @Override
    public Collection<? extends Player> getOnlinePlayers() { return players.values(); }

    @Override
    public BukkitScheduler getScheduler() { return this; }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // The plug-in argument is ignored, where Bukkit refuses to register handlers for a plug-in
        // that is not enabled.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler spec = method.getAnnotation(EventHandler.class);
            if (spec != null) handlers.add(new Handler(listener, method, spec));
        }
        handlers.sort(Comparator.comparing(h -> h.spec().priority()));
    }

    @Override
    public void runTaskLater(Plugin owner, Runnable task, long delay) { tasks.add(new Task(tick + delay, task)); }

    // ── Worlds: bedrock below y = 0, stone up to 63, air from 64 up and where a block was blown away

    private static final class FlatWorld implements World {
        private final String name;
        private final Set<Block> cleared = new HashSet<>();

        FlatWorld(String name) { this.name = name; }

        @Override
        public String getName() { return name; }

        @Override
        public Block getBlockAt(int x, int y, int z) { return new FlatBlock(this, x, y, z); }
    }

    private record FlatBlock(FlatWorld world, int x, int y, int z) implements Block {
        @Override
        public int getX() { return x; }

        @Override
        public int getY() { return y; }

        @Override
        public int getZ() { return z; }

        @Override
        public Block getRelative(int dx, int dy, int dz) { return new FlatBlock(world, x + dx, y + dy, z + dz); }

        @Override
        public Material getType() {
            return y >= 64 || world.cleared.contains(this) ? Material.AIR : y < 0 ? Material.BEDROCK : Material.STONE;
        }
    }

    // ── Senders and entities ──────────────────────────────────────────────────

    private final class Console implements ConsoleCommandSender {
        @Override
        public void sendMessage(String message) { out.println(plain(message)); }

        @Override
        public void sendMessage(Component message) { sendMessage(plain(message)); }

        @Override
        public boolean hasPermission(String permission) { return true; }

        @Override
        public String getName() { return "CONSOLE"; }
    }

    private abstract static class Thing implements Entity {
        private final UUID id = UUID.randomUUID();
        final String name;
        final Location location;
        final float vanillaRadius;
        double health = 20;

        Thing(String name, Location location, float vanillaRadius) {
            this.name = name;
            this.location = location;
            this.vanillaRadius = vanillaRadius;
        }

        @Override
        public UUID getUniqueId() { return id; }

        @Override
        public Location getLocation() { return location; }

        @Override
        public World getWorld() { return location.getWorld(); }
    }

    /** An op holds every permission, anyone else none. */
    private final class OnlinePlayer extends Thing implements Player {
        private final boolean op;

        OnlinePlayer(String name, Location location, boolean op) {
            super(name, location, 0);
            this.op = op;
        }

        @Override
        public void sendMessage(String message) { out.println("[" + name + "] " + plain(message)); }

        @Override
        public void sendMessage(Component message) { sendMessage(plain(message)); }

        @Override
        public boolean hasPermission(String permission) { return op; }

        @Override
        public String getName() { return name; }

        @Override
        public boolean isOp() { return op; }
    }

    private static final class Pet extends Thing implements Tameable {
        private final boolean tamed;

        Pet(String name, boolean tamed, Location location) {
            super(name, location, 0);
            this.tamed = tamed;
        }

        @Override
        public boolean isTamed() { return tamed; }
    }

    private static final class PrimedCreeper extends Thing implements Creeper {
        PrimedCreeper(Location at) { super("creeper", at, 3); }
    }

    private static final class LitTnt extends Thing implements TNTPrimed {
        LitTnt(Location at) { super("tnt", at, 4); }
    }

    private static final class Crystal extends Thing implements EnderCrystal {
        Crystal(Location at) { super("crystal", at, 6); }
    }
}
