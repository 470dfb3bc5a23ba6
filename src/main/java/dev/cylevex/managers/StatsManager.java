/*
 * Gathers server, JVM and host metrics for the plugin. Calls that depend on the server build or
 * the JDK are passed to ServerCompat; heap data comes from JVM beans, and disk space from NIO file
 * stores. The RAM getters try Linux cgroup v2 files, then cgroup v1, then /proc/meminfo, then the
 * extended OS bean, and return the first usable value in MB, or -1 when none works. The percent
 * getters combine these values and return 0.0 when the denominator is unknown or zero. The only
 * state kept is the JVM start time and the memory bean, so every metric is recomputed on each
 * call.
 */
package dev.cylevex.managers;

import dev.cylevex.CyleVex;
import dev.cylevex.compat.ServerCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.nio.file.FileStore;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class StatsManager {
    private final CyleVex plugin;
    /**
     * The JVM start time in epoch milliseconds, so uptime counts from JVM launch rather than from
     * when this manager was built.
     */
    private final long startTime;

    private final MemoryMXBean memoryMXBean;

    // cgroup paths
    private static final String CGROUP_MEM_LIMIT_V1 = "/sys/fs/cgroup/memory/memory.limit_in_bytes";
    private static final String CGROUP_MEM_USAGE_V1 = "/sys/fs/cgroup/memory/memory.usage_in_bytes";
    private static final String CGROUP_MEM_MAX_V2 = "/sys/fs/cgroup/memory.max";
    private static final String CGROUP_MEM_CURRENT_V2 = "/sys/fs/cgroup/memory.current";

    public StatsManager(CyleVex plugin) {
        this.plugin = plugin;
        this.startTime = ManagementFactory.getRuntimeMXBean().getStartTime();
        this.memoryMXBean = ManagementFactory.getMemoryMXBean();
    }

    // ── TPS & MSPT ─────────────────────────────────────────────────────────────

    /** Returns [last1m, last5m, last15m] TPS from Paper/Spigot. */
    public double[] getTPS() {
        return ServerCompat.getTPS();
    }

    /** Returns last-1-minute TPS, capped at 20.0. */
    public double getTPS1m() {
        double[] tps = getTPS();
        // Reported values above 20 come back as 20.0, and an empty array also reads as 20.0.
        return tps.length > 0 ? Math.min(tps[0], 20.0) : 20.0;
    }

    /** Returns average server-tick time in milliseconds (MSPT). Paper-only; 0 if unavailable. */
    public double getMSPT() {
        return ServerCompat.getAverageTickTime();
    }

    /** True if the running server build exposes MSPT via the Paper API. */
    public boolean isMsptAvailable() {
        return ServerCompat.isMsptAvailable();
    }

    // ── Uptime ─────────────────────────────────────────────────────────────────

    public long getUptimeMillis() {
        return System.currentTimeMillis() - startTime;
    }

    public String getFormattedUptime() {
        // Each unit is taken modulo the next larger one, and leading zero units are dropped. For
        // example, 3,725,000 ms gives 0 days, 1 hour, 2 minutes and 5 seconds, so the hour-level
        // format with three fields is used.
        long millis = getUptimeMillis();
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        long hours = TimeUnit.MILLISECONDS.toHours(millis) % 24;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        if (days > 0)
            return String.format("%dд %dч %dм %dс", days, hours, minutes, seconds);
        if (hours > 0)
            return String.format("%dч %dм %dс", hours, minutes, seconds);
        if (minutes > 0)
            return String.format("%dм %dс", minutes, seconds);
        return String.format("%dс", seconds);
    }

    // ── Server identity ────────────────────────────────────────────────────────

    public int getOnlinePlayers() {
        return Bukkit.getOnlinePlayers().size();
    }

    public int getMaxPlayers() {
        return Bukkit.getMaxPlayers();
    }

    public int getAveragePing() {
        if (Bukkit.getOnlinePlayers().isEmpty())
            return 0;
        long total = 0;
        int count = 0;
        // getPlayerPing returns 0 rather than throwing on failure, so players without a readable
        // ping are still counted and pull the average down. Integer division truncates: pings of
        // 50 and 51 give 101 / 2 = 50.
        for (Player player : Bukkit.getOnlinePlayers()) {
            try {
                total += ServerCompat.getPlayerPing(player);
                count++;
            } catch (Exception ignored) {
            }
        }
        return count > 0 ? (int) (total / count) : 0;
    }

    public String getServerVersion() {
        return Bukkit.getVersion();
    }

    public String getServerName() {
        return Bukkit.getName() + " " + Bukkit.getBukkitVersion();
    }

    // ── JVM heap ───────────────────────────────────────────────────────────────

    public long getUsedHeapMB() {
        MemoryUsage heap = memoryMXBean.getHeapMemoryUsage();
        // Integer division floors to whole MB, so 1,572,864 bytes reports as 1.
        return heap.getUsed() / (1024 * 1024);
    }

    public long getMaxHeapMB() {
        MemoryUsage heap = memoryMXBean.getHeapMemoryUsage();
        // getMax() returns -1 if the maximum is undefined; fall back to committed
        long max = heap.getMax();
        if (max < 0)
            max = heap.getCommitted();
        return max / (1024 * 1024);
    }

    public double getHeapUsagePercent() {
        long max = getMaxHeapMB();
        // Both operands are already floored to MB, so a heap whose limit is under 1 MB gives max 0
        // and is caught here.
        if (max == 0)
            return 0.0;
        return ((double) getUsedHeapMB() / max) * 100.0;
    }

    // ── System RAM (cgroup-aware → /proc/meminfo → OS bean) ───────────────────

    public long getTotalSystemRAMMB() {
        // cgroup v2
        long v2 = readCgroupLong(CGROUP_MEM_MAX_V2);
        // readCgroupLong maps "max" to Long.MAX_VALUE, so this upper bound skips an unlimited v2
        // limit and falls through to v1.
        if (v2 > 0 && v2 < Long.MAX_VALUE)
            return v2 / (1024 * 1024);
        // cgroup v1
        long v1 = readCgroupLong(CGROUP_MEM_LIMIT_V1);
        // A v1 limit is used only when it is below this fixed ceiling; anything at or above it
        // falls through to /proc/meminfo.
        if (v1 > 0 && v1 < 9223372036854771711L)
            return v1 / (1024 * 1024);
        // /proc/meminfo MemTotal (kB)
        long procMem = readProcMeminfoKB("MemTotal");
        if (procMem > 0)
            return procMem / 1024;
        // Extended OS bean
        long total = ServerCompat.getTotalPhysicalMemoryBytes();
        // The bean gives -1L when the value is unknown, which this method returns as -1.
        return total > 0 ? total / (1024 * 1024) : -1;
    }

    /**
     * Each tier is chosen here independently of getTotalSystemRAMMB, so used and total can come
     * from different sources when their files differ in availability.
     */
    public long getUsedSystemRAMMB() {
        // cgroup v2
        long current = readCgroupLong(CGROUP_MEM_CURRENT_V2);
        if (current > 0)
            return current / (1024 * 1024);
        // cgroup v1
        long usage = readCgroupLong(CGROUP_MEM_USAGE_V1);
        if (usage > 0)
            return usage / (1024 * 1024);
        // /proc/meminfo
        long total = readProcMeminfoKB("MemTotal");
        long available = readProcMeminfoKB("MemAvailable");
        if (total > 0 && available >= 0) {
            // For example, MemTotal 16,384,000 kB and MemAvailable 4,096,000 kB give 12,288,000
            // kB, which is 12,000 MB.
            return (total - available) / 1024;
        }
        // Extended OS bean
        long tot = ServerCompat.getTotalPhysicalMemoryBytes();
        long free = ServerCompat.getFreePhysicalMemoryBytes();
        if (tot > 0 && free >= 0) {
            return (tot - free) / (1024 * 1024);
        }
        return -1;
    }

    public double getSystemRAMUsagePercent() {
        long total = getTotalSystemRAMMB();
        long used = getUsedSystemRAMMB();
        // Used memory of -1 means no source worked. Used memory of 0 passes and gives 0.0 percent.
        if (total <= 0 || used < 0)
            return 0.0;
        return ((double) used / total) * 100.0;
    }

    // ── CPU ────────────────────────────────────────────────────────────────────

    public double getProcessCPULoad() {
        return ServerCompat.getProcessCpuLoad();
    }

    public double getSystemCPULoad() {
        return ServerCompat.getSystemCpuLoad();
    }

    public int getCPUCores() {
        // This counts the processors available to the JVM, not necessarily every core on the host.
        return Runtime.getRuntime().availableProcessors();
    }

    // ── Disk ───────────────────────────────────────────────────────────────────

    /**
     * Returns [totalGB, freeGB] for the filesystem that holds the parent of the
     * plugin's data directory, or [-1, -1] if nothing can be read.
     * Tries multiple strategies in turn.
     */
    public long[] getDiskInfo() {
        // Strategy 1: parent directory of the plugin's data folder
        try {
            // getAbsoluteFile ensures a relative data-folder path still has a non-null parent
            // directory.
            File serverDir = plugin.getDataFolder().getAbsoluteFile().getParentFile();
            FileStore store = Files.getFileStore(serverDir.toPath());
            // Sizes are floored to whole GiB, so a store under 1 GiB reports total 0 and is
            // skipped for the next strategy.
            long total = store.getTotalSpace() / (1024 * 1024 * 1024);
            long free = store.getUsableSpace() / (1024 * 1024 * 1024);
            if (total > 0)
                return new long[] { total, free };
        } catch (Exception ignored) {
        }

        // Strategy 2: filesystem root
        try {
            FileStore store = Files.getFileStore(new File("/").toPath());
            long total = store.getTotalSpace() / (1024 * 1024 * 1024);
            long free = store.getUsableSpace() / (1024 * 1024 * 1024);
            if (total > 0)
                return new long[] { total, free };
        } catch (Exception ignored) {
        }

        // Strategy 3: smallest non-empty filesystem in the system
        try {
            // Long.MAX_VALUE marks that no store has been accepted yet. The smallest non-zero
            // total wins, and on a tie the first store seen is kept.
            long minTotal = Long.MAX_VALUE;
            long minFree = 0;
            for (FileStore store : FileSystems.getDefault().getFileStores()) {
                long total = store.getTotalSpace() / (1024 * 1024 * 1024);
                long free = store.getUsableSpace() / (1024 * 1024 * 1024);
                if (total > 0 && total < minTotal) {
                    minTotal = total;
                    minFree = free;
                }
            }
            if (minTotal != Long.MAX_VALUE)
                return new long[] { minTotal, minFree };
        } catch (Exception ignored) {
        }

        // Callers must check for the -1 pair, as getDiskUsagePercent does through its disk[0] <= 0
        // guard.
        return new long[] { -1, -1 };
    }

    public double getDiskUsagePercent() {
        long[] disk = getDiskInfo();
        if (disk[0] <= 0)
            return 0.0;
        // Used space is total minus usable space; for example, total 100 GiB and free 40 GiB give
        // 60 and 60.0 percent.
        long used = disk[0] - disk[1];
        return ((double) used / disk[0]) * 100.0;
    }

    // ── Plugins ────────────────────────────────────────────────────────────────

    public Plugin[] getPlugins() {
        return Bukkit.getPluginManager().getPlugins();
    }

    // ── Helpers ────────────────────────────────────────────────────────────────

    /**
     * Reads a single long-valued line from /proc/meminfo by key name (value in kB).
     */
    private long readProcMeminfoKB(String key) {
        // Returns -1 when the file is absent, the key is not found, or the number fails to parse.
        File f = new File("/proc/meminfo");
        if (!f.exists())
            return -1;
        try (BufferedReader br = new BufferedReader(new FileReader(f))) {
            String line;
            while ((line = br.readLine()) != null) {
                // The trailing colon makes the match exact on the key name. A line such as
                // "MemTotal:  16384000 kB" splits on whitespace into three parts, and parts[1] is
                // the number.
                if (line.startsWith(key + ":")) {
                    String[] parts = line.trim().split("\\s+");
                    if (parts.length >= 2)
                        return Long.parseLong(parts[1]);
                }
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    /**
     * Reads a single integer from a cgroup file. Returns -1 if unavailable,
     * Long.MAX_VALUE if cgroup reports the "max" (unlimited) value.
     */
    private long readCgroupLong(String path) {
        File f = new File(path);
        if (!f.exists())
            return -1;
        try (BufferedReader br = new BufferedReader(new FileReader(f))) {
            // Only the first line is read, after trimming. A value that is not "max" and not a
            // number makes parseLong throw, and the method returns -1.
            String line = br.readLine();
            if (line == null)
                return -1;
            line = line.trim();
            if (line.equalsIgnoreCase("max"))
                return Long.MAX_VALUE;
            return Long.parseLong(line);
        } catch (Exception ignored) {
        }
        return -1;
    }
}
