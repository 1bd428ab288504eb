/*
 * Defines the one server-to-client packet carrying hearts, killstreak and abilities under the
 * soulbound:sync_player_data identifier. It also registers the packet's codec with Fabric's
 * payload registry so the client receiver can decode it.
 */
package me.reduz.soulbound.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public class NetworkHandler {

    public static final class_2960 SYNC_PLAYER_DATA = class_2960.method_60655("soulbound", "sync_player_data");

    public record PlayerDataPayload(int hearts, int killstreak, int abilities) implements class_8710 {
        public static final class_8710.class_9154<PlayerDataPayload> ID = new class_8710.class_9154<>(SYNC_PLAYER_DATA);
        public static final class_9139<class_2540, PlayerDataPayload> CODEC = class_9139.method_56438(
                (value, buf) -> value.write(buf),
                buf -> PlayerDataPayload.read(buf)
        );

        /**
         * The write order here must match the constructor argument order in read, or values arrive
         * in the wrong fields.
         */
        public void write(class_2540 buf) {
            buf.method_53002(hearts);
            buf.method_53002(killstreak);
            buf.method_53002(abilities);
        }

        public static PlayerDataPayload read(class_2540 buf) {
            return new PlayerDataPayload(buf.readInt(), buf.readInt(), buf.readInt());
        }

        @Override
        public class_8710.class_9154<PlayerDataPayload> method_56479() {
            return ID;
        }
    }

    public static void register() {
        // Registers only the server-to-client direction; the payload type must be registered
        // before it is sent or received.
        PayloadTypeRegistry.playS2C().register(PlayerDataPayload.ID, PlayerDataPayload.CODEC);
    }
}
