/*
 * Changes vanilla explosions from creepers, primed TNT and end crystals according to per-type
 * config, only in worlds that pass the whitelist or blacklist check. At prime time it records the
 * unmodified radius and the center, then may enlarge the radius. At explode time it marks the
 * blast as gone off, trims or adds blocks against the type's block radius and sets the item yield.
 * Damage events then cancel or scale damage to players and tamed pets, using the recorded radius
 * and center. The config is read on every event, so saved command changes apply at once.
 */
package com.evmetro;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;

/**
 * Follows each explosion through its prime, explode and damage events, keyed by entity UUID.
 * Entries are dropped one tick after the prime event.
 */
public class ExplosionListener implements Listener {

    private final EvmeTroPlugin plugin;

    /**
     * Holds the radius as it was before any enlargement; the default elsewhere is 3.0 when no
     * entry exists.
     */
    private final Map<UUID, float[]>         originalRadii   = new ConcurrentHashMap<>();
    private final Map<UUID, Location>        explosionCenters = new ConcurrentHashMap<>();
    /**
     * Filled only once the explode event fires, marking a blast that has gone off for indirect
     * damage matching.
     */
    private final Map<UUID, ExplosionType>   explodedTypes   = new ConcurrentHashMap<>();

    public ExplosionListener(EvmeTroPlugin plugin) { this.plugin = plugin; }

    /**
     * Called on config reload; cleanup tasks still pending for these ids then remove nothing.
     */
    public void clearCache() { originalRadii.clear(); explosionCenters.clear(); explodedTypes.clear(); }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onExplosionPrime(ExplosionPrimeEvent event) {
        ExplosionType type = ExplosionType.fromEntity(event.getEntity());
        if (type == null) return;
        if (!isWorldAllowed(event.getEntity())) return;

        // Saved before setRadius below, so later scaling uses the vanilla radius rather than the
        // enlarged one.
        float original = event.getRadius();
        UUID id = event.getEntity().getUniqueId();
        originalRadii.put(id, new float[]{original});
        explosionCenters.put(id, event.getEntity().getLocation());
        // Cleanup waits a tick because the explode and damage events for this blast arrive after
        // this handler. It is set here, so a blast that is cancelled later is dropped too.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            originalRadii.remove(id); explosionCenters.remove(id); explodedTypes.remove(id);
        }, 1L);

        // With block damage disabled, only the player multiplier may enlarge the radius.
        double blockMult  = cfgBool(type, ".block-damage.enabled", true)
                ? cfg(type, ".block-damage.radius-multiplier", 1.0) : 1.0;
        double playerMult = cfg(type, ".player-damage.radius-multiplier", 1.0);
        // Takes the larger multiplier, never below 1. For example, original 4 with block 2 and
        // player 1.5 gives 8, while 4 times 6 would be capped at 20.
        double expansion  = Math.max(1.0, Math.max(blockMult, playerMult));
        // The radius only grows here; multipliers below 1 take effect later by trimming blocks and
        // cancelling damage.
        if (expansion > 1.0) event.setRadius(Math.min(original * (float) expansion, 20.0f));
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        ExplosionType type = ExplosionType.fromEntity(event.getEntity());
        if (type == null) return;
        if (!isWorldAllowed(event.getEntity())) return;

        UUID     id      = event.getEntity().getUniqueId();
        Location center  = event.getLocation();
        double   blockMult   = cfg(type, ".block-damage.radius-multiplier", 1.0);
        double   dropChance  = cfg(type, ".block-damage.drop-chance", 0.30);

        // Recorded before the block-damage checks, so indirect damage can still be matched when
        // block damage is disabled.
        explodedTypes.put(id, type);

        if (!cfgBool(type, ".block-damage.enabled", true)) {
            // The explosion still happens but breaks no blocks, and the yield is left unchanged.
            event.blockList().clear();
        } else {
            // Falls back to 3.0 when no prime record exists, for example after a reload cleared
            // the maps.
            float  original      = getOriginal(id);
            float  targetRadius  = original * (float) blockMult;
            double targetRadSq   = (double) targetRadius * targetRadius;

            List<Block> blocks = event.blockList();
            if (blockMult <= 0.0) {
                blocks.clear();
            } else {
                // Also trims blocks gained from a larger player multiplier. With player 3 and
                // block 1, the prime radius triples but only blocks within the original radius
                // remain.
                blocks.removeIf(block -> distSq(block, center) > targetRadSq);
                if (blockMult < 1.0) {
                    // Each remaining block is kept with probability blockMult. With original 4 and
                    // multiplier 0.5, only blocks within 2 stay, and about half of those break.
                    blocks.removeIf(block -> Math.random() >= blockMult);
                } else if (blockMult > 1.0) {
                    // Above 1, every non-air block inside the target sphere around the center
                    // block is added, unless its resistance stops even the strongest ray of this
                    // blast in vanilla (1.3 times its power), as bedrock, obsidian or a fluid does.
                    // The set prevents duplicates. r is ceil(radius), so a radius of 6.5 scans a
                    // 15×15×15 cube.
                    Set<Block> existing = new HashSet<>(blocks);
                    int r = (int) Math.ceil(targetRadius);
                    for (int dx = -r; dx <= r; dx++)
                        for (int dy = -r; dy <= r; dy++)
                            for (int dz = -r; dz <= r; dz++) {
                                if (dx*dx + dy*dy + dz*dz > targetRadSq) continue;
                                Block b = center.getBlock().getRelative(dx, dy, dz);
                                if (!b.getType().isAir() && !existing.contains(b)
                                        && (b.getType().getBlastResistance() + 0.3f) * 0.3f < targetRadius * 1.3f) {
                                    blocks.add(b); existing.add(b);
                                }
                            }
                }
            }
            // Clamped to 0–1, so a configured 1.5 acts as 1.0 and a negative value as 0.
            event.setYield((float) Math.max(0.0, Math.min(1.0, dropChance)));
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onExplosionDamage(EntityDamageByEntityEvent event) {
        // Only damage with an entity damager and the entity-explosion cause is handled here.
        if (event.getCause() != EntityDamageEvent.DamageCause.ENTITY_EXPLOSION) return;
        Entity damager = event.getDamager();
        if (!isWorldAllowed(damager)) return;
        ExplosionType type = ExplosionType.fromEntity(damager);
        if (type == null) return;
        // Uses the center recorded at prime time, or the damager's current location if none was
        // recorded.
        applyDamageRules(event, type, damager.getUniqueId(), explosionCenters.getOrDefault(damager.getUniqueId(), damager.getLocation()), event.getEntity());
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onIndirectExplosionDamage(EntityDamageEvent event) {
        // The by-entity subtype is left to onExplosionDamage.
        if (event instanceof EntityDamageByEntityEvent) return;
        if (event.getCause() != EntityDamageEvent.DamageCause.BLOCK_EXPLOSION
                && event.getCause() != EntityDamageEvent.DamageCause.ENTITY_EXPLOSION) return;
        Entity victim = event.getEntity();
        // Only players and tameables are matched, since applyDamageRules changes nothing for any
        // other entity.
        if (!(victim instanceof Player) && !(victim instanceof Tameable)) return;
        if (!isWorldAllowed(victim)) return;

        // Uses the nearest tracked center of a blast that has gone off in the victim's world, and
        // only if it is under 30 blocks away.
        UUID bestId = null; ExplosionType bestType = null; double bestDist = 30.0;
        for (Map.Entry<UUID, Location> entry : explosionCenters.entrySet()) {
            Location loc = entry.getValue();
            if (!loc.getWorld().equals(victim.getWorld()) || !explodedTypes.containsKey(entry.getKey())) continue;
            double d = loc.distance(victim.getLocation());
            if (d < bestDist) { bestDist = d; bestId = entry.getKey(); bestType = explodedTypes.get(bestId); }
        }
        if (bestId == null || bestType == null) return;
        applyDamageRules(event, bestType, bestId, explosionCenters.get(bestId), victim);
    }

    private void applyDamageRules(EntityDamageEvent event, ExplosionType type, UUID id, Location center, Entity victim) {
        // Pet protection is checked before player logic
        if (plugin.getConfig().getBoolean("pet-protection", false) && victim instanceof Tameable t && t.isTamed()) {
            event.setCancelled(true); return;
        }
        if (!(victim instanceof Player)) return;
        if (!cfgBool(type, ".player-damage.enabled", true)) { event.setCancelled(true); return; }

        float  original = getOriginal(id);
        double playerRadiusMult = cfg(type, ".player-damage.radius-multiplier", 1.0);
        // A zero multiplier cancels all player damage before any distance check.
        if (playerRadiusMult <= 0.0) { event.setCancelled(true); return; }

        // Measured from the center recorded at prime time, against vanilla's reach of twice the
        // power. For example, radius 4 with multiplier 0.5 cancels damage beyond 4 blocks.
        double maxRadius = 2 * original * playerRadiusMult;
        double distance  = victim.getLocation().distance(center);
        if (distance > maxRadius) { event.setCancelled(true); return; }

        double damageMult = cfg(type, ".player-damage.damage-multiplier", 1.0);
        // Values within 0.0001 of 1 leave damage untouched. A multiplier of 2.0 turns 6 into 12,
        // while 0 leaves a zero-damage hit rather than cancelling it.
        if (Math.abs(damageMult - 1.0) > 0.0001)
            event.setDamage(Math.max(0.0, event.getDamage() * damageMult));
    }

    /**
     * Measures from the block's center, which is why 0.5 is added to each coordinate.
     */
    private double distSq(Block b, Location loc) {
        double dx = b.getX()+0.5-loc.getX(), dy = b.getY()+0.5-loc.getY(), dz = b.getZ()+0.5-loc.getZ();
        return dx*dx+dy*dy+dz*dz;
    }

    private float  getOriginal(UUID id) { float[] s = originalRadii.get(id); return s!=null?s[0]:3.0f; }
    private double cfg(ExplosionType t, String suffix, double def) { return plugin.getConfig().getDouble(t.cfg()+suffix, def); }
    private boolean cfgBool(ExplosionType t, String suffix, boolean def) { return plugin.getConfig().getBoolean(t.cfg()+suffix, def); }

    /**
     * World names must match exactly; any mode other than whitelist, in any case, acts as a
     * blacklist.
     */
    private boolean isWorldAllowed(Entity entity) {
        String worldName = entity.getWorld().getName();
        String mode = plugin.getConfig().getString("worlds.mode", "whitelist");
        List<String> list = plugin.getConfig().getStringList("worlds.list");
        boolean inList = list.contains(worldName);
        return mode.equalsIgnoreCase("whitelist") ? inList : !inList;
    }
}
