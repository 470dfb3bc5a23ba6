/*
 * Probes the running server and JVM for optional methods and management beans, then gives fixed
 * defaults wherever they are absent. The static initializer runs once per class load and checks
 * for server TPS, average tick time, player ping and the extended OS bean, caching each result in
 * a final field. Each public getter first checks its cached flag, then calls the method
 * reflectively and unboxes the result. When the flag is off, the call throws an Exception, or the
 * result has an unexpected type, the getter returns a default instead: 20.0 TPS, 0.0, 0 or -1L.
 */
package dev.cylevex.compat;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class ServerCompat {
    /**
     * Becomes true only when the server object's runtime class exposes a public getTPS method;
     * getMethod throws NoSuchMethodException otherwise and the flag stays false.
     */
    private static final boolean HAS_TPS;
    private static final boolean HAS_MSPT;
    private static final boolean HAS_PLAYER_PING;
    /**
     * Holds the platform OS bean only when it implements the com.sun.management extension
     * interface, otherwise null; the CPU and physical-memory getters return their defaults while
     * this is null.
     */
    private static final Object SUN_OS_BEAN;

    static {
        // If Bukkit has no server yet when this class loads, the resulting exception is caught
        // too, and the flag stays false for the life of the class.
        boolean hasTps = false;
        try {
            Bukkit.getServer().getClass().getMethod("getTPS");
            hasTps = true;
        } catch (Exception ignored) {
        }
        HAS_TPS = hasTps;

        boolean hasMspt = false;
        try {
            Bukkit.getServer().getClass().getMethod("getAverageTickTime");
            hasMspt = true;
        } catch (Exception ignored) {
        }
        HAS_MSPT = hasMspt;

        boolean hasPlayerPing = false;
        try {
            // This probes the Player interface itself, not the server object, so it does not
            // depend on which server instance is running.
            Player.class.getMethod("getPing");
            hasPlayerPing = true;
        } catch (Exception ignored) {
        }
        HAS_PLAYER_PING = hasPlayerPing;

        Object sunBean = null;
        try {
            OperatingSystemMXBean raw = ManagementFactory.getOperatingSystemMXBean();
            // Throwable is caught below so that a missing extension class, or a linkage error,
            // simply leaves the bean null.
            Class<?> sunInterface = Class.forName("com.sun.management.OperatingSystemMXBean");
            if (sunInterface.isInstance(raw)) {
                sunBean = raw;
            }
        } catch (Throwable ignored) {
        }
        SUN_OS_BEAN = sunBean;
    }

    private ServerCompat() {
    }

    /**
     * Returns the server's own array unchanged when the call succeeds, with no check on its
     * length. The fallback is a new array on each call.
     */
    public static double[] getTPS() {
        if (!HAS_TPS) {
            return new double[] { 20.0, 20.0, 20.0 };
        }
        try {
            // Only the presence flag is cached; the Method is looked up again on every call.
            Object result = Bukkit.getServer().getClass()
                    .getMethod("getTPS")
                    .invoke(Bukkit.getServer());
            if (result instanceof double[]) {
                return (double[]) result;
            }
        } catch (Exception ignored) {
        }
        return new double[] { 20.0, 20.0, 20.0 };
    }

    public static double getAverageTickTime() {
        if (!HAS_MSPT) {
            return 0.0;
        }
        try {
            Object result = Bukkit.getServer().getClass()
                    .getMethod("getAverageTickTime")
                    .invoke(Bukkit.getServer());
            // Both boxed Double and Float returns are accepted and widened; any other type falls
            // through to 0.0.
            if (result instanceof Double) {
                return (Double) result;
            }
            if (result instanceof Float) {
                return ((Float) result).doubleValue();
            }
        } catch (Exception ignored) {
        }
        return 0.0;
    }

    public static boolean isMsptAvailable() {
        return HAS_MSPT;
    }

    /**
     * Tries Player.getPing first. If that is absent, throws, or returns a non-Integer, it reads
     * the public ping field on the CraftPlayer handle, and returns 0 if both routes fail.
     */
    public static int getPlayerPing(Player player) {
        if (HAS_PLAYER_PING) {
            try {
                Object val = Player.class.getMethod("getPing").invoke(player);
                if (val instanceof Integer) {
                    return (Integer) val;
                }
            } catch (Exception ignored) {
            }
        }
        try {
            String ver = getNmsVersion();
            // An empty version string selects the unversioned CraftPlayer package; otherwise the
            // version segment is spliced into the class name.
            Class<?> craftPlayer = ver.isEmpty()
                    ? Class.forName("org.bukkit.craftbukkit.entity.CraftPlayer")
                    : Class.forName("org.bukkit.craftbukkit." + ver + ".entity.CraftPlayer");
            Object handle = craftPlayer.getMethod("getHandle").invoke(player);
            Field pingField = handle.getClass().getField("ping");
            return pingField.getInt(handle);
        } catch (Exception ignored) {
        }
        return 0;
    }

    public static double getProcessCpuLoad() {
        if (SUN_OS_BEAN == null)
            return 0.0;
        try {
            Class<?> sunInterface = Class.forName("com.sun.management.OperatingSystemMXBean");
            Method m = sunInterface.getMethod("getProcessCpuLoad");
            Object val = m.invoke(SUN_OS_BEAN);
            if (val instanceof Double) {
                double d = (Double) val;
                // The bean reports a fraction, or a negative value when it has no reading.
                // Negative values become 0.0 and others are scaled to percent, so 0.25 returns
                // 25.0.
                return d < 0.0 ? 0.0 : d * 100.0;
            }
        } catch (Exception ignored) {
        }
        return 0.0;
    }

    public static double getSystemCpuLoad() {
        if (SUN_OS_BEAN == null)
            return 0.0;
        try {
            Class<?> sunInterface = Class.forName("com.sun.management.OperatingSystemMXBean");
            // Starting at -1 means that a missing getCpuLoad, or a negative result from it, both
            // lead to the getSystemCpuLoad attempt. Only NoSuchMethodException is caught inside;
            // other failures reach the outer catch and return 0.0.
            double d = -1.0;
            try {
                Method m = sunInterface.getMethod("getCpuLoad");
                Object val = m.invoke(SUN_OS_BEAN);
                if (val instanceof Double)
                    d = (Double) val;
            } catch (NoSuchMethodException ignored) {
            }
            if (d < 0.0) {
                try {
                    Method m = sunInterface.getMethod("getSystemCpuLoad");
                    Object val = m.invoke(SUN_OS_BEAN);
                    if (val instanceof Double)
                        d = (Double) val;
                } catch (NoSuchMethodException ignored) {
                }
            }
            return d < 0.0 ? 0.0 : d * 100.0;
        } catch (Exception ignored) {
            return 0.0;
        }
    }

    // ── Physical memory (via extended OS bean) ────────────────────────────────

    public static long getTotalPhysicalMemoryBytes() {
        if (SUN_OS_BEAN == null)
            return -1L;
        try {
            Class<?> sunInterface = Class.forName("com.sun.management.OperatingSystemMXBean");
            // The two method names are tried in order, and the first Long result is returned. If
            // neither name gives one, the method returns -1L.
            for (String name : new String[] { "getTotalMemorySize", "getTotalPhysicalMemorySize" }) {
                try {
                    Method m = sunInterface.getMethod(name);
                    Object val = m.invoke(SUN_OS_BEAN);
                    if (val instanceof Long) {
                        return (Long) val;
                    }
                } catch (NoSuchMethodException ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        return -1L;
    }

    public static long getFreePhysicalMemoryBytes() {
        if (SUN_OS_BEAN == null)
            return -1L;
        try {
            Class<?> sunInterface = Class.forName("com.sun.management.OperatingSystemMXBean");
            for (String name : new String[] { "getFreeMemorySize", "getFreePhysicalMemorySize" }) {
                try {
                    Method m = sunInterface.getMethod(name);
                    Object val = m.invoke(SUN_OS_BEAN);
                    if (val instanceof Long) {
                        return (Long) val;
                    }
                } catch (NoSuchMethodException ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        return -1L;
    }

    /**
     * Takes the fourth dot-separated segment of the server class's package, but only if it starts
     * with "v". A three-segment package, or one whose fourth segment lacks the "v", gives "".
     */
    private static String getNmsVersion() {
        String pkg = Bukkit.getServer().getClass().getPackage().getName();
        String[] parts = pkg.split("\\.");
        return (parts.length >= 4 && parts[3].startsWith("v")) ? parts[3] : "";
    }
}
