/*
 * Tests CyleVex end to end by loading it into a StandInServer whose plugins folder is a temporary
 * directory, then typing /cylevex lines as players with chosen permissions. Expected replies are
 * built from the plug-in's own messages.yml by message and assertLine, so the tests check
 * placement and values rather than fixed wording. Server state such as TPS, tick time and online
 * players is set on the server before a command runs. edit changes config.yml or messages.yml on
 * disk, and a later reload or load must pick that change up.
 */
package dev.cylevex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import dev.cylevex.commands.CyleVexCommand;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.standin.StandInPlayer;
import org.bukkit.standin.StandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loads CyleVex as the stand-in server does and sends it commands through /cylevex. */
class CyleVexTest {

    /**
     * JUnit gives each test a new empty directory, so every test starts with no config.yml or
     * messages.yml. CyleVex's data folder lives under it and stays there across repeated load
     * calls within one test.
     */
    @TempDir
    File pluginsFolder;

    private StandInServer server;
    private CyleVex plugin;
    private final StandInPlayer op = new StandInPlayer(true, 0);

    /** Starts a new server with the given other plug-ins loaded first, then CyleVex. */
    private void load(Plugin... others) throws Exception {
        // A second load in the same test first disables the CyleVex that is already running, so
        // two enabled copies never share the data folder or CyleVex.getInstance().
        if (server != null) {
            server.stop();
        }
        server = new StandInServer();
        // The other plug-ins are added before CyleVex, so they are already listed when it enables.
        // They also come before it in the server's plug-in order.
        for (Plugin other : others) {
            server.addPlugin(other);
        }
        plugin = (CyleVex) server.load(pluginsFolder);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * A minimal Plugin with a fixed name and enabled state. It stands for plug-ins that CyleVex
     * only looks up or lists.
     */
    private static Plugin otherPlugin(final String name, final boolean enabled) {
        return new Plugin() {
            public String getName() {
                return name;
            }

            public boolean isEnabled() {
                return enabled;
            }
        };
    }

    private List<String> run(StandInPlayer sender, String line) {
        // The earlier replies are cleared first, so the returned list holds only this command's
        // replies. It is copied so that a later clear does not empty lists the test still holds.
        sender.getMessages().clear();
        server.dispatch(sender, line);
        return new ArrayList<String>(sender.getMessages());
    }

    /** The coloured text of key in the data folder's messages.yml. */
    private String message(String key) {
        // messages.yml is read again on each call, so after edit the expected text matches the
        // file on disk. The '&' codes are turned into section-sign codes the way CyleVex is
        // expected to send them.
        String text = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "messages.yml")).getString(key);
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /** Fails unless a line is key's message with each {name} matching the regex that follows it. */
    private void assertLine(List<String> lines, String key, String... placeholders) {
        // The whole message is quoted as literal text. Each placeholder then closes the quote,
        // inserts raw regex, and reopens the quote.
        String regex = Pattern.quote(message(key));
        // Arguments come in name/regex pairs, and a trailing unpaired name is skipped. For
        // example, "TPS {value}" with ("value", "§a20\\.00") becomes \QTPS \E§a20\.00\Q\E.
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            regex = regex.replace("{" + placeholders[i] + "}", "\\E" + placeholders[i + 1] + "\\Q");
        }
        for (String line : lines) {
            if (line.matches(regex)) {
                return;
            }
        }
        fail("no line matches " + regex + " in " + lines);
    }

    private void edit(String file, String from, String to) throws Exception {
        Path path = new File(plugin.getDataFolder(), file).toPath();
        String text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        // The check fails the test when the text to replace is absent. Without it, a default file
        // whose wording changed would be left as it was, and the test would go on silently.
        assertTrue(text.contains(from));
        Files.write(path, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void enableWritesDefaultsAndRegistersTheCommandDisableLetsGo() throws Exception {
        load();
        assertTrue(new File(pluginsFolder, "CyleVex/config.yml").isFile());
        assertTrue(new File(pluginsFolder, "CyleVex/messages.yml").isFile());
        PluginCommand command = plugin.getCommand("cylevex");
        // The single CyleVexCommand instance must both run the command and complete its arguments.
        assertTrue(command.getExecutor() instanceof CyleVexCommand);
        assertSame(command.getExecutor(), command.getTabCompleter());
        assertSame(plugin, CyleVex.getInstance());
        server.stop();
        // Disabling the plug-in must clear the static instance.
        assertNull(CyleVex.getInstance());
    }

    @Test
    void permissionsAndUsage() throws Exception {
        load();
        // cylevex.help alone is not enough, so cylevex.use is needed to reach any subcommand.
        assertEquals(Collections.singletonList(message("no-permission")),
                run(new StandInPlayer(false, 0, "cylevex.help"), "cylevex help"));
        StandInPlayer user = new StandInPlayer(false, 0, "cylevex.use", "cylevex.tracks");
        for (String sub : new String[] { "help", "reload" }) {
            assertEquals(Collections.singletonList(message("no-permission-sub")), run(user, "cylevex " + sub));
        }
        assertLine(run(user, "cylevex tracks"), "page1-header");
        // An empty or unknown subcommand gives only the usage line.
        assertEquals(Collections.singletonList(message("usage")), run(user, "cylevex"));
        assertEquals(Collections.singletonList(message("usage")), run(user, "cylevex nothing"));
    }

    @Test
    void helpShowsVersionAndLuckPermsState() throws Exception {
        load(otherPlugin("LuckPerms", true));
        List<String> lines = run(op, "cylevex help");
        assertLine(lines, "help-header", "version", Pattern.quote(plugin.getDescription().getVersion()));
        assertLine(lines, "help-luckperms-found");
        assertLine(lines, "help-cmd-reload");

        // The data folder is kept between loads, so the flag set to false here is read by the next
        // load even though LuckPerms is present. Setting it back to true without a LuckPerms
        // plug-in also reports it not found.
        edit("config.yml", "use-luckperms: true", "use-luckperms: false");
        load(otherPlugin("LuckPerms", true));
        assertLine(run(op, "cylevex help"), "help-luckperms-not-found");

        edit("config.yml", "use-luckperms: false", "use-luckperms: true");
        load();
        assertLine(run(op, "cylevex help"), "help-luckperms-not-found");
    }

    @Test
    void tracksPage1ShowsServerValuesByThresholds() throws Exception {
        load();
        // A one-minute TPS of 21.5 is expected to show as 20.00, so the value is capped at 20.
        server.setTPS(21.5, 20.0, 20.0);
        server.setAverageTickTime(45.0);
        server.getOnlinePlayers().add(new StandInPlayer(false, 150));
        server.getOnlinePlayers().add(new StandInPlayer(false, 250));
        List<String> lines = run(op, "cylevex tracks 1");
        assertLine(lines, "page1-tps", "value", "§a20\\.00");
        assertLine(lines, "page1-mspt", "value", "§e45\\.00ms");
        // The expected 200ms is the mean of 150 and 250, the values given to the two players.
        assertLine(lines, "page1-ping", "value", "§c200ms");
        assertLine(lines, "page1-online", "online", "2", "max", "20");
        assertLine(lines, "page1-uptime", "value", "\\d+.+");
        assertLine(lines, "page1-version", "value", "StandIn \\(MC: 1\\.20\\.4\\)");

        server.setTPS(15.0, 20.0, 20.0);
        server.setAverageTickTime(12.5);
        server.getOnlinePlayers().clear();
        lines = run(op, "cylevex tracks 1");
        assertLine(lines, "page1-tps", "value", "§c15\\.00");
        assertLine(lines, "page1-mspt", "value", "§a12\\.50ms");
        assertLine(lines, "page1-ping", "value", Pattern.quote(message("page1-ping-no-players")));

        // The two-space indent targets the nested tps switch. The change takes effect only after
        // reload.
        edit("config.yml", "  tps: true", "  tps: false");
        run(op, "cylevex reload");
        assertLine(run(op, "cylevex tracks 1"), "page1-tps", "value", Pattern.quote(message("stat-disabled")));

        assertEquals(Collections.singletonList(message("invalid-page")), run(op, "cylevex tracks abc"));
        assertLine(run(op, "cylevex tracks 3"), "page-not-found", "page", "3");
    }

    @Test
    void tracksPage2ShowsMachineStatsAndPluginList() throws Exception {
        load(otherPlugin("A", true), otherPlugin("B", false), otherPlugin("C", true), otherPlugin("D", true),
                otherPlugin("E", false));
        List<String> lines = run(op, "cylevex tracks 2");
        // Heap and system memory are in MB and disk is in GB. Each shows a used and a non-zero
        // total, a one-decimal percentage, and a colour code of a, c or e.
        String used = "§[ace]\\d+MB / [1-9]\\d*MB \\(\\d+\\.\\d%\\)";
        assertLine(lines, "page2-ram-heap", "value", used);
        assertLine(lines, "page2-ram-system", "value", used);
        assertLine(lines, "page2-disk", "value", used.replace("MB", "GB"));
        assertLine(lines, "page2-cpu", "proc", "§[ace]\\d+\\.\\d%", "sys", "§[ace]\\d+\\.\\d%",
                "cores", String.valueOf(Runtime.getRuntime().availableProcessors()));
        // The count is six: A to E plus CyleVex itself.
        assertLine(lines, "page2-plugins-header", "count", "6");
        assertTrue(lines.contains(" §aA§8, §cB§8, §aC§8, §aD§8, §cE"), lines.toString());
        // Enabled names are green and disabled ones red, joined by grey commas. The first five
        // share one line, and the sixth, CyleVex, which load adds last, starts another.
        assertTrue(lines.contains(" §aCyleVex"), lines.toString());
    }

    @Test
    void reloadAppliesChangedFiles() throws Exception {
        load();
        edit("messages.yml", "CyleVex configuration reloaded.", "Reloaded from disk.");
        edit("config.yml", "tps-warning: 18.0", "tps-warning: 20.0");
        // Before the reload the old warning level still applies and 20.00 stays green. After it,
        // the raised tps-warning of 20.0 turns the same value yellow.
        assertLine(run(op, "cylevex tracks 1"), "page1-tps", "value", "§a20\\.00");
        assertEquals(Collections.singletonList("§aReloaded from disk."), run(op, "cylevex reload"));
        assertLine(run(op, "cylevex tracks 1"), "page1-tps", "value", "§e20\\.00");
    }

    @Test
    void tabCompletion() throws Exception {
        load();
        PluginCommand command = plugin.getCommand("cylevex");
        TabCompleter completer = command.getTabCompleter();
        StandInPlayer user = new StandInPlayer(false, 0, "cylevex.use");
        assertEquals(Arrays.asList("tracks"), completer.onTabComplete(user, command, "cylevex", new String[] { "T" }));
        // Without cylevex.help or cylevex.reload, the user is still offered all three subcommands,
        // in this order. A sender lacking cylevex.use gets none.
        assertEquals(Arrays.asList("help", "tracks", "reload"),
                completer.onTabComplete(user, command, "cylevex", new String[] { "" }));
        assertEquals(Arrays.asList("2"), completer.onTabComplete(user, command, "cylevex", new String[] { "tracks", "2" }));
        assertEquals(Collections.emptyList(),
                completer.onTabComplete(new StandInPlayer(false, 0), command, "cylevex", new String[] { "" }));
    }
}
