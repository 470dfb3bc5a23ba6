/*
 * Handles the /cylevex command and its tab completion for a Bukkit server. onCommand first checks
 * a base permission, then routes on the first argument to help, tracks or reload, each guarded by
 * its own permission node, and sends the usage message for anything else. The tracks path reads an
 * optional page number and shows one of two stat pages built from the plugin's StatsManager, with
 * warning and critical thresholds read from the plugin config. A stat the plugin reports as turned
 * off shows the "stat-disabled" text instead of its value. All player-facing text is looked up by
 * message key through MessageUtil.
 */
package dev.cylevex.commands;

import dev.cylevex.CyleVex;
import dev.cylevex.managers.PermissionManager;
import dev.cylevex.managers.StatsManager;
import dev.cylevex.utils.MessageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.Plugin;

/**
 * Comando principal /cylevex con sistema de paginación.
 *
 * Subcomandos:
 *   /cylevex           → muestra el uso
 *   /cylevex help      → lista comandos (permiso: cylevex.help)
 *   /cylevex tracks 1  → página 1 de stats principales  (permiso: cylevex.tracks)
 *   /cylevex tracks 2  → página 2 de RAM/CPU/Disco/Plugins
 *   /cylevex reload    → recarga config  (permiso: cylevex.reload)
 */
public class CyleVexCommand implements CommandExecutor, TabCompleter {

    /**
     * Source of config values, plugin version, per-stat toggles, the StatsManager and the reload
     * action used by every subcommand.
     */
    private final CyleVex plugin;

    public CyleVexCommand(CyleVex plugin) {
        this.plugin = plugin;
        // PermissionManager is used through static calls and is initialized here, so building this
        // executor is what prepares the checks used by onCommand and onTabComplete.
        PermissionManager.init(plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // The base permission is checked before anything else, so a sender without it never sees
        // usage or subcommand output.
        if (!PermissionManager.hasBasePermission(sender)) {
            MessageUtil.sendMsg(sender, "no-permission");
            return true;
        }

        if (args.length == 0) {
            sendUsage(sender);
            return true;
        }

        // Lowercasing lets "HELP" or "Tracks" match the lowercase case labels; any unrecognised
        // word falls through to the usage message.
        switch (args[0].toLowerCase()) {

            case "help":
                if (!PermissionManager.hasPermission(sender, "cylevex.help")) {
                    MessageUtil.sendMsg(sender, "no-permission-sub");
                    return true;
                }
                executeHelp(sender);
                break;

            case "tracks": {
                if (!PermissionManager.hasPermission(sender, "cylevex.tracks")) {
                    MessageUtil.sendMsg(sender, "no-permission-sub");
                    return true;
                }
                // The page defaults to 1 when no second argument is given. A non-numeric value
                // such as "abc" sends invalid-page and stops. Numeric values outside 1 and 2, such
                // as 0 or 7, are passed on and rejected later by executeTracks. Any arguments
                // after the second are ignored.
                int page = 1;
                if (args.length >= 2) {
                    try {
                        page = Integer.parseInt(args[1]);
                    } catch (NumberFormatException e) {
                        MessageUtil.sendMsg(sender, "invalid-page");
                        return true;
                    }
                }
                executeTracks(sender, page);
                break;
            }

            case "reload":
                if (!PermissionManager.hasPermission(sender, "cylevex.reload")) {
                    MessageUtil.sendMsg(sender, "no-permission-sub");
                    return true;
                }
                executeReload(sender);
                break;

            default:
                sendUsage(sender);
                break;
        }

        // Every path returns true, so Bukkit never falls back to printing the command's own usage
        // string.
        return true;
    }

    // ─────────────────────────────────────────────────────────────
    //  /cylevex help
    // ─────────────────────────────────────────────────────────────

    private void executeHelp(CommandSender sender) {
        MessageUtil.sendSeparator(sender);
        MessageUtil.sendMsg(sender, "help-header", "version", plugin.getDescription().getVersion());
        MessageUtil.sendSeparator(sender);
        MessageUtil.sendMsg(sender, "help-description");
        MessageUtil.sendRaw(sender, "");
        MessageUtil.sendMsg(sender, "help-cmd-help");
        MessageUtil.sendMsg(sender, "help-cmd-tracks");
        MessageUtil.sendMsg(sender, "help-cmd-tracks-p1");
        MessageUtil.sendMsg(sender, "help-cmd-tracks-p2");
        MessageUtil.sendMsg(sender, "help-cmd-reload");
        MessageUtil.sendRaw(sender, "");
        // The help footer reports whether PermissionManager detected LuckPerms.
        if (PermissionManager.isLuckPermsAvailable()) {
            MessageUtil.sendMsg(sender, "help-luckperms-found");
        } else {
            MessageUtil.sendMsg(sender, "help-luckperms-not-found");
        }
        MessageUtil.sendSeparator(sender);
    }

    // ─────────────────────────────────────────────────────────────
    //  /cylevex tracks <página>
    // ─────────────────────────────────────────────────────────────

    private void executeTracks(CommandSender sender, int page) {
        StatsManager stats = plugin.getStatsManager();

        // Only two pages exist; for example "tracks 3" sends page-not-found with the page
        // placeholder set to "3".
        if (page == 1) {
            sendPage1(sender, stats);
        } else if (page == 2) {
            sendPage2(sender, stats);
        } else {
            MessageUtil.sendMsg(sender, "page-not-found", "page", String.valueOf(page));
        }
    }

    // ─────────────────────────────────────────────────────────────
    //  Página 1: TPS, MSPT, Uptime, Jugadores, Ping, Versión
    // ─────────────────────────────────────────────────────────────

    private void sendPage1(CommandSender sender, StatsManager stats) {
        // TPS and MSPT thresholds come from config, with fallbacks of 18/15 and 40/50. For TPS a
        // lower value is worse, which is why its warning value is above its critical value.
        double tpsWarn     = plugin.getConfig().getDouble("tps-warning", 18.0);
        double tpsCrit     = plugin.getConfig().getDouble("tps-critical", 15.0);
        double msptWarn    = plugin.getConfig().getDouble("mspt-warning", 40.0);
        double msptCrit    = plugin.getConfig().getDouble("mspt-critical", 50.0);

        // Both placeholder texts are fetched once and reused for every stat on the page.
        String disabled    = MessageUtil.getMessage("stat-disabled");
        String unavailable = MessageUtil.getMessage("unavailable");

        MessageUtil.sendSeparator(sender);
        MessageUtil.sendMsg(sender, "page1-header");
        MessageUtil.sendSeparator(sender);

        // ── TPS ──
        if (plugin.isStatEnabled("tps")) {
            double tps = stats.getTPS1m();
            // The low-threshold variant is used because falling TPS is the bad direction. The
            // value is shown to two decimals, so 19.987 is displayed as 19.99.
            String tpsColor = MessageUtil.colorByThresholdLow(tps, tpsWarn, tpsCrit,
                    String.format("%.2f", tps));
            MessageUtil.sendMsg(sender, "page1-tps", "value", tpsColor);
        } else {
            MessageUtil.sendMsg(sender, "page1-tps", "value", disabled);
        }

        // ── MSPT ──
        if (plugin.isStatEnabled("mspt")) {
            // MSPT has a third state besides enabled and disabled: enabled but reported
            // unavailable by StatsManager, which shows the unavailable text.
            if (stats.isMsptAvailable()) {
                double mspt = stats.getMSPT();
                String msptColor = MessageUtil.colorByThresholdHigh(mspt, msptWarn, msptCrit,
                        String.format("%.2f", mspt) + "ms");
                MessageUtil.sendMsg(sender, "page1-mspt", "value", msptColor);
            } else {
                MessageUtil.sendMsg(sender, "page1-mspt", "value", unavailable);
            }
        } else {
            MessageUtil.sendMsg(sender, "page1-mspt", "value", disabled);
        }

        // ── Uptime ──
        if (plugin.isStatEnabled("uptime")) {
            MessageUtil.sendMsg(sender, "page1-uptime", "value", stats.getFormattedUptime());
        } else {
            MessageUtil.sendMsg(sender, "page1-uptime", "value", disabled);
        }

        // ── Jugadores Online ──
        if (plugin.isStatEnabled("online")) {
            MessageUtil.sendMsg(sender, "page1-online",
                    "online", String.valueOf(stats.getOnlinePlayers()),
                    "max", String.valueOf(stats.getMaxPlayers()));
        } else {
            // When disabled, the online slot carries the disabled text and max is blanked, so the
            // template's max placeholder still gets a value.
            MessageUtil.sendMsg(sender, "page1-online",
                    "online", disabled, "max", "");
        }

        // ── Ping ──
        if (plugin.isStatEnabled("ping")) {
            int online = stats.getOnlinePlayers();
            String pingStr;
            // With no players online, no average ping is requested and a dedicated message is
            // shown. Otherwise the ping is coloured against fixed limits of 100 and 200 ms rather
            // than configured ones.
            if (online == 0) {
                pingStr = MessageUtil.getMessage("page1-ping-no-players");
            } else {
                int avgPing = stats.getAveragePing();
                pingStr = MessageUtil.colorByThresholdHigh(avgPing, 100, 200, avgPing + "ms");
            }
            MessageUtil.sendMsg(sender, "page1-ping", "value", pingStr);
        } else {
            MessageUtil.sendMsg(sender, "page1-ping", "value", disabled);
        }

        // ── Versión ──
        if (plugin.isStatEnabled("version")) {
            MessageUtil.sendMsg(sender, "page1-version", "value", stats.getServerVersion());
        } else {
            MessageUtil.sendMsg(sender, "page1-version", "value", disabled);
        }

        MessageUtil.sendSeparator(sender);
        MessageUtil.sendMsg(sender, "page1-next");
        MessageUtil.sendSeparator(sender);
    }

    // ─────────────────────────────────────────────────────────────
    //  Página 2: RAM, CPU, Disco, Plugins
    // ─────────────────────────────────────────────────────────────

    private void sendPage2(CommandSender sender, StatsManager stats) {
        // The same RAM thresholds, 75 and 90 percent by default, apply to both heap and system
        // memory.
        double ramWarn = plugin.getConfig().getDouble("ram-warning", 75.0);
        double ramCrit = plugin.getConfig().getDouble("ram-critical", 90.0);

        String disabled    = MessageUtil.getMessage("stat-disabled");
        String unavailable = MessageUtil.getMessage("unavailable");

        MessageUtil.sendSeparator(sender);
        MessageUtil.sendMsg(sender, "page2-header");
        MessageUtil.sendSeparator(sender);

        // ── RAM Heap ──
        if (plugin.isStatEnabled("ram-heap")) {
            long usedHeap = stats.getUsedHeapMB();
            long maxHeap  = stats.getMaxHeapMB();
            double heapPct = stats.getHeapUsagePercent();
            String heapColor = MessageUtil.colorByThresholdHigh(heapPct, ramWarn, ramCrit,
                    usedHeap + "MB / " + maxHeap + "MB (" + String.format("%.1f", heapPct) + "%)");
            MessageUtil.sendMsg(sender, "page2-ram-heap", "value", heapColor);
        } else {
            MessageUtil.sendMsg(sender, "page2-ram-heap", "value", disabled);
        }

        // ── RAM Sistema ──
        if (plugin.isStatEnabled("ram-system")) {
            long totalRam = stats.getTotalSystemRAMMB();
            long usedRam  = stats.getUsedSystemRAMMB();
            double ramPct = stats.getSystemRAMUsagePercent();
            String ramColor;
            // A negative total is treated as "system RAM could not be read" and shows the
            // unavailable text instead of numbers.
            if (totalRam < 0) {
                ramColor = unavailable;
            } else {
                ramColor = MessageUtil.colorByThresholdHigh(ramPct, ramWarn, ramCrit,
                        usedRam + "MB / " + totalRam + "MB (" + String.format("%.1f", ramPct) + "%)");
            }
            MessageUtil.sendMsg(sender, "page2-ram-system", "value", ramColor);
        } else {
            MessageUtil.sendMsg(sender, "page2-ram-system", "value", disabled);
        }

        // ── CPU ──
        if (plugin.isStatEnabled("cpu")) {
            double procCPU = stats.getProcessCPULoad();
            double sysCPU  = stats.getSystemCPULoad();
            int cores      = stats.getCPUCores();

            // CPU thresholds are fixed in code: 60/85 percent for the process and 70/90 percent
            // for the whole system.
            String cpuProc = MessageUtil.colorByThresholdHigh(procCPU, 60, 85,
                    String.format("%.1f", procCPU) + "%");
            String cpuSys  = MessageUtil.colorByThresholdHigh(sysCPU, 70, 90,
                    String.format("%.1f", sysCPU) + "%");

            MessageUtil.sendMsg(sender, "page2-cpu",
                    "proc", cpuProc,
                    "sys", cpuSys,
                    "cores", String.valueOf(cores));
        } else {
            // When disabled, only the proc slot carries the disabled text; sys and cores are
            // blanked so every placeholder is still filled.
            MessageUtil.sendMsg(sender, "page2-cpu",
                    "proc", disabled, "sys", "", "cores", "");
        }

        // ── Disco ──
        if (plugin.isStatEnabled("disk")) {
            // The code reads index 0 as total size and a negative total as unavailable. Used space
            // is derived as index 0 minus index 1, so a total of 500 and 120 at index 1 display as
            // "380GB / 500GB".
            long[] disk    = stats.getDiskInfo();
            double diskPct = stats.getDiskUsagePercent();
            String diskColor;
            if (disk[0] < 0) {
                diskColor = unavailable;
            } else {
                long usedDisk = disk[0] - disk[1];
                diskColor = MessageUtil.colorByThresholdHigh(diskPct, 75, 90,
                        usedDisk + "GB / " + disk[0] + "GB (" + String.format("%.1f", diskPct) + "%)");
            }
            MessageUtil.sendMsg(sender, "page2-disk", "value", diskColor);
        } else {
            MessageUtil.sendMsg(sender, "page2-disk", "value", disabled);
        }

        MessageUtil.sendSeparator(sender);

        // ── Plugins ──
        if (plugin.isStatEnabled("plugins")) {
            Plugin[] plugins = stats.getPlugins();
            // The count is the full array length and includes plugins that are not enabled.
            MessageUtil.sendMsg(sender, "page2-plugins-header", "count", String.valueOf(plugins.length));
            sendPluginList(sender, plugins);
        }

        MessageUtil.sendSeparator(sender);
        MessageUtil.sendMsg(sender, "page2-prev");
        MessageUtil.sendSeparator(sender);
    }

    // Envía la lista de plugins en líneas de 5 (verde = activo, rojo = desactivado)
    private void sendPluginList(CommandSender sender, Plugin[] plugins) {
        // Names are joined with a dark-grey comma and coloured green if enabled, red otherwise,
        // using & colour codes. After every fifth name the line is sent and a fresh builder
        // starts, so 12 plugins produce lines of 5, 5 and 2 names. The separator is only added
        // when the current line already holds a name.
        StringBuilder line = new StringBuilder();
        int count = 0;
        for (Plugin p : plugins) {
            String name = p.isEnabled() ? "&a" + p.getName() : "&c" + p.getName();
            if (line.length() > 0) line.append("&8, ");
            line.append(name);
            count++;
            if (count % 5 == 0) {
                MessageUtil.sendRaw(sender, " " + line.toString());
                line = new StringBuilder();
            }
        }
        // Sends the last partial line. An empty array sends nothing, and an exact multiple of five
        // leaves the builder empty here.
        if (line.length() > 0) {
            MessageUtil.sendRaw(sender, " " + line.toString());
        }
    }

    // ─────────────────────────────────────────────────────────────
    //  /cylevex reload
    // ─────────────────────────────────────────────────────────────

    private void executeReload(CommandSender sender) {
        // The confirmation is sent only after plugin.reload returns; if the reload throws, no
        // success message is sent.
        plugin.reload();
        MessageUtil.sendMsg(sender, "reload-success");
    }

    // ─────────────────────────────────────────────────────────────
    //  Usage
    // ─────────────────────────────────────────────────────────────

    private void sendUsage(CommandSender sender) {
        MessageUtil.sendMsg(sender, "usage");
    }

    // ─────────────────────────────────────────────────────────────
    //  Tab completion
    // ─────────────────────────────────────────────────────────────

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Senders without the base permission get no suggestions, so the subcommand names stay
        // hidden from them.
        if (!PermissionManager.hasBasePermission(sender)) return new ArrayList<String>();

        if (args.length == 1) {
            List<String> subs = Arrays.asList("help", "tracks", "reload");
            List<String> result = new ArrayList<String>();
            for (String s : subs) {
                // Prefix match on the lowercased input: "TR" suggests tracks, and an empty first
                // argument suggests all three subcommands.
                if (s.startsWith(args[0].toLowerCase())) result.add(s);
            }
            return result;
        }

        // Page suggestions are offered only after tracks, in any letter case. The second argument
        // is matched as typed, so "" offers both pages and "2" offers only 2.
        if (args.length == 2 && args[0].equalsIgnoreCase("tracks")) {
            List<String> pages = Arrays.asList("1", "2");
            List<String> result = new ArrayList<String>();
            for (String p : pages) {
                if (p.startsWith(args[1])) result.add(p);
            }
            return result;
        }

        // Returning an empty list rather than null means Bukkit offers no suggestions, not its
        // default player-name completion.
        return new ArrayList<String>();
    }
}
