/* Stand-in for the Bukkit server API (not shipped): configuration values read by dotted path, such as stats.tps. */
package org.bukkit.configuration.file;

import java.util.Collections;
import java.util.Map;

public abstract class FileConfiguration {
    protected Map<?, ?> root = Collections.emptyMap();

    private Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    public String getString(String path) {
        // Missing keys give null here because this stub has no defaults, unlike Bukkit, which
        // falls back to values set as defaults.
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public double getDouble(String path, double def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : def;
    }
}
