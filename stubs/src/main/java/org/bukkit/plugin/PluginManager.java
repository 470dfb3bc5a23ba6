/* Stand-in for the Bukkit server API (not shipped): the server's loaded plug-ins. */
package org.bukkit.plugin;

public interface PluginManager {
    Plugin[] getPlugins();

    Plugin getPlugin(String name);
}
