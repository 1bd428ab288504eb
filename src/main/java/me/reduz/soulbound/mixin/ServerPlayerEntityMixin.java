/*
 * Injects into method_14570 of class_3324 at its tail, so Soulbound.initializePlayerOnJoin
 * receives the player only after the rest of that method has run. The connection and client data
 * arguments are accepted to match the target signature but are not used.
 */
package me.reduz.soulbound.mixin;

import me.reduz.soulbound.Soulbound;

import net.minecraft.class_2535;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_8792;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to hook into server player join.
 */
@Mixin(class_3324.class)
public class ServerPlayerEntityMixin {

    @Inject(
        method = "method_14570(Lnet/minecraft/class_2535;Lnet/minecraft/class_3222;Lnet/minecraft/class_8792;)V",
        at = @At("TAIL")
    )
    private void onPlayerJoin(
            class_2535 connection,
            class_3222 player,
            class_8792 clientData,
            CallbackInfo ci) {
        Soulbound.initializePlayerOnJoin(player);
    }
}
