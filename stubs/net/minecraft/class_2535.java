// Stand-in for the host game's ClientConnection: only the local client's connection reads what is sent.
package net.minecraft;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public class class_2535 {
    private final boolean local;

    public class_2535(boolean local) {
        this.local = local;
    }

    public void send(class_8710.class_9154<?> id, class_2540 buf) {
        if (local) {
            ClientPlayNetworking.receive(id, buf);
        }
    }
}
