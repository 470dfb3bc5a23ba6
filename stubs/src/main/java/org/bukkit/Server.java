/* Stand-in for the Bukkit server API (not shipped): the server a plug-in runs in. */
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {
    Collection<? extends Player> getOnlinePlayers();

    int getMaxPlayers();

    String getVersion();

    String getName();

    String getBukkitVersion();

    PluginManager getPluginManager();

    PluginCommand getPluginCommand(String name);
}
