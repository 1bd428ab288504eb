/*
 * Drives the server side of the mod through host lines such as join, kill, die, tick and slash
 * commands, then checks player data, max health, effects, chat lines and the saved file. A line
 * "kill A B" has B kill A, and "die A cause" kills A with no killer. All tests share one booted
 * server. Player data and the data file are cleared before each test, so players start at 10
 * hearts unless a test sets them first.
 */
package me.reduz.soulbound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import me.reduz.soulbound.network.NetworkHandler;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

class ServerJobsTest extends HostTest {
    @BeforeAll
    static void start() throws Exception {
        boot(null);
    }

    /**
     * Reads the max-health attribute; at two health points per heart, 12 hearts read 24.0.
     */
    static double maxHealth(String name) {
        return host.player(name).method_5996(class_5134.field_23716).getValue();
    }

    @Test
    void bootRegistersTheCommandsAndTheSyncPayload() {
        List<String> commands = host.getDispatcher().getRoot().getArguments().stream()
            .map(node -> ((LiteralArgumentBuilder<?>) node).getLiteral()).collect(Collectors.toList());
        // Names come out in registration order from the root's children.
        assertEquals(List.of("hearts", "abilities", "stats", "soulbound", "leaderboard"), commands);
        // The lookup throws when the sync payload type is not registered, so getting past it is
        // the check.
        PayloadTypeRegistry.playS2C().codec(NetworkHandler.PlayerDataPayload.ID);
    }

    @Test
    void joinSetsHealthFromHeartsAndWelcomes() {
        // Hearts stored before joining must be used by join: 12 hearts give 24.0 max health, while
        // current health stays at 20.
        data("Jin").hearts = 12;
        run("join Jin");
        assertEquals("Jin", data("Jin").lastKnownName);
        assertEquals(24.0, maxHealth("Jin"));
        assertEquals(20f, host.player("Jin").method_6032());
        said("[Jin] §7Du hast §c12 Herzen", "[Jin] §7Fähigkeiten: §d0", "[Jin] §7Kills: §a0 §8| §7Tode: §c0",
            "[Jin] §e/hearts §8- §7Zeige deine Herzen", "[Jin] §e/leaderboard §8- §7Top 10 Spieler");
    }

    @Test
    void countedKillMovesAHeartAndGrantsAnAbility() {
        run("join Ana", "join Ben", "kill Ana Ben");
        Soulbound.PlayerData ben = data("Ben");
        // Ben kills Ana: Ben goes from 10 to 11 hearts with one kill, a streak and best of 1 and
        // one ability, and Ana drops to 9 with one death and a reset streak.
        assertEquals(List.of(11, 1, 1, 1, 1), List.of(ben.hearts, ben.kills, ben.killstreak, ben.bestKillstreak, ben.abilities.size()));
        assertEquals(List.of(9, 1, 0), List.of(data("Ana").hearts, data("Ana").deaths, data("Ana").killstreak));
        said("[Ana] §c❤ Du hast 1 Herz verloren! Verbleibend: 9", "[Ben] §a❤ +1 Herz! Jetzt: 11",
            "[Ben] §d✨ Neue Seelenfähigkeit: " + ben.abilities.get(0).getName());
        assertEquals(List.of(22.0, 1), List.of(maxHealth("Ben"), host.player("Ben").effects.size()));
        // A first kill prints no Killstreak line; the line appears once the streak reaches 2.
        assertFalse(Host.log().stream().anyMatch(line -> line.contains("Killstreak")));
        run("join Cid", "kill Cid Ben");
        said("[Ben] §6🔥 Killstreak: 2");
        assertEquals(2, ben.bestKillstreak);
        // A self-kill adds neither a kill nor an ability, so both stay at 2.
        run("kill Ben Ben");
        assertEquals(List.of(2, 2), List.of(ben.kills, ben.abilities.size()));
    }

    @Test
    void repeatKillWithinTheCooldownOnlyCostsTheVictim() {
        run("join Dan", "join Eve", "kill Dan Eve", "kill Dan Eve");
        // The second kill of the same victim falls inside the cooldown; 59 or 60 is accepted
        // because the seconds left depend on the time between the kills.
        assertTrue(Host.log().stream().anyMatch(line -> line.matches("\\[Eve] §c⚠ Kill-Farming erkannt! Warte (59|60) Sekunden!")));
        assertEquals(List.of(11, 1, 1), List.of(data("Eve").hearts, data("Eve").kills, data("Eve").abilities.size()));
        // Dan still pays for both deaths (10 − 2 = 8 hearts, 2 deaths), while Eve keeps what the
        // first kill gave.
        assertEquals(List.of(8, 2), List.of(data("Dan").hearts, data("Dan").deaths));
    }

    @Test
    void heartsStayBetweenOneAndTwenty() {
        data("Fay").hearts = 1;
        data("Gus").hearts = 20;
        // Fay at 1 cannot drop lower and Gus at 20 cannot rise higher, even on a counted kill.
        run("join Fay", "join Gus", "kill Fay Gus");
        assertEquals(1, data("Fay").hearts);
        assertEquals(20, data("Gus").hearts);
        data("Fay").hearts = 2;
        // Lava costs 2 hearts, so from 2 Fay is clamped at 1 instead of 0.
        run("die Fay lava");
        assertEquals(1, data("Fay").hearts);
    }

    @Test
    void onlyLavaVoidExplosionsAndCreepersCostHeartsWithoutAKiller() {
        run("join Hal", "totem Hal", "die Hal lava");
        // The totem saves Hal, so neither hearts nor deaths change.
        assertEquals(List.of(10, 0), List.of(data("Hal").hearts, data("Hal").deaths));
        // Four environment deaths at 2 hearts each take Hal from 10 to 2; the first of them prints
        // the checked line.
        run("die Hal lava", "die Hal outOfWorld", "die Hal explosion.player", "die Hal mob creeper");
        said("[Hal] §c💀 Tod durch Umwelt! -2 Herzen! Verbleibend: 8");
        assertEquals(2, data("Hal").hearts);
        run("die Hal fall", "die Hal mob zombie");
        // Fall and zombie deaths cost no hearts but still count: 4 + 2 = 6 deaths.
        assertEquals(List.of(2, 6), List.of(data("Hal").hearts, data("Hal").deaths));
    }

    @Test
    void respawnRestoresMaxHealthAndAbilities() {
        run("join Ivy", "join Jay", "kill Ivy Jay");
        // Ivy lost a heart, so 9 hearts read 18.0.
        assertEquals(18.0, maxHealth("Ivy"));
        run("die Jay fall");
        class_3222 jay = host.player("Jay");
        // Jay's fall costs nothing, so the new player gets 22.0 max health, full health and the
        // ability effect again.
        assertEquals(List.of(22.0, 22.0, 1), List.of(maxHealth("Jay"), (double) jay.method_6032(), jay.effects.size()));
    }

    @Test
    void heartsShowsAndSetIsForOperatorsWithinRange() {
        run("join Kim", "join Lee", "op Kim", "Kim /hearts");
        // Lee's health is put to 7 first, to show that setting hearts raises max health without
        // healing.
        host.player("Lee").method_6033(7);
        run("Kim /hearts set Lee 15");
        said("[Kim] §c❤ Deine Herzen: §f10", "[Kim] §7K/D Ratio: §e0.00",
            "[Kim] §aHerzen von Lee auf 15 gesetzt!", "[Lee] §aDeine Herzen wurden auf 15 gesetzt!");
        assertEquals(List.of(30.0, 7.0), List.of(maxHealth("Lee"), (double) host.player("Lee").method_6032()));
        // An unknown player gets the mod's error line, 21 and 0 fall outside the argument range
        // 1..20 before the command runs, and Lee is not an operator, so the set branch reads as
        // unknown.
        run("Kim /hearts set Nobody 5", "Kim /hearts set Lee 21", "Kim /hearts set Lee 0", "Lee /hearts set Kim 5");
        said("[Kim] §cFehler beim Setzen der Herzen!", "[Kim] Integer must not be more than 20, found 21",
            "[Kim] Integer must not be less than 1, found 0", "[Lee] Unknown or incomplete command: hearts set Kim 5");
        assertEquals(List.of(15, 10), List.of(data("Lee").hearts, data("Kim").hearts));
    }

    @Test
    void abilitiesAreListedGroupedByName() {
        run("join Max", "Max /abilities");
        said("[Max] §7Noch keine Fähigkeiten erhalten!");
        for (String name : new String[] {"Luck", "Luck", "Speed I"}) {
            data("Max").abilities.add(new Soulbound.SoulAbility(name, player -> { }));
        }
        run("Max /abilities");
        said("[Max] §b• Luck §8(x2)", "[Max] §b• Speed I", "[Max] §7Gesamt: §e3 §7Fähigkeiten");
    }

    @Test
    void statsOfSelfAndOfOthers() {
        data("Oli").kills = 3;
        data("Oli").deaths = 2;
        run("join Ned", "join Oli", "Ned /stats", "Ned /stats Oli", "Ned /stats Nobody");
        // Oli's K/D is 3 / 2 = 1.50; a name with no player gets the not-found line.
        said("[Ned] §5⚔ Stats von Ned ⚔", "[Ned] §5⚔ Stats von Oli ⚔", "[Ned] §e📊 K/D: §f1.50", "[Ned] §cSpieler nicht gefunden!");
    }

    @Test
    void resetRestoresTheDefaultsAndKeepsTheName() {
        // Pam first gains stats to lose; the reset runs from the console, with no player prefix.
        run("join Pam", "join Quin", "kill Quin Pam", "die Pam fall", "/soulbound reset Pam");
        Soulbound.PlayerData pam = data("Pam");
        assertEquals(List.of(10, 0, 0, 0, 0, 0), List.of(pam.hearts, pam.kills, pam.deaths, pam.killstreak, pam.bestKillstreak, pam.abilities.size()));
        assertEquals("Pam", pam.lastKnownName);
        assertTrue(host.player("Pam").effects.isEmpty());
        assertEquals(20.0, maxHealth("Pam"));
        said("[Server] §aSpieler Pam wurde zurückgesetzt!", "[Pam] §cDeine Daten wurden zurückgesetzt!");
    }

    @Test
    void leaderboardShowsTheTopTenByHearts() {
        for (int i = 1; i <= 12; i++) {
            Soulbound.PlayerData data = new Soulbound.PlayerData();
            data.hearts = 5 + i;
            data.lastKnownName = "P" + i;
            Soulbound.getPlayerDataMap().put(UUID.randomUUID(), data);
        }
        // With Rex's 10 hearts there are 13 players; the top ten run from P12 (17) down past P5
        // and Rex (10 each) to P4 (9), so P1 to P3 are cut and ten lines end in Kills.
        run("join Rex", "Rex /leaderboard");
        said("[Rex] First Place Medal §fP12 §8- §c17❤ §8| §a0 Kills", "[Rex] §710. §fP4 §8- §c9❤ §8| §a0 Kills");
        assertEquals(10, Host.log().stream().filter(line -> line.endsWith(" Kills")).count());
    }

    @Test
    void playerDataSurvivesARestartAndABadEntryIsSkipped() throws Exception {
        run("join Sam", "join Tom", "kill Sam Tom");
        String ability = data("Tom").abilities.get(0).getName();
        // Stopping saves Tom's kill, so the file can be edited before the next start.
        host.stop();
        JsonObject root = JsonParser.parseString(Files.readString(DATA_FILE)).getAsJsonObject();
        root.getAsJsonObject("players").add("not-a-uuid", root.getAsJsonObject("players").get(uuid("Tom").toString()));
        root.getAsJsonObject("players").add(uuid("Uma").toString(), new JsonObject());
        Files.writeString(DATA_FILE, root.toString());
        // Clearing the map first means that every entry counted afterwards was loaded from the
        // file.
        Soulbound.getPlayerDataMap().clear();
        host.start();
        assertEquals(2, Soulbound.getPlayerDataMap().size());
        run("join Tom");
        assertEquals(List.of(11, 1, ability), List.of(data("Tom").hearts, data("Tom").kills, data("Tom").abilities.get(0).getName()));
        assertEquals(List.of(22.0, 1), List.of(maxHealth("Tom"), host.player("Tom").effects.size()));
        host.stop();
        // An empty file and a file cut after 30 characters must both start with no players instead
        // of failing the start.
        for (String broken : new String[] {"", Files.readString(DATA_FILE).substring(0, 30)}) {
            Files.writeString(DATA_FILE, broken);
            Soulbound.getPlayerDataMap().clear();
            host.start();
            assertTrue(Soulbound.getPlayerDataMap().isEmpty());
        }
    }

    @Test
    void autoSaveEvery6000Ticks() {
        // Adds ticks until method_3780 sits one below a multiple of 6000, so no autosave has run
        // yet; one more tick reaches the multiple and writes the file.
        run("join Vic", "tick " + (5999 - host.getServer().method_3780() % 6000));
        assertFalse(Files.exists(DATA_FILE));
        run("tick 1");
        assertTrue(Files.exists(DATA_FILE));
    }
}
