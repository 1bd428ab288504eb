/*
 * Boots with a config.json that starts players at 5 hearts, gives 2 hearts per kill and turns the
 * leaderboard and abilities off, then checks that each setting takes effect.
 */
package me.reduz.soulbound;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.class_5134;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigTest extends HostTest {
    @BeforeAll
    static void start() throws Exception {
        boot("{\"startHearts\": 5, \"heartsPerKill\": 2, \"enableLeaderboard\": false, \"enableAbilities\": false}");
    }

    @Test
    void configFileChangesTheRulesAndMissingKeysKeepTheirDefaults() {
        run("join Xan", "join Yul", "kill Xan Yul", "Yul /leaderboard");
        // heartsLostOnPvPDeath is not in the file, so the victim loses the default 1.
        assertEquals(List.of(4, 7, 0), List.of(data("Xan").hearts, data("Yul").hearts, data("Yul").abilities.size()));
        // Yul has 5 + 2 = 7 hearts; with the leaderboard off its command is never registered and
        // fails as unknown.
        said("[Yul] §a❤ +2 Herz! Jetzt: 7", "[Yul] Unknown or incomplete command: leaderboard");
        run("join Zed");
        // A new player starts at the configured 5 hearts, two health points each, so 10.0.
        assertEquals(10.0, host.player("Zed").method_5996(class_5134.field_23716).getValue());
    }
}
