/*
 * Builds and sends chat text, turning '&' color codes into Minecraft formatting. The prefix and
 * message text are read from the plugin's configs on every call. When the plugin or an entry is
 * missing, it falls back to the built-in prefix or to the key itself. The threshold helpers color
 * a preformatted number red, yellow or green.
 */
package dev.cylevex.utils;

import dev.cylevex.CyleVex;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public final class MessageUtil {

    /**
     * Used when there is no plugin instance or the config has no "prefix" entry.
     */
    private static final String DEFAULT_PREFIX = "&8[&bCyleVex&8]&r ";

    private MessageUtil() {
    }

    public static String colorize(String message) {
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    public static String getPrefix() {
        CyleVex plugin = CyleVex.getInstance();
        if (plugin != null) {
            String prefix = plugin.getConfig().getString("prefix", DEFAULT_PREFIX);
            return colorize(prefix);
        }
        return colorize(DEFAULT_PREFIX);
    }

    public static String getMessage(String key) {
        CyleVex plugin = CyleVex.getInstance();
        if (plugin != null && plugin.getMessagesConfig() != null) {
            String msg = plugin.getMessagesConfig().getString(key);
            if (msg != null) {
                return colorize(msg);
            }
        }
        // A missing entry sends the key itself rather than null.
        return colorize(key);
    }

    // Placeholders are name/value pairs; each {name} is replaced by its value.
    public static String getMessage(String key, String... placeholders) {
        String msg = getMessage(key);
        // The i + 1 bound ignores a trailing unpaired name, so ("player","Bob","x") replaces only
        // {player]. Values are inserted after colorizing, so '&' codes in them stay literal.
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            msg = msg.replace("{" + placeholders[i] + "}", placeholders[i + 1]);
        }
        return msg;
    }

    public static void send(CommandSender sender, String message) {
        sender.sendMessage(getPrefix() + colorize(message));
    }

    public static void sendRaw(CommandSender sender, String message) {
        sender.sendMessage(colorize(message));
    }

    /**
     * Adds no prefix, unlike send.
     */
    public static void sendMsg(CommandSender sender, String key) {
        sender.sendMessage(getMessage(key));
    }

    public static void sendMsg(CommandSender sender, String key, String... placeholders) {
        sender.sendMessage(getMessage(key, placeholders));
    }

    public static void sendSeparator(CommandSender sender) {
        sendMsg(sender, "separator");
    }

    /**
     * Higher is worse, and critical is checked first. With warning 70 and critical 85, the value
     * 90 is red, 75 is yellow and 50 is green.
     */
    public static String colorByThresholdHigh(double value, double warning, double critical, String formatted) {
        if (value >= critical) {
            return colorize("&c" + formatted);
        } else if (value >= warning) {
            return colorize("&e" + formatted);
        }
        return colorize("&a" + formatted);
    }

    /**
     * Lower is worse: with warning 15 and critical 10, the value 5 is red and 12 is yellow.
     */
    public static String colorByThresholdLow(double value, double warning, double critical, String formatted) {
        if (value <= critical) {
            return colorize("&c" + formatted);
        } else if (value <= warning) {
            return colorize("&e" + formatted);
        }
        return colorize("&a" + formatted);
    }
}
