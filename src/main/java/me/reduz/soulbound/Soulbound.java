/*
 * Runs a hearts-and-abilities PvP layer on a Fabric server. A static map from player UUID to
 * PlayerData holds hearts, kill and death counts, streaks and earned abilities, and the event
 * hooks, commands and join path all share it. Each death goes through handlePlayerDeath. The PvP
 * branch moves hearts from victim to killer, guarded by a per-pair cooldown, and may grant a
 * random ability. The environmental branch takes hearts only for certain damage types. After
 * changes, updatePlayerHealth maps hearts onto max health and syncPlayerData pushes hearts, streak
 * and ability count to the client. Loading, saving and auto-save all depend on the persistence
 * setting.
 */
package me.reduz.soulbound;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import me.reduz.soulbound.network.NetworkHandler;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5134;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Soulbound implements ModInitializer {
	public static final String MOD_ID = "soulbound";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
	
	// Spieler-Daten-Struktur
	private static final Map<UUID, PlayerData> playerDataMap = new HashMap<>();
	/**
	 * Maps killer UUID to a map of victim UUID and the wall-clock millisecond time of the last
	 * counted kill. It is private and never passed to DataManager, so every cooldown starts empty
	 * each time this class is loaded.
	 */
	private static final Map<UUID, Map<UUID, Long>> lastKillTimes = new HashMap<>();
	
	@Override
	public void onInitialize() {
		LOGGER.info("Soulbound SMP wird initialisiert...");
		// Config loads before any hook or command exists. Command registration reads min/max
		// hearts and the leaderboard flag, and PlayerData reads its start hearts from config when
		// it is built.
		ConfigManager.loadConfig();
		
        // Netzwerk-Packets registrieren
        NetworkHandler.register();

		// Events registrieren
		ServerLifecycleEvents.SERVER_STARTED.register(server -> {
			LOGGER.info("Soulbound SMP aktiviert!");
			// When persistence is off, both loading and saving are skipped, so the map lives only
			// in memory for the current run.
			if (ConfigManager.isPersistData()) DataManager.loadAllData();
		});
		
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
			LOGGER.info("Soulbound SMP speichert Daten...");
			// This is the final save on shutdown. The auto-save below only covers the time up to
			// its last interval.
			if (ConfigManager.isPersistData()) DataManager.saveAllData(playerDataMap);
		});
		
		// Auto-Save alle autoSaveIntervalMinutes Minuten (Standard: 5)
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// This runs at the end of every server tick, so the check must stay cheap. A save
			// happens only when the value is an exact multiple of the interval in ticks.
			if (ConfigManager.isPersistData() && server.method_3780() % (ConfigManager.getAutoSaveIntervalMinutes() * 60 * 20) == 0) { // 20 Ticks pro Sekunde
				// Example: an interval of 5 gives 5 * 60 * 20 = 6000, so a save happens on values
				// 6000, 12000 and so on.
				DataManager.saveAllData(playerDataMap);
				LOGGER.info("Auto-Save durchgeführt");
			}
		});
		
		// Spieler-Respawn Event
		ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
			// The respawned player is a separate object from oldPlayer. Max health (filled up), the
			// ability effects and the client view are applied to it again here.
			updatePlayerHealth(newPlayer);
			// This runs after updatePlayerHealth, so the fill reads the maximum that call has just
			// set from the stored hearts.
			newPlayer.method_6033(newPlayer.method_6063());
			applyAbilities(newPlayer);
			syncPlayerData(newPlayer);
		});
		
		// Death Event
		ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
			// After the death, so a totem that saves the player counts nothing; this hook only
			// updates stats and hearts.
			if (entity instanceof class_3222 player) handlePlayerDeath(player, damageSource);
		});
		
		// Commands registrieren
		registerCommands();
	}
	
	// === COMMAND SYSTEM ===
	
	private void registerCommands() {
		// The leaderboard flag is checked each time this callback runs. If the leaderboard is
		// disabled at that moment, /leaderboard is not registered at all.
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
			// /hearts - Zeigt deine Herzen
			registerHeartsCommand(dispatcher);
			
			// /abilities - Zeigt deine Fähigkeiten
			registerAbilitiesCommand(dispatcher);
			
			// /stats - Zeigt detaillierte Stats
			registerStatsCommand(dispatcher);
			
			// /soulbound reset - Admin: Resettet Spieler
			registerResetCommand(dispatcher);
			
			// /leaderboard - Zeigt Top Spieler
			if (ConfigManager.isEnableLeaderboard()) registerLeaderboardCommand(dispatcher);
		});
	}
	
	/**
	 * The amount bounds are read once, at registration, so setHearts never sees a value outside
	 * min..max as it stood then. /hearts set needs source.method_9259(2).
	 */
	private void registerHeartsCommand(CommandDispatcher<class_2168> dispatcher) {
		// The range is the configured minHearts..maxHearts.
		dispatcher.register(class_2170.method_9247("hearts")
			.executes(this::showHearts)
			.then(class_2170.method_9247("set")
				.requires(source -> source.method_9259(2))
				.then(class_2170.method_9244("player", class_2186.method_9305())
					.then(class_2170.method_9244("amount", IntegerArgumentType.integer(ConfigManager.getMinHearts(), ConfigManager.getMaxHearts()))
						.executes(this::setHearts)))));
	}
	
	/**
	 * Lists the caller's own abilities, with no argument and no permission check.
	 */
	private void registerAbilitiesCommand(CommandDispatcher<class_2168> dispatcher) {
		dispatcher.register(class_2170.method_9247("abilities")
			.executes(this::showAbilities));
	}
	
	/**
	 * Has no requires clause. Any source may view any player's stats, but only a player source
	 * gets output.
	 */
	private void registerStatsCommand(CommandDispatcher<class_2168> dispatcher) {
		dispatcher.register(class_2170.method_9247("stats")
			.executes(this::showStats)
			.then(class_2170.method_9244("player", class_2186.method_9305())
				.executes(this::showStatsOther)));
	}
	
	/**
	 * Reset is only reachable through the method_9259(2) check, under the /soulbound root.
	 */
	private void registerResetCommand(CommandDispatcher<class_2168> dispatcher) {
		dispatcher.register(class_2170.method_9247("soulbound")
			.then(class_2170.method_9247("reset")
				.requires(source -> source.method_9259(2))
				.then(class_2170.method_9244("player", class_2186.method_9305())
					.executes(this::resetPlayer))));
	}
	
	private void registerLeaderboardCommand(CommandDispatcher<class_2168> dispatcher) {
		dispatcher.register(class_2170.method_9247("leaderboard")
			.executes(this::showLeaderboard));
	}
	
	// === COMMAND IMPLEMENTATIONS ===
	
	private int showHearts(CommandContext<class_2168> context) {
		// method_44023 gives null for a non-player source. Then the command returns 0 and prints
		// nothing.
		class_3222 player = context.getSource().method_44023();
		if (player == null) return 0;
		
		PlayerData data = getPlayerData(player.method_5667());
		player.method_7353(class_2561.method_43470("§d═══════════════════════════════"), false);
		player.method_7353(class_2561.method_43470("§c❤ Deine Herzen: §f" + data.hearts), false);
		player.method_7353(class_2561.method_43470("§7Kills: §a" + data.kills), false);
		player.method_7353(class_2561.method_43470("§7Tode: §c" + data.deaths), false);
		// Shows two decimals. getKD gives the raw kill count when deaths is 0.
		player.method_7353(class_2561.method_43470("§7K/D Ratio: §e" + String.format("%.2f", data.getKD())), false);
		player.method_7353(class_2561.method_43470("§d═══════════════════════════════"), false);
		
		return 1;
	}
	
	/**
	 * The player argument is resolved first. A failure there, or anywhere later in the try,
	 * produces the generic error and a result of 0.
	 */
	private int setHearts(CommandContext<class_2168> context) {
		try {
			class_3222 target = class_2186.method_9315(context, "player");
			int amount = IntegerArgumentType.getInteger(context, "amount");
			
			PlayerData data = getPlayerData(target.method_5667());
			// No clamp is needed here, because the argument type already limits amount to the
			// configured range.
			data.hearts = amount;
			// Lowers current health only if it now exceeds the new maximum. Raising hearts does
			// not heal the target.
			updatePlayerHealth(target);
			syncPlayerData(target);
			
			context.getSource().method_45068(
				class_2561.method_43470("§aHerzen von " + target.method_5477().getString() + " auf " + amount + " gesetzt!")
			);
			target.method_7353(
				class_2561.method_43470("§aDeine Herzen wurden auf " + amount + " gesetzt!"),
				false
			);
			
			return 1;
		} catch (Exception e) {
			context.getSource().method_9213(class_2561.method_43470("§cFehler beim Setzen der Herzen!"));
			return 0;
		}
	}
	
	private int showAbilities(CommandContext<class_2168> context) {
		class_3222 player = context.getSource().method_44023();
		if (player == null) return 0;
		
		PlayerData data = getPlayerData(player.method_5667());
		
		player.method_7353(class_2561.method_43470("§d═══════════════════════════════"), false);
		player.method_7353(class_2561.method_43470("§5✨ Deine Seelenfähigkeiten ✨"), false);
		player.method_7353(class_2561.method_43470(""), false);
		
		// The list is empty both for fresh players and after a reset.
		if (data.abilities.isEmpty()) {
			player.method_7353(class_2561.method_43470("§7Noch keine Fähigkeiten erhalten!"), false);
			player.method_7353(class_2561.method_43470("§7Töte Spieler um Fähigkeiten zu erhalten!"), false);
		} else {
			// Groups duplicate ability objects by name. Example: Speed I, Speed I, Luck prints
			// "Speed I (x2)" and "Luck", with a total of 3. The line order follows HashMap
			// iteration, so it is not fixed.
			Map<String, Integer> abilityCounts = new HashMap<>();
			for (SoulAbility ability : data.abilities) {
				abilityCounts.put(ability.getName(), abilityCounts.getOrDefault(ability.getName(), 0) + 1);
			}
			
			for (Map.Entry<String, Integer> entry : abilityCounts.entrySet()) {
				String level = entry.getValue() > 1 ? " §8(x" + entry.getValue() + ")" : "";
				player.method_7353(class_2561.method_43470("§b• " + entry.getKey() + level), false);
			}
			
			player.method_7353(class_2561.method_43470(""), false);
			// Counts every stored ability, duplicates included, matching the count that
			// syncPlayerData sends.
			player.method_7353(class_2561.method_43470("§7Gesamt: §e" + data.abilities.size() + " §7Fähigkeiten"), false);
		}
		
		player.method_7353(class_2561.method_43470("§d═══════════════════════════════"), false);
		
		return 1;
	}
	
	private int showStats(CommandContext<class_2168> context) {
		class_3222 player = context.getSource().method_44023();
		if (player == null) return 0;
		
		PlayerData data = getPlayerData(player.method_5667());
		displayStats(player, player.method_5477().getString(), data);
		
		return 1;
	}
	
	/**
	 * The target is resolved before the sender check. A console call with a valid player returns 0
	 * silently, while a bad target reports "not found".
	 */
	private int showStatsOther(CommandContext<class_2168> context) {
		try {
			class_3222 target = class_2186.method_9315(context, "player");
			class_3222 sender = context.getSource().method_44023();
			if (sender == null) return 0;
			
			PlayerData data = getPlayerData(target.method_5667());
			displayStats(sender, target.method_5477().getString(), data);
			
			return 1;
		} catch (Exception e) {
			context.getSource().method_9213(class_2561.method_43470("§cSpieler nicht gefunden!"));
			return 0;
		}
	}
	
	/**
	 * Shared by /stats and /stats <player>. The viewer receives the lines, and playerName only
	 * labels them.
	 */
	private void displayStats(class_3222 viewer, String playerName, PlayerData data) {
		viewer.method_7353(class_2561.method_43470("§d═══════════════════════════════"), false);
		viewer.method_7353(class_2561.method_43470("§5⚔ Stats von " + playerName + " ⚔"), false);
		viewer.method_7353(class_2561.method_43470(""), false);
		viewer.method_7353(class_2561.method_43470("§c❤ Herzen: §f" + data.hearts), false);
		viewer.method_7353(class_2561.method_43470("§a⚔ Kills: §f" + data.kills), false);
		viewer.method_7353(class_2561.method_43470("§c☠ Tode: §f" + data.deaths), false);
		viewer.method_7353(class_2561.method_43470("§e📊 K/D: §f" + String.format("%.2f", data.getKD())), false);
		viewer.method_7353(class_2561.method_43470("§d✨ Fähigkeiten: §f" + data.abilities.size()), false);
		viewer.method_7353(class_2561.method_43470("§b🏆 Killstreak: §f" + data.killstreak), false);
		viewer.method_7353(class_2561.method_43470("§6🔥 Best Streak: §f" + data.bestKillstreak), false);
		viewer.method_7353(class_2561.method_43470("§d═══════════════════════════════"), false);
	}
	
	private int resetPlayer(CommandContext<class_2168> context) {
		try {
			class_3222 target = class_2186.method_9315(context, "player");
			PlayerData data = getPlayerData(target.method_5667());
			// Must run before updatePlayerHealth, which reads the hearts just reset to the
			// configured startHearts. lastKnownName is kept.
			data.reset();
			
			updatePlayerHealth(target);
			target.method_6012();
			// Sends the reset values to the client: start hearts, streak 0 and 0 abilities.
			syncPlayerData(target);
			
			context.getSource().method_45068(
				class_2561.method_43470("§aSpieler " + target.method_5477().getString() + " wurde zurückgesetzt!")
			);
			target.method_7353(class_2561.method_43470("§cDeine Daten wurden zurückgesetzt!"), false);
			
			return 1;
		} catch (Exception e) {
			context.getSource().method_9213(class_2561.method_43470("§cFehler beim Reset!"));
			return 0;
		}
	}
	
	private int showLeaderboard(CommandContext<class_2168> context) {
		class_3222 player = context.getSource().method_44023();
		if (player == null) return 0;
		
		// Sorts a copy of the entries by hearts, highest first. Every map entry takes part,
		// including offline players and entries created only by lookups. Equal hearts keep the
		// map's iteration order.
		List<Map.Entry<UUID, PlayerData>> sortedByHearts = new ArrayList<>(playerDataMap.entrySet());
		sortedByHearts.sort((a, b) -> Integer.compare(b.getValue().hearts, a.getValue().hearts));
		
		player.method_7353(class_2561.method_43470("§d═══════════════════════════════"), false);
		player.method_7353(class_2561.method_43470("§5🏆 SOULBOUND LEADERBOARD 🏆"), false);
		player.method_7353(class_2561.method_43470(""), false);
		
		int rank = 1;
		for (Map.Entry<UUID, PlayerData> entry : sortedByHearts) {
			// Stops after ten rows, and prints fewer when the map is smaller.
			if (rank > 10) break;
			
			PlayerData data = entry.getValue();
			// Ranks 1 to 3 get a medal label. Later ranks get a gray number, for example "§74."
			// for rank 4.
			String rankEmoji = rank == 1 ? "First Place Medal" : rank == 2 ? "Second Place Medal" : 
							   rank == 3 ? "Third Place Medal" : "§7" + rank + ".";
			
			// Shows "Unknown" for any entry whose player has not joined through
			// initializePlayerOnJoin since the entry was created.
			player.method_7353(class_2561.method_43470(rankEmoji + " §f" + data.lastKnownName + 
				" §8- §c" + data.hearts + "❤ §8| §a" + data.kills + " Kills"), false);
			rank++;
		}
		
		player.method_7353(class_2561.method_43470("§d═══════════════════════════════"), false);
		
		return 1;
	}

	// Join-Event für Willkommensnachricht
	public static void initializePlayerOnJoin(class_3222 player) {
		// Stores the current name for the leaderboard, then applies max health (without filling
		// it), re-applies abilities and syncs before printing the welcome.
		UUID uuid = player.method_5667();
		PlayerData data = getPlayerData(uuid);
		
		// Aktualisiere Namen
		data.lastKnownName = player.method_5477().getString();
		
		updatePlayerHealth(player);
		applyAbilities(player);
		syncPlayerData(player);
		
		// Willkommensnachricht
		player.method_7353(class_2561.method_43470("§d═══════════════════════════════"), false);
		player.method_7353(class_2561.method_43470("§5⚔ Willkommen auf Soulbound SMP! ⚔"), false);
		player.method_7353(class_2561.method_43470("§7Du hast §c" + data.hearts + " Herzen"), false);
		player.method_7353(class_2561.method_43470("§7Fähigkeiten: §d" + data.abilities.size()), false);
		player.method_7353(class_2561.method_43470("§7Kills: §a" + data.kills + " §8| §7Tode: §c" + data.deaths), false);
		player.method_7353(class_2561.method_43470(""), false);
		player.method_7353(class_2561.method_43470("§e/hearts §8- §7Zeige deine Herzen"), false);
		player.method_7353(class_2561.method_43470("§e/abilities §8- §7Liste Fähigkeiten"), false);
		player.method_7353(class_2561.method_43470("§e/stats §8- §7Detaillierte Stats"), false);
		player.method_7353(class_2561.method_43470("§e/leaderboard §8- §7Top 10 Spieler"), false);
		player.method_7353(class_2561.method_43470("§d═══════════════════════════════"), false);
	}

	private static PlayerData getPlayerData(UUID uuid) {
		// Never returns null. An unknown UUID gets fresh defaults (startHearts, no abilities),
		// even from read-only commands like /hearts.
		return playerDataMap.computeIfAbsent(uuid, k -> new PlayerData());
	}

	/**
	 * Every player death lands here, so deaths rises and the streak resets even for cooldown kills
	 * and for deaths that cost no hearts.
	 */
	private void handlePlayerDeath(class_3222 victim, class_1282 source) {
		UUID victimUUID = victim.method_5667();
		PlayerData victimData = getPlayerData(victimUUID);
		
		// Tode-Counter erhöhen
		victimData.deaths++;
		victimData.killstreak = 0; // Killstreak zurücksetzen
		
		// A self-kill fails the killer != victim test and is treated as an environmental death.
		if (source.method_5529() instanceof class_3222 killer && killer != victim) {
			handlePvPDeath(victim, killer);
		} else {
			// Umwelttod - Herzverlust für Selbstverschulden
			handleEnvironmentalDeath(victim, source);
		}
	}

	/**
	 * The victim is always charged. The killer is credited only when no counted kill of this
	 * victim lies within the cooldown window.
	 */
	private void handlePvPDeath(class_3222 victim, class_3222 killer) {
		UUID victimUUID = victim.method_5667();
		UUID killerUUID = killer.method_5667();
		PlayerData victimData = getPlayerData(victimUUID);
		PlayerData killerData = getPlayerData(killerUUID);

		// Uses wall-clock time, so the cooldown keeps running while either player is offline.
		long currentTime = System.currentTimeMillis();

		// Prüfe Cooldown
		Map<UUID, Long> killerKills = lastKillTimes.computeIfAbsent(killerUUID, k -> new HashMap<>());
		// The first kill of a given victim skips the check entirely.
		if (killerKills.containsKey(victimUUID)) {
			long timeSinceLastKill = currentTime - killerKills.get(victimUUID);
			// Example (60 s cooldown): counted kill at t=0, repeat at t=45000 ms gives "Warte 15 Sekunden".
			// Integer division truncates, so 15999 ms left also shows 15.
			long cooldown = ConfigManager.getKillCooldownSeconds() * 1000;
			if (timeSinceLastKill < cooldown) {
				killer.method_7353(class_2561.method_43470("§c⚠ Kill-Farming erkannt! Warte " +
					(cooldown - timeSinceLastKill) / 1000 + " Sekunden!"), false);
				// A repeat kill inside the window still costs the victim hearts. The killer gains
				// no heart, kill, streak or ability. The stored time is not refreshed, so the
				// window runs from the last counted kill.
				victimData.hearts = Math.max(ConfigManager.getMinHearts(), victimData.hearts - ConfigManager.getHeartsLostOnPvPDeath());
				victim.method_7353(class_2561.method_43470("§c❤ Du hast " + ConfigManager.getHeartsLostOnPvPDeath() + " Herz verloren! Verbleibend: " + victimData.hearts), false);
				// Only the victim is synced. Nothing about the killer changed on this path.
				syncPlayerData(victim);
				return;
			}
		}

		// Update Kill-Zeit
		killerKills.put(victimUUID, currentTime);

		// Herz-System anpassen
		victimData.hearts = Math.max(ConfigManager.getMinHearts(), victimData.hearts - ConfigManager.getHeartsLostOnPvPDeath());
		// Capped at maxHearts. Example with max 20 and 1 heart per kill: a killer at 20 stays at
		// 20, but kills and streak still rise.
		killerData.hearts = Math.min(ConfigManager.getMaxHearts(), killerData.hearts + ConfigManager.getHeartsPerKill());
		killerData.kills++;
		killerData.killstreak++;

		// Update bester Killstreak
		if (killerData.killstreak > killerData.bestKillstreak) {
			killerData.bestKillstreak = killerData.killstreak;
		}

		// Neue Fähigkeit für Killer
		SoulAbility newAbility = ConfigManager.isEnableAbilities() ? getRandomAbility() : null;
		if (newAbility != null) {
			killerData.abilities.add(newAbility);
			// Takes effect on the killer at once. It is also replayed from the list on respawn and
			// on join.
			newAbility.apply(killer);
		}

		// Nachrichten an die Spieler
		victim.method_7353(class_2561.method_43470("§c❤ Du hast " + ConfigManager.getHeartsLostOnPvPDeath() + " Herz verloren! Verbleibend: " + victimData.hearts), false);
		killer.method_7353(class_2561.method_43470("§a❤ +" + ConfigManager.getHeartsPerKill() + " Herz! Jetzt: " + killerData.hearts), false);
		if (newAbility != null) killer.method_7353(class_2561.method_43470("§d✨ Neue Seelenfähigkeit: " + newAbility.getName()), false);

		// The streak message appears from the second consecutive kill.
		if (ConfigManager.isEnableKillstreaks() && killerData.killstreak > 1) {
			killer.method_7353(class_2561.method_43470("§6🔥 Killstreak: " + killerData.killstreak), false);
		}

		// Logging
		LOGGER.info("{} hat {} getötet. Killer: {} Herzen, Opfer: {} Herzen",
			killer.method_5477().getString(), victim.method_5477().getString(),
			killerData.hearts, victimData.hearts);
		
		// Only the killer's max health is updated now. The dead victim gets the new value from the
		// AFTER_RESPAWN hook.
		updatePlayerHealth(killer);
		syncPlayerData(killer);
		syncPlayerData(victim);
	}

	/**
	 * Counts the death in handlePlayerDeath whatever the cause. Hearts are taken only for the
	 * matched causes below.
	 */
	private void handleEnvironmentalDeath(class_3222 victim, class_1282 source) {
		UUID victimUUID = victim.method_5667();
		PlayerData data = getPlayerData(victimUUID);

		// Selbstverschulden (Lava, Void, Explosion, Creeper)
		String deathType = source.method_5525();
		// Plain, case-sensitive substring tests on the text from method_5525. The creeper case
		// instead checks the text of the method_5526 entity's type, when that entity is present.
		if (deathType.contains("lava") || deathType.contains("outOfWorld") ||
			deathType.contains("explosion") || (source.method_5526() != null &&
			source.method_5526().method_5864().toString().contains("creeper"))) {

			// Example (defaults): 5 hearts becomes 3, and 2 becomes 1. At 1 it stays at 1.
			data.hearts = Math.max(ConfigManager.getMinHearts(), data.hearts - ConfigManager.getHeartsLostOnEnvironmentalDeath());
			// Max health is not changed here. The respawn hook applies the reduced hearts.
			victim.method_7353(class_2561.method_43470("§c💀 Tod durch Umwelt! -" + ConfigManager.getHeartsLostOnEnvironmentalDeath() + " Herzen! Verbleibend: " + data.hearts), false);

			LOGGER.info("{} starb durch Umwelt. Verbleibende Herzen: {}",
				victim.method_5477().getString(), data.hearts);
			
			syncPlayerData(victim);
		}
	}

	/**
	 * Static so that the respawn and join paths, which have no instance, can call it alongside the
	 * command handlers.
	 */
	private static void updatePlayerHealth(class_3222 player) {
		UUID uuid = player.method_5667();
		PlayerData data = getPlayerData(uuid);
		// One heart is two health points. Example: 10 hearts gives 20.0, 20 hearts gives 40.0. The
		// current health is kept, and only cut down to a lower maximum.
		double maxHealth = data.hearts * 2.0;
		
		// The maximum is set before the clamp on the next line, so the clamp compares against the
		// new value.
		player.method_5996(class_5134.field_23716).method_6192(maxHealth);
		player.method_6033(Math.min(player.method_6032(), (float) maxHealth));
	}

	/**
	 * The lookup runs before the config check, so even with abilities disabled, an entry is
	 * created for an unknown player.
	 */
	private static void applyAbilities(class_3222 player) {
		UUID uuid = player.method_5667();
		PlayerData data = getPlayerData(uuid);

		// Wende alle Fähigkeiten an
		if (!ConfigManager.isEnableAbilities()) return;
		// Replays in list order. Duplicates apply the same effect again.
		for (SoulAbility ability : data.abilities) {
			ability.apply(player);
		}
	}

	/**
	 * Picks one of twelve entries with equal chance, 1 in 12 each. Every effect uses
	 * Integer.MAX_VALUE duration. Entries named "II" use amplifier 1, and the rest use 0.
	 */
	private SoulAbility getRandomAbility() {
		SoulAbility[] abilities = {
			new SoulAbility("Speed I", p -> p.method_6092(
				new class_1293(class_1294.field_5904, Integer.MAX_VALUE, 0, false, false))),
			new SoulAbility("Speed II", p -> p.method_6092(
				new class_1293(class_1294.field_5904, Integer.MAX_VALUE, 1, false, false))),
			new SoulAbility("Night Vision", p -> p.method_6092(
				new class_1293(class_1294.field_5925, Integer.MAX_VALUE, 0, false, false))),
			new SoulAbility("Strength I", p -> p.method_6092(
				new class_1293(class_1294.field_5910, Integer.MAX_VALUE, 0, false, false))),
			new SoulAbility("Resistance I", p -> p.method_6092(
				new class_1293(class_1294.field_5907, Integer.MAX_VALUE, 0, false, false))),
			new SoulAbility("Jump Boost I", p -> p.method_6092(
				new class_1293(class_1294.field_5913, Integer.MAX_VALUE, 0, false, false))),
			new SoulAbility("Jump Boost II", p -> p.method_6092(
				new class_1293(class_1294.field_5913, Integer.MAX_VALUE, 1, false, false))),
			new SoulAbility("Regeneration", p -> p.method_6092(
				new class_1293(class_1294.field_5924, Integer.MAX_VALUE, 0, false, false))),
			new SoulAbility("Fire Resistance", p -> p.method_6092(
				new class_1293(class_1294.field_5918, Integer.MAX_VALUE, 0, false, false))),
			new SoulAbility("Water Breathing", p -> p.method_6092(
				new class_1293(class_1294.field_5923, Integer.MAX_VALUE, 0, false, false))),
			new SoulAbility("Haste I", p -> p.method_6092(
				new class_1293(class_1294.field_5917, Integer.MAX_VALUE, 0, false, false))),
			new SoulAbility("Luck", p -> p.method_6092(
				new class_1293(class_1294.field_5926, Integer.MAX_VALUE, 0, false, false)))
		};

		// Creates a new Random on each call. The result has no fixed seed.
		Random random = new Random();
		return abilities[random.nextInt(abilities.length)];
	}

	/**
	 * Getter für Spielerdaten
	 */
	public static Map<UUID, PlayerData> getPlayerDataMap() {
		// Returns the live map itself, so callers share and can change the same state the commands
		// and events use.
		return playerDataMap;
	}

	// Spielerdaten-Klasse
	public static class PlayerData {
		/**
		 * Start hearts are read when the object is built, so later config changes affect only new
		 * entries and later resets.
		 */
		public int hearts = ConfigManager.getStartHearts();
		public int kills = 0;
		public int deaths = 0;
		public int killstreak = 0;
		public int bestKillstreak = 0;
		/**
		 * A mutable list that the PvP path adds to and reset clears. Its size is what the client
		 * receives as the ability count.
		 */
		public List<SoulAbility> abilities = new ArrayList<>();
		/**
		 * Set on join. It is the only name the leaderboard shows.
		 */
		public String lastKnownName = "Unknown"; // Für Leaderboard

		/**
		 * Example: 6 kills and 4 deaths give 1.5. 5 kills and 0 deaths give 5.0, because a zero
		 * divisor falls back to the kill count.
		 */
		public double getKD() {
			return deaths == 0 ? kills : (double) kills / deaths;
		}

		/**
		 * Clears the ability list in place, so the stored abilities are gone from the same list
		 * object.
		 */
		public void reset() {
			hearts = ConfigManager.getStartHearts();
			kills = 0;
			deaths = 0;
			killstreak = 0;
			bestKillstreak = 0;
			abilities.clear();
		}
	}

	// Soulbound Fähigkeit
	public static class SoulAbility {
		private final String name;
		private final AbilityEffect effect;

		/**
		 * Pairs a display name with the effect that apply runs. getName is what /abilities groups
		 * by.
		 */
		public SoulAbility(String name, AbilityEffect effect) {
			this.name = name;
			this.effect = effect;
		}

		public String getName() {
			return name;
		}

		/**
		 * Delegates to the stored effect with no guard of its own.
		 */
		public void apply(class_3222 player) {
			effect.apply(player);
		}
	}

	// Funktionales Interface für Fähigkeiten-Effekte
	@FunctionalInterface
	public interface AbilityEffect {
		/**
		 * Implemented by the lambdas in getRandomAbility. Each one adds a status effect to the
		 * given player.
		 */
		void apply(class_3222 player);
	}

	/**
	 * Synchronisiert die Spielerdaten mit dem Client
	 */
	private static void syncPlayerData(class_3222 player) {
		// Sends only three numbers: hearts, current killstreak and ability count. Kills, deaths
		// and names stay server-side.
		PlayerData data = getPlayerData(player.method_5667());
		NetworkHandler.PlayerDataPayload payload = new NetworkHandler.PlayerDataPayload(
			data.hearts,
			data.killstreak,
			data.abilities.size()
		);
		
		// Called after each change a player should see, including the victim after a cooldown kill
		// and the target after set or reset.
		ServerPlayNetworking.send(player, payload);
	}
}
