// Stand-in for the Bukkit API: lit TNT.
package org.bukkit.entity;

public interface TNTPrimed extends Entity {
}
