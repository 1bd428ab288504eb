/*
 * Client entrypoint that registers two key bindings in a shared soulbound category, installs the
 * HUD overlay, and stores each incoming PlayerDataPayload into ClientPlayerData, where HudOverlay
 * reads it on its next render. An end-of-tick handler then polls both keys, either sending the
 * abilities command to the server or flipping the HUD and reporting its new state to the player.
 */
package me.reduz.soulbound.client;

import me.reduz.soulbound.network.NetworkHandler;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;

public class SoulboundClient implements ClientModInitializer {

    private static class_304 showAbilitiesKey;
    private static class_304 toggleHudKey;

    private static final class_304.class_11900 SOULBOUND_CATEGORY = class_304.class_11900.method_74698(
        class_2960.method_60655("soulbound", "main")
    );

    @Override
    public void onInitializeClient() {
        // "k" key for showing abilities list
        showAbilitiesKey = KeyBindingHelper.registerKeyBinding(
            new class_304("key.soulbound.show_abilities", class_3675.class_307.field_1668, 75, SOULBOUND_CATEGORY));

        // "h" key for toggling HUD
        toggleHudKey = KeyBindingHelper.registerKeyBinding(
            new class_304("key.soulbound.toggle_hud", class_3675.class_307.field_1668, 72, SOULBOUND_CATEGORY));

        // Register HUD overlay
        HudOverlay.register();

        // Register client packet handler
        ClientPlayNetworking.registerGlobalReceiver(NetworkHandler.PlayerDataPayload.ID, (payload, context) -> {
            // Each packet overwrites all three fields rather than adding to them, so the HUD shows
            // the server's most recently sent values.
            ClientPlayerData.hearts = payload.hearts();
            ClientPlayerData.killstreak = payload.killstreak();
            ClientPlayerData.abilities = payload.abilities();
        });

        // Register the key event handler
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (showAbilitiesKey.method_1436()) {
                // Both key actions are skipped while there is no client player, since the command
                // and the status message both go through it.
                if (client.field_1724 != null) {
                    // Run the abilities command on the server
                    client.field_1724.field_3944.method_45730("abilities");
                }
            }
            if (toggleHudKey.method_1436()) {
                if (client.field_1724 != null) {
                    HudOverlay.toggle();
                    // Read after toggle, so the message reports the new state; for example,
                    // turning off an enabled HUD yields "Deaktiviert".
                    String status = HudOverlay.isEnabled() ? "Aktiviert" : "Deaktiviert";
                    client.field_1724.method_7353(class_2561.method_43470("Soulbound HUD: " + status), true);
                }
            }
        });
    }
}
