// Stand-in for the Bukkit API: an end crystal.
package org.bukkit.entity;

public interface EnderCrystal extends Entity {
}
