/* Stand-in for the Bukkit server API (not shipped): a plug-in loaded by the server. */
package org.bukkit.plugin;

public interface Plugin {
    String getName();

    boolean isEnabled();
}
