/*
 * Saves per-player stats to config/soulbound/playerdata.json and restores them into the map
 * returned by Soulbound.getPlayerDataMap. saveAllData turns each PlayerData into a JSON object
 * keyed by its UUID string and stores abilities only by name. loadAllData reads the same layout
 * back and rebuilds each ability through createAbilityFromName, whose case labels must match the
 * saved names. The static initializer creates the shared directory the first time the class is
 * used, and both I/O methods log I/O failures rather than rethrowing them.
 */
package me.reduz.soulbound;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;

/**
 * Verwaltet die Persistenz von Spielerdaten
 */
public class DataManager {
    private static final Path DATA_DIR = Paths.get("config", "soulbound");
    private static final Path DATA_FILE = DATA_DIR.resolve("playerdata.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    static {
        try {
            // A failure is only logged; the missing directory then shows up as a logged
            // IOException when the data file is written.
            Files.createDirectories(DATA_DIR);
        } catch (IOException e) {
            Soulbound.LOGGER.error("Konnte Daten-Verzeichnis nicht erstellen!", e);
        }
    }

    /**
     * Speichert alle Spielerdaten in eine JSON-Datei
     */
    public static void saveAllData(Map<UUID, Soulbound.PlayerData> playerDataMap) {
        try {
            JsonObject root = new JsonObject();
            JsonObject playersObj = new JsonObject();

            // Every entry of the given map is written; the map is only read, never changed.
            for (Map.Entry<UUID, Soulbound.PlayerData> entry : playerDataMap.entrySet()) {
                UUID uuid = entry.getKey();
                Soulbound.PlayerData data = entry.getValue();
                
                JsonObject playerObj = new JsonObject();
                playerObj.addProperty("hearts", data.hearts);
                playerObj.addProperty("kills", data.kills);
                playerObj.addProperty("deaths", data.deaths);
                playerObj.addProperty("killstreak", data.killstreak);
                playerObj.addProperty("bestKillstreak", data.bestKillstreak);
                playerObj.addProperty("lastKnownName", data.lastKnownName);
                
                // Spezielle Fähigkeiten speichern
                JsonArray abilitiesArray = new JsonArray();
                // Only each ability's name is written, not its effect; createAbilityFromName
                // rebuilds the effect on load.
                for (Soulbound.SoulAbility ability : data.abilities) {
                    abilitiesArray.add(ability.getName());
                }
                playerObj.add("abilities", abilitiesArray);
                
                // UUID.toString gives the standard hyphenated form, which UUID.fromString parses
                // back in loadAllData.
                playersObj.add(uuid.toString(), playerObj);
            }
            
            root.add("players", playersObj);
            root.addProperty("version", 1);
            root.addProperty("lastSaved", System.currentTimeMillis());
            
            // The file is replaced in full on each save, so a player missing from the map is no
            // longer on disk afterwards.
            try (Writer writer = Files.newBufferedWriter(DATA_FILE)) {
                GSON.toJson(root, writer);
            }
            
            Soulbound.LOGGER.info("Daten von {} Spielern gespeichert", playerDataMap.size());
            
        } catch (IOException e) {
            Soulbound.LOGGER.error("Fehler beim Speichern der Daten!", e);
        }
    }

    /**
     * Lädt alle Spielerdaten aus der JSON-Datei
     */
    public static void loadAllData() {
        if (!Files.exists(DATA_FILE)) {
            Soulbound.LOGGER.info("Keine gespeicherten Daten gefunden");
            return;
        }

        try (Reader reader = Files.newBufferedReader(DATA_FILE)) {
            // An empty file makes fromJson return null, and a file with no players object leaves
            // playersObj null. The resulting NullPointerException is caught by the
            // RuntimeException branch below and logged, and the map stays unchanged.
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            JsonObject playersObj = root.getAsJsonObject("players");
            
            // Loaded players are merged into the live map: a UUID present in both takes the file's
            // values, and other in-memory entries stay.
            Map<UUID, Soulbound.PlayerData> dataMap = Soulbound.getPlayerDataMap();
            
            for (Map.Entry<String, JsonElement> entry : playersObj.entrySet()) {
                // Each player has its own try. A malformed UUID key, or a missing or wrongly typed
                // field, skips just that player with a warning, and the loop goes on with the
                // rest.
                try {
                    UUID uuid = UUID.fromString(entry.getKey());
                    JsonObject playerObj = entry.getValue().getAsJsonObject();
                    
                    // PlayerData wiederherstellen
                    Soulbound.PlayerData data = new Soulbound.PlayerData();
                    data.hearts = playerObj.get("hearts").getAsInt();
                    data.kills = playerObj.get("kills").getAsInt();
                    data.deaths = playerObj.get("deaths").getAsInt();
                    data.killstreak = playerObj.get("killstreak").getAsInt();
                    data.bestKillstreak = playerObj.get("bestKillstreak").getAsInt();
                    data.lastKnownName = playerObj.get("lastKnownName").getAsString();
                    
                    // Fähigkeiten wiederherstellen
                    JsonArray abilitiesArray = playerObj.getAsJsonArray("abilities");
                    for (JsonElement abilityElement : abilitiesArray) {
                        String abilityName = abilityElement.getAsString();
                        Soulbound.SoulAbility ability = createAbilityFromName(abilityName);
                        // A name with no matching case yields null and is skipped, so that ability
                        // is not restored.
                        if (ability != null) {
                            data.abilities.add(ability);
                        }
                    }
                    
                    // The put comes only after every field has been parsed, so a player whose
                    // entry fails halfway never enters the map.
                    dataMap.put(uuid, data);
                    
                } catch (Exception e) {
                    Soulbound.LOGGER.warn("Fehler beim Laden von Spielerdaten: " + entry.getKey(), e);
                }
            }
            
            // The count is the whole map's size, which includes entries that were already in
            // memory and not only those read from the file.
            Soulbound.LOGGER.info("Daten von {} Spielern geladen", dataMap.size());
            
        } catch (IOException | RuntimeException e) {
            Soulbound.LOGGER.error("Fehler beim Laden der Daten!", e);
        }
    }

    /**
     * Re-creates an ability from its name
     */
    private static Soulbound.SoulAbility createAbilityFromName(String name) {
        // A String switch compares with equals, so a name must match exactly, including case and
        // spacing; "speed I", for example, falls through to default.
        switch (name) {
            case "Speed I":
                // Each case passes its own label as the name, so saving and loading reproduces
                // that name unchanged.
                return new Soulbound.SoulAbility("Speed I", 
                    player -> player.method_6092(new class_1293(
                        class_1294.field_5904, Integer.MAX_VALUE, 0, false, false)));
            case "Speed II":
                return new Soulbound.SoulAbility("Speed II", 
                    player -> player.method_6092(new class_1293(
                        class_1294.field_5904, Integer.MAX_VALUE, 1, false, false)));
            case "Night Vision":
                return new Soulbound.SoulAbility("Night Vision", 
                    player -> player.method_6092(new class_1293(
                        class_1294.field_5925, Integer.MAX_VALUE, 0, false, false)));
            case "Strength I":
                return new Soulbound.SoulAbility("Strength I", 
                    player -> player.method_6092(new class_1293(
                        class_1294.field_5910, Integer.MAX_VALUE, 0, false, false)));
            case "Resistance I":
                return new Soulbound.SoulAbility("Resistance I", 
                    player -> player.method_6092(new class_1293(
                        class_1294.field_5907, Integer.MAX_VALUE, 0, false, false)));
            case "Jump Boost I":
                return new Soulbound.SoulAbility("Jump Boost I", 
                    player -> player.method_6092(new class_1293(
                        class_1294.field_5913, Integer.MAX_VALUE, 0, false, false)));
            case "Jump Boost II":
                return new Soulbound.SoulAbility("Jump Boost II", 
                    player -> player.method_6092(new class_1293(
                        class_1294.field_5913, Integer.MAX_VALUE, 1, false, false)));
            case "Regeneration":
                return new Soulbound.SoulAbility("Regeneration", 
                    player -> player.method_6092(new class_1293(
                        class_1294.field_5924, Integer.MAX_VALUE, 0, false, false)));
            case "Fire Resistance":
                return new Soulbound.SoulAbility("Fire Resistance", 
                    player -> player.method_6092(new class_1293(
                        class_1294.field_5918, Integer.MAX_VALUE, 0, false, false)));
            case "Water Breathing":
                return new Soulbound.SoulAbility("Water Breathing", 
                    player -> player.method_6092(new class_1293(
                        class_1294.field_5923, Integer.MAX_VALUE, 0, false, false)));
            case "Haste I":
                return new Soulbound.SoulAbility("Haste I", 
                    player -> player.method_6092(new class_1293(
                        class_1294.field_5917, Integer.MAX_VALUE, 0, false, false)));
            case "Luck":
                return new Soulbound.SoulAbility("Luck", 
                    player -> player.method_6092(new class_1293(
                        class_1294.field_5926, Integer.MAX_VALUE, 0, false, false)));
            default:
                return null;
        }
    }
}
