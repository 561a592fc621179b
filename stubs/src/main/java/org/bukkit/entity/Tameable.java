// Stand-in for the Bukkit API: an animal that a player can tame.
package org.bukkit.entity;

public interface Tameable extends Entity {
    boolean isTamed();
}
