/* Stand-in for the Bukkit server API (not shipped): a player, who keeps the messages sent to them. */
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Player;

public class StandInPlayer implements Player {
    private final boolean op;
    private final int ping;
    private final List<String> permissions;
    private final List<String> messages = new ArrayList<String>();

    public StandInPlayer(boolean op, int ping, String... permissions) {
        this.op = op;
        this.ping = ping;
        this.permissions = Arrays.asList(permissions);
    }

    @Override
    public void sendMessage(String message) {
        // Messages are only stored in this list, unlike a real player, whose client receives them.
        messages.add(message);
    }

    public List<String> getMessages() {
        return messages;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public boolean hasPermission(String name) {
        return op || permissions.contains(name);
    }

    @Override
    public int getPing() {
        return ping;
    }
}
