// Stand-in for the Bukkit API: one block of a world.
package org.bukkit.block;

import org.bukkit.Material;

public interface Block {
    int getX();
    int getY();
    int getZ();
    Block getRelative(int dx, int dy, int dz);
    Material getType();
}
