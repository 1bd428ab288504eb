// Stand-in for the host game's ClientPlayerEntity: the local player, its game mode and its connection.
package net.minecraft;

import standin.Host;

public class class_746 {
    private final String name;
    public final class_634 field_3944;
    public String gameMode = "survival";

    public class_746(String name, class_634 networkHandler) {
        this.name = name;
        this.field_3944 = networkHandler;
    }

    /**
     * Only runs handlers bound at HEAD and TAIL; the game also ticks the player.
     */
    public void method_5773() {
        Host.inject(this, "method_5773", "HEAD");
        Host.inject(this, "method_5773", "TAIL");
    }

    public boolean method_68878() {
        return gameMode.equals("creative");
    }

    public boolean method_7325() {
        return gameMode.equals("spectator");
    }

    public void method_7353(class_2561 text, boolean overlay) {
        Host.print("[" + name + (overlay ? " action bar] " : "] ") + text.getString());
    }
}
