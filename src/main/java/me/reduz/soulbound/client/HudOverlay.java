/*
 * Draws a translucent panel near the top-right corner listing the three values from
 * ClientPlayerData, through a callback registered on Fabric's HUD render event. Each frame it
 * returns early when the static enabled flag, which toggle flips and isEnabled reads, is off, or
 * when the client player checks fail.
 */
package me.reduz.soulbound.client;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public class HudOverlay {

	/**
	 * Starts true, so the panel shows until the first toggle.
	 */
	private static boolean enabled = true;

	public static void register() {
		HudRenderCallback.EVENT.register(HudOverlay::renderHud);
	}

	private static void renderHud(class_332 context, class_9779 tickCounter) {
		if (!enabled) return;

		class_310 client = class_310.method_1551();
		if (client.field_1724 == null || client.field_1690.field_1842) return;
		if (client.field_1724.method_68878() || client.field_1724.method_7325()) return;

		class_327 textRenderer = client.field_1772;

		// Position rechts oben
		int screenWidth = client.method_22683().method_4486();
		// For example, a width of 400 gives x = 390, so the box covers 260 to 390 across and 10 to
		// 78 down, and text starts at 265.
		int x = screenWidth - 10;
		int y = 10;
		int boxWidth = 130;
		int boxHeight = 68;

		// Hintergrund
		context.method_25294(x - boxWidth, y, x, y + boxHeight, 0x80000000);

		// Soulbound Label
		String title = "§5§lSoulbound";
		context.method_25303(textRenderer, title, x - boxWidth + 5, y + 5, 0xFFFFFF);

		// Herzen
		String heartsText = "§cHearts: §f" + ClientPlayerData.hearts;
		context.method_25303(textRenderer, heartsText, x - boxWidth + 5, y + 20, 0xFFFFFF);

		// Killstreak
		String streakText = "§6Streak: §f" + ClientPlayerData.killstreak;
		context.method_25303(textRenderer, streakText, x - boxWidth + 5, y + 32, 0xFFFFFF);

		// Skills
		String skillsText = "§dSkills: §f" + ClientPlayerData.abilities;
		context.method_25303(textRenderer, skillsText, x - boxWidth + 5, y + 44, 0xFFFFFF);
	}

	public static void toggle() {
		enabled = !enabled;
	}

	public static boolean isEnabled() {
		return enabled;
	}
}
