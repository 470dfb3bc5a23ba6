/* Stand-in for the Bukkit server API (not shipped): a command. */
package org.bukkit.command;

public abstract class Command {
    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
}
