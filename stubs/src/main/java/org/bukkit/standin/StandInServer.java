/*
 * Stand-in for a Bukkit/Spigot/Paper server (the host, not rebuilt and not shipped). It holds what a real
 * server measures or is set to (TPS, MSPT, players online, max players, name and version), loads the
 * plug-in named by the plugin.yml on the classpath, enables it, and hands it the commands typed at its
 * console (standard input), one per line, until "stop" or the end of input.
 */
package org.bukkit.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server, PluginManager {
    private final List<Player> players = new ArrayList<Player>();
    private final List<Plugin> plugins = new ArrayList<Plugin>();
    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
    private double[] tps = { 20.0, 20.0, 20.0 };
    private double averageTickTime;

    public StandInServer() {
        Bukkit.setServer(this);
    }

    /** TPS of the last 1, 5 and 15 minutes, as Paper and Spigot report it. */
    public double[] getTPS() {
        return tps;
    }

    public void setTPS(double... tps) {
        this.tps = tps;
    }

    /** Average tick time in milliseconds (MSPT), as Paper reports it. */
    public double getAverageTickTime() {
        return averageTickTime;
    }

    public void setAverageTickTime(double averageTickTime) {
        this.averageTickTime = averageTickTime;
    }

    @Override
    public List<Player> getOnlinePlayers() {
        return players;
    }

    @Override
    public int getMaxPlayers() {
        return 20;
    }

    @Override
    public String getVersion() {
        return "StandIn (MC: 1.20.4)";
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getBukkitVersion() {
        return "1.20.4-R0.1-SNAPSHOT";
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    @Override
    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) {
            if (plugin.getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    public void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    /** Loads the plug-in of the plugin.yml on the classpath, with its data folder under pluginsFolder, and enables it. */
    public JavaPlugin load(File pluginsFolder) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()));
        for (String name : description.getCommands().keySet()) {
            commands.put(name.toLowerCase(Locale.ROOT), new PluginCommand());
        }
        addPlugin(plugin);
        plugin.setEnabled(true);
        return plugin;
    }

    /** Runs one console line, such as "cylevex tracks 2" (a leading slash is optional). */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** Disables every plug-in it enabled. */
    public void stop() {
        for (Plugin plugin : plugins) {
            if (plugin instanceof JavaPlugin && plugin.isEnabled()) {
                ((JavaPlugin) plugin).setEnabled(false);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%n");
        final PrintStream out = new PrintStream(System.out, true, "UTF-8");
        StandInServer server = new StandInServer();
        server.load(new File("plugins"));
        CommandSender console = new CommandSender() {
            public void sendMessage(String message) {
                out.println(message);
            }

            public boolean isOp() {
                return true;
            }

            public boolean hasPermission(String name) {
                return true;
            }
        };
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
            if (!line.trim().isEmpty()) {
                server.dispatch(console, line);
            }
        }
        server.stop();
    }
}
