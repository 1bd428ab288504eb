/*
 * Holds the mod's settings in static fields that start at built-in defaults and can be overridden
 * from config/soulbound/config.json, a path resolved against the working directory. The static
 * initializer creates that directory the first time the class is used. loadConfig either writes
 * the current values as a new file when none exists, or copies each recognised key over its field.
 * saveConfig writes the fields back out. The getters return whatever the last load left in place,
 * so callers see the defaults until loadConfig has run.
 */
package me.reduz.soulbound;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Verwaltet die Konfiguration des Mods
 */
public class ConfigManager {
    /**
     * The path is relative, so the file lands under the process's working directory; the static
     * block below creates the parent folders.
     */
    private static final Path CONFIG_FILE = Paths.get("config", "soulbound", "config.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    
    // Default-Werte
    private static int startHearts = 10;
    private static int minHearts = 1;
    private static int maxHearts = 20;
    private static int heartsPerKill = 1;
    private static int heartsLostOnPvPDeath = 1;
    private static int heartsLostOnEnvironmentalDeath = 2;
    /**
     * This is the only setting stored as a long, and it is read back with getAsLong.
     */
    private static long killCooldownSeconds = 60;
    private static boolean enableAbilities = true;
    private static boolean enableKillstreaks = true;
    private static boolean enableLeaderboard = true;
    private static boolean persistData = true;
    private static int autoSaveIntervalMinutes = 5;

    static {
        try {
            // createDirectories does nothing when the folders already exist. A failure here is
            // only logged, and later writes of the file then fail with their own logged
            // IOException.
            Files.createDirectories(CONFIG_FILE.getParent());
        } catch (IOException e) {
            Soulbound.LOGGER.error("Konnte Config-Verzeichnis nicht erstellen!", e);
        }
    }

    public static void loadConfig() {
        // On the first run the defaults are written to disk and the method returns without
        // reading, so every field keeps its initialiser value.
        if (!Files.exists(CONFIG_FILE)) {
            saveConfig(); // Erstelle Standard-Config
            Soulbound.LOGGER.info("Standard-Config erstellt");
            return;
        }

        // An IOException is logged and not rethrown, so startup continues with whatever values the
        // fields hold at that point.
        try (Reader reader = Files.newBufferedReader(CONFIG_FILE)) {
            JsonObject config = GSON.fromJson(reader, JsonObject.class);
            if (config == null) config = new JsonObject(); // An empty file keeps every value.
            
            // Each key is copied only when it is present. For example, a file holding only
            // {"maxHearts": 30} sets maxHearts to 30 and leaves the other eleven settings
            // unchanged.
            if (config.has("startHearts")) startHearts = config.get("startHearts").getAsInt();
            if (config.has("minHearts")) minHearts = config.get("minHearts").getAsInt();
            if (config.has("maxHearts")) maxHearts = config.get("maxHearts").getAsInt();
            if (config.has("heartsPerKill")) heartsPerKill = config.get("heartsPerKill").getAsInt();
            if (config.has("heartsLostOnPvPDeath")) heartsLostOnPvPDeath = config.get("heartsLostOnPvPDeath").getAsInt();
            if (config.has("heartsLostOnEnvironmentalDeath")) heartsLostOnEnvironmentalDeath = config.get("heartsLostOnEnvironmentalDeath").getAsInt();
            if (config.has("killCooldownSeconds")) killCooldownSeconds = config.get("killCooldownSeconds").getAsLong();
            if (config.has("enableAbilities")) enableAbilities = config.get("enableAbilities").getAsBoolean();
            if (config.has("enableKillstreaks")) enableKillstreaks = config.get("enableKillstreaks").getAsBoolean();
            if (config.has("enableLeaderboard")) enableLeaderboard = config.get("enableLeaderboard").getAsBoolean();
            if (config.has("persistData")) persistData = config.get("persistData").getAsBoolean();
            if (config.has("autoSaveIntervalMinutes")) autoSaveIntervalMinutes = config.get("autoSaveIntervalMinutes").getAsInt();
            
            Soulbound.LOGGER.info("Config geladen");
            
        } catch (IOException e) {
            Soulbound.LOGGER.error("Fehler beim Laden der Config!", e);
        }
    }

    public static void saveConfig() {
        try {
            // The whole file is rebuilt from the fields each time, so any key added by hand that
            // is not listed here is dropped on the next save.
            JsonObject config = new JsonObject();
            
            config.addProperty("startHearts", startHearts);
            config.addProperty("minHearts", minHearts);
            config.addProperty("maxHearts", maxHearts);
            config.addProperty("heartsPerKill", heartsPerKill);
            config.addProperty("heartsLostOnPvPDeath", heartsLostOnPvPDeath);
            config.addProperty("heartsLostOnEnvironmentalDeath", heartsLostOnEnvironmentalDeath);
            config.addProperty("killCooldownSeconds", killCooldownSeconds);
            config.addProperty("enableAbilities", enableAbilities);
            config.addProperty("enableKillstreaks", enableKillstreaks);
            config.addProperty("enableLeaderboard", enableLeaderboard);
            config.addProperty("persistData", persistData);
            config.addProperty("autoSaveIntervalMinutes", autoSaveIntervalMinutes);
            
            // Kommentare
            config.addProperty("_comment", "Soulbound SMP Configuration File");
            // These note keys are fixed text for human readers; loadConfig never looks them up,
            // and the stated default of 10 does not track the saved value.
            config.addProperty("_info_startHearts", "Starting hearts for new players (default: 10)");
            config.addProperty("_info_killCooldown", "Seconds between kills from same player (anti-farming)");
            
            // newBufferedWriter truncates an existing file by default, so the old contents are
            // replaced rather than appended to.
            try (Writer writer = Files.newBufferedWriter(CONFIG_FILE)) {
                GSON.toJson(config, writer);
            }
            
            Soulbound.LOGGER.info("Config gespeichert");
            
        } catch (IOException e) {
            Soulbound.LOGGER.error("Fehler beim Speichern der Config!", e);
        }
    }

    // Getters
    public static int getStartHearts() { return startHearts; }
    /**
     * The getters return the live static values, so a later loadConfig call changes what they
     * return.
     */
    public static int getMinHearts() { return minHearts; }
    public static int getMaxHearts() { return maxHearts; }
    public static int getHeartsPerKill() { return heartsPerKill; }
    public static int getHeartsLostOnPvPDeath() { return heartsLostOnPvPDeath; }
    public static int getHeartsLostOnEnvironmentalDeath() { return heartsLostOnEnvironmentalDeath; }
    public static long getKillCooldownSeconds() { return killCooldownSeconds; }
    public static boolean isEnableAbilities() { return enableAbilities; }
    public static boolean isEnableKillstreaks() { return enableKillstreaks; }
    public static boolean isEnableLeaderboard() { return enableLeaderboard; }
    public static boolean isPersistData() { return persistData; }
    public static int getAutoSaveIntervalMinutes() { return autoSaveIntervalMinutes; }
}
