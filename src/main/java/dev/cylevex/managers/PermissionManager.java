/*
 * Records at startup whether LuckPerms integration is both enabled in config and present on the
 * server, and answers permission checks for command senders. Permission checks never read that
 * flag: operators pass every check, and anyone else gets the sender's own Bukkit result. Until
 * init runs, isLuckPermsAvailable reports false.
 */
package dev.cylevex.managers;

import dev.cylevex.CyleVex;

import org.bukkit.command.CommandSender;

public final class PermissionManager {
    private PermissionManager() {}

    private static boolean luckPermsAvailable = false;

    public static void init(CyleVex plugin) {
        // The default of true means a config without this key still looks for LuckPerms.
        if (!plugin.getConfig().getBoolean("use-luckperms", true)) {
            plugin.getLogger().info("LuckPerms integration disabled in config.");
            luckPermsAvailable = false;
            return;
        }
        if (plugin.getServer().getPluginManager().getPlugin("LuckPerms") != null) {
            luckPermsAvailable = true;
            plugin.getLogger().info("LuckPerms found — using LuckPerms for permission checks.");
        } else {
            luckPermsAvailable = false;
            plugin.getLogger().warning("LuckPerms not found — falling back to Bukkit permissions (op-only).");
        }
    }

    public static boolean hasPermission(CommandSender sender, String permission) {
        if (sender.isOp())
            return true;

        return sender.hasPermission(permission);
    }

    public static boolean hasBasePermission(CommandSender sender) {
        return hasPermission(sender, "cylevex.use");
    }

    public static boolean isLuckPermsAvailable() {
        return luckPermsAvailable;
    }
}
