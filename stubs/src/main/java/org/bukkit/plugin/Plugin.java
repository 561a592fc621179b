// Stand-in for the Bukkit API: a plug-in, as the host and its scheduler know it.
package org.bukkit.plugin;

public interface Plugin {
}
