// Stand-in for the host game's ServerCommandSource: the server, the player (null for the console)
// and the permission level a command runs with.
package net.minecraft;

import net.minecraft.server.MinecraftServer;
import standin.Host;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;

    public class_2168(MinecraftServer server, class_3222 player, int level) {
        this.server = server;
        this.player = player;
        this.level = level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public class_3222 method_44023() {
        return player;
    }

    public boolean method_9259(int required) {
        return level >= required;
    }

    public void method_45068(class_2561 text) {
        if (player != null) {
            player.method_7353(text, false);
        } else {
            Host.print("[Server] " + text.getString());
        }
    }

    public void method_9213(class_2561 text) {
        method_45068(text);
    }
}
