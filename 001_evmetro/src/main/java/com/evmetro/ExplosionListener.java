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
 * ⚡ EXPLOSION LISTENER
 *
 * Applies radius, drop, and player damage overrides per explosion type.
 */
public class ExplosionListener implements Listener {

    private final EvmeTroPlugin plugin;
    /**
     * Both maps are keyed by the exploding entity's UUID. Entries are written at prime time, read
     * by the later phases and dropped a tick later.
     */
    private final Map<UUID, float[]>   originalRadii   = new ConcurrentHashMap<>();
    private final Map<UUID, Location>  explosionCenters = new ConcurrentHashMap<>();

    public ExplosionListener(EvmeTroPlugin plugin) {
        this.plugin = plugin;
    }

    public void clearCache() {
        originalRadii.clear();
        explosionCenters.clear();
    }

    // ── Phase 1: ExplosionPrimeEvent ──────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onExplosionPrime(ExplosionPrimeEvent event) {
        ExplosionType type = ExplosionType.fromEntity(event.getEntity());
        if (type == null) return;
        if (!isWorldAllowed(event.getEntity())) return;

        float rawRadius = event.getRadius();
        UUID  entityId  = event.getEntity().getUniqueId();
        // The unscaled radius is recorded before the event's radius is changed. The later phases
        // scale from this value, not from the enlarged one.
        originalRadii.put(entityId, new float[]{ rawRadius });
        explosionCenters.put(entityId, event.getEntity().getLocation());
        // The explode and damage events of this blast all arrive in this tick, so the cache entry
        // is dropped at the next one.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            originalRadii.remove(entityId);
            explosionCenters.remove(entityId);
        }, 1L);

        // With block damage disabled, only the player multiplier may enlarge the radius.
        double blockMult  = cfgBool(type, ".block-damage.enabled", true)
                ? cfg(type, ".block-damage.radius-multiplier", 1.0) : 1.0;
        double playerMult = cfg(type, ".player-damage.radius-multiplier", 1.0);
        // take the bigger of the two so the initial check covers both ranges
        double effectiveMult = Math.max(1.0, Math.max(blockMult, playerMult));

        if (effectiveMult > 1.0) {
            event.setRadius(Math.min(rawRadius * (float) effectiveMult, 20.0f));
        }
    }

    // ── Phase 2: EntityExplodeEvent ───────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        ExplosionType type = ExplosionType.fromEntity(event.getEntity());
        if (type == null) return;
        if (!isWorldAllowed(event.getEntity())) return;
        // With block damage disabled, the block list is cut back to the vanilla radius, which prime
        // may have enlarged for player reach, and the yield is left as the event delivered it.
        boolean blockDamage = cfgBool(type, ".block-damage.enabled", true);

        // Falls back to 3.0 when nothing was recorded, e.g. when the world was filtered at prime
        // time or after a reload.
        float    originalRadius = getOriginal(event.getEntity().getUniqueId());
        Location center         = event.getLocation();

        double radiusMult = blockDamage ? cfg(type, ".block-damage.radius-multiplier", 1.0) : 1.0;
        double dropMult   = cfg(type, ".block-damage.drop-chance", 0.3);
        // Example: original 3 with multiplier 0.5 gives radius 1.5, so blocks are kept up to a
        // squared distance of 2.25.
        float  newRadius  = originalRadius * (float) radiusMult;
        double newRadiusSq = (double) newRadius * newRadius;

        List<Block> blockList = event.blockList();

        if (radiusMult <= 0.0) {
            // no blocks damaged
            blockList.clear();
        } else {
            // remove anything outside the new radius
            blockList.removeIf(b -> distSq(b, center) > newRadiusSq);

            // Below 1.0 the radius cut and the random cut both apply. With 0.5, about half of the
            // blocks left inside the smaller radius survive.
            if (radiusMult < 1.0) {
                // randomly keep only `radiusMult` fraction of affected blocks
                blockList.removeIf(b -> Math.random() >= radiusMult);

            } else if (radiusMult > 1.0) {
                // add every non-air block inside the extended radius that isn't listed yet, and that
                // this blast could break in vanilla: a block whose resistance stops even its
                // strongest ray, 1.3 times its power, such as bedrock, obsidian or a fluid, stays
                Set<Block> existing = new HashSet<>(blockList);
                // The scan covers a cube of half-width ceil(radius). Example: radius 7.5 gives 8,
                // which is 17³ = 4913 positions checked.
                int cube = (int) Math.ceil(newRadius);

                for (int x = -cube; x <= cube; x++)
                    for (int y = -cube; y <= cube; y++)
                        for (int z = -cube; z <= cube; z++) {
                            if (x * x + y * y + z * z > newRadiusSq) continue;
                            Block b = center.getBlock().getRelative(x, y, z);
                            if (b.getType().isAir() || existing.contains(b)
                                    || (b.getType().getBlastResistance() + 0.3f) * 0.3f >= newRadius * 1.3f) continue;
                            blockList.add(b);
                            existing.add(b);
                        }
            }
        }

        // drop chance becomes the yield, clamped to 0..1
        if (blockDamage) event.setYield((float) Math.max(0.0, Math.min(1.0, dropMult)));
    }

    // ── Phase 3: Player Damage (EntityDamageByEntityEvent) ───────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onExplosionDamage(EntityDamageByEntityEvent event) {
        Entity damager = event.getDamager();
        Entity damaged = event.getEntity();

        // Only explosion damage whose damager is one of the three types is handled. Every other
        // damage event is left untouched.
        if (event.getCause() != EntityDamageEvent.DamageCause.ENTITY_EXPLOSION) return;
        if (!isWorldAllowed(damager)) return;

        ExplosionType type = ExplosionType.fromEntity(damager);
        if (type == null) return;

        // Pet protection is checked before the player and player-damage.enabled filters. It
        // therefore cancels damage to any tamed entity of a handled type, whatever those settings
        // say.
        if (plugin.getConfig().getBoolean("pet-protection", false)) {
            if (damaged instanceof Tameable tameable && tameable.isTamed()) {
                event.setCancelled(true);
                return;
            }
        }

        if (!(damaged instanceof Player)) return;
        if (!cfgBool(type, ".player-damage.enabled", true)) return;

        double radiusMult = cfg(type, ".player-damage.radius-multiplier", 1.0);
        UUID   damagerId  = damager.getUniqueId();

        // radius check uses the recorded explosion center, falling back to the damager position
        Location explosionCenter = explosionCenters.getOrDefault(damagerId, damager.getLocation());
        // Vanilla blast damage reaches twice the power. Example: original 3 with multiplier 2 gives
        // radius 12. Players farther than squared distance 144 from the center take no damage.
        double   playerRadius    = 2 * getOriginal(damagerId) * radiusMult;

        if (radiusMult <= 0.0) {
            event.setCancelled(true);
            return;
        }

        double distSq = damaged.getLocation().distanceSquared(explosionCenter);
        if (distSq > playerRadius * playerRadius) {
            event.setCancelled(true);
            return;
        }

        double damageMult = cfg(type, ".player-damage.damage-multiplier", 1.0);
        // The small tolerance skips rewriting the damage when the multiplier is effectively 1.0.
        if (Math.abs(damageMult - 1.0) > 0.0001) {
            // floor at 0 — never go negative
            event.setDamage(Math.max(0.0, event.getDamage() * damageMult));
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    /** Squared distance from block center to explosion center. */
    private double distSq(Block b, Location c) {
        double dx = b.getX() + 0.5 - c.getX();
        double dy = b.getY() + 0.5 - c.getY();
        double dz = b.getZ() + 0.5 - c.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    private float getOriginal(UUID id) {
        float[] v = originalRadii.get(id);
        return v != null ? v[0] : 3.0f;
    }

    private double  cfg(ExplosionType t, String sub, double def)  { return plugin.getConfig().getDouble(t.cfg() + sub, def); }
    private boolean cfgBool(ExplosionType t, String sub, boolean def) { return plugin.getConfig().getBoolean(t.cfg() + sub, def); }

    private boolean isWorldAllowed(Entity entity) {
        String worldName = entity.getWorld().getName();
        String mode      = plugin.getConfig().getString("worlds.mode", "whitelist");
        boolean inList   = plugin.getConfig().getStringList("worlds.list").contains(worldName);
        // An empty list in whitelist mode disables every world. World names are compared
        // case-sensitively.
        return mode.equalsIgnoreCase("whitelist") ? inList : !inList;
    }
}
