/*
 * Bukkit plugin entry point: on enable it copies default config.yml and messages.yml into the data
 * folder if absent, loads the messages, builds a StatsManager and binds one CyleVexCommand as
 * executor and tab completer for "cylevex". A static instance exposes the live plugin between
 * enable and disable. reload repeats the config and messages loading and swaps in a fresh
 * StatsManager.
 */
package dev.cylevex;

import dev.cylevex.commands.CyleVexCommand;
import dev.cylevex.managers.StatsManager;
import dev.cylevex.utils.MessageUtil;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * CyleVex — Stats de servidor en tiempo real.
 */
public class CyleVex extends JavaPlugin {

    private static CyleVex instance;
    private StatsManager statsManager;
    private FileConfiguration messagesConfig;

    @Override
    public void onEnable() {
        instance = this;

        saveDefaultConfig();
        // Copying first means the load below reads the bundled messages on a first run instead of
        // a missing file.
        saveMessagesConfig();
        loadMessagesConfig();

        statsManager = new StatsManager(this);

        CyleVexCommand commandExecutor = new CyleVexCommand(this);
        // getCommand returns null when plugin.yml does not declare the command, so registration is
        // skipped rather than failing enable.
        if (getCommand("cylevex") != null) {
            getCommand("cylevex").setExecutor(commandExecutor);
            getCommand("cylevex").setTabCompleter(commandExecutor);
        }

        getLogger().info(MessageUtil.colorize(
                "&aCyleVex v" + getDescription().getVersion() + " enabled! Server: " + getServer().getBukkitVersion()));
    }

    @Override
    public void onDisable() {
        getLogger().info(MessageUtil.colorize("&cCyleVex disabled."));
        // After disable, getInstance returns null.
        instance = null;
    }

    public void reload() {
        reloadConfig();
        saveMessagesConfig();
        loadMessagesConfig();
        // Code still holding the previous manager keeps using that stale instance.
        statsManager = new StatsManager(this);
        getLogger().info(MessageUtil.colorize("&aCyleVex reloaded!"));
    }

    private void saveMessagesConfig() {
        File messagesFile = new File(getDataFolder(), "messages.yml");
        if (!messagesFile.exists()) {
            saveResource("messages.yml", false);
        }
    }

    private void loadMessagesConfig() {
        File messagesFile = new File(getDataFolder(), "messages.yml");
        messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
    }

    public FileConfiguration getMessagesConfig() { return messagesConfig; }
    public static CyleVex getInstance() { return instance; }
    public StatsManager getStatsManager() { return statsManager; }

    /**
     * Helper: check si un stat está habilitado en config.
     */
    public boolean isStatEnabled(String stat) {
        // A missing key counts as enabled, so a stat is off only when "stats.<name>" is explicitly
        // false.
        return getConfig().getBoolean("stats." + stat, true);
    }
}
