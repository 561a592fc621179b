// Stand-in for the Bukkit API: an entity is about to explode with this radius.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class ExplosionPrimeEvent extends EntityEvent {
    private float radius;

    public ExplosionPrimeEvent(Entity entity, float radius) {
        super(entity);
        this.radius = radius;
    }

    public float getRadius() { return radius; }

    public void setRadius(float radius) { this.radius = radius; }
}
