/*
 * Checks the client side of the mod through host lines: a player-data sync lands in
 * ClientPlayerData only for the local player Steve, the HUD box is drawn with the synced values
 * and hidden under several conditions, and the H and K keys do what they should. All tests share
 * one booted host and the static client state. So a test that changes the game mode, the
 * field_1842 flag, the client's player or the HUD toggle puts it back before it ends.
 */
package me.reduz.soulbound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.reduz.soulbound.client.ClientPlayerData;
import me.reduz.soulbound.client.HudOverlay;
import net.minecraft.class_310;
import net.minecraft.class_746;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

class ClientJobsTest extends HostTest {
    @BeforeAll
    static void start() throws Exception {
        boot(null);
    }

    @Test
    void syncReachesOnlyTheLocalClient() {
        // The victim comes first and the killer second, so Steve kills Vic and ends with 11
        // hearts, a streak of 1 and 1 ability.
        run("join Vic", "join Wes", "kill Vic Steve");
        assertEquals(List.of(11, 1, 1), List.of(ClientPlayerData.hearts, ClientPlayerData.killstreak, ClientPlayerData.abilities));
        // Vic scores now; Steve's values stay as they were, so a sync meant for another player
        // does not reach ClientPlayerData.
        run("kill Wes Vic");
        assertEquals(List.of(11, 1, 1), List.of(ClientPlayerData.hearts, ClientPlayerData.killstreak, ClientPlayerData.abilities));
    }

    @Test
    void hudDrawsTheBoxWithTheSyncedValues() {
        run("/hearts set Steve 14");
        Host.log().clear();
        run("hud");
        // The box runs from x 287 to 417 (130 wide) and y 10 to 78, with the text 5 in from its
        // left and top edges; 417 is ten short of 427, the scaled width of 854 / 2.
        assertEquals(List.of("fill 287 10 417 78 80000000",
            "drawTextWithShadow \"§5§lSoulbound\" 292 15 ffffff",
            "drawTextWithShadow \"§cHearts: §f14\" 292 30 ffffff",
            "drawTextWithShadow \"§6Streak: §f0\" 292 42 ffffff",
            "drawTextWithShadow \"§dSkills: §f0\" 292 54 ffffff"), Host.log());
    }

    @Test
    void hudIsHiddenWhenToggledOffByF1WithoutPlayerAndInCreativeOrSpectator() {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        run("key H");
        assertHidden();
        // The HUD must be on again before the next conditions are checked, or each later check
        // would pass only because of the toggle.
        run("key H");
        client.field_1690.field_1842 = true;
        assertHidden();
        client.field_1690.field_1842 = false;
        for (String mode : new String[] {"creative", "spectator"}) {
            player.gameMode = mode;
            assertHidden();
        }
        player.gameMode = "survival";
        // With no player nothing may be drawn; the player is put back because the other tests use
        // the same client.
        client.field_1724 = null;
        assertHidden();
        client.field_1724 = player;
    }

    /**
     * Clears the log first so that only what one HUD render draws is checked; an empty log means
     * nothing was drawn.
     */
    private static void assertHidden() {
        Host.log().clear();
        run("hud");
        assertTrue(Host.log().isEmpty(), () -> "drawn: " + Host.log());
    }

    @Test
    void keyKListsTheAbilities() {
        run("key K");
        // Player data was cleared before the test, so Steve has no abilities and the empty-list
        // line follows the header.
        said("[Steve] §5✨ Deine Seelenfähigkeiten ✨", "[Steve] §7Noch keine Fähigkeiten erhalten!");
    }

    @Test
    void keyHTogglesTheHud() {
        // Presses come in pairs here and in the hidden-HUD test, so every test finds the HUD
        // switched on.
        run("key H");
        said("[Steve action bar] Soulbound HUD: Deaktiviert");
        assertFalse(HudOverlay.isEnabled());
        run("key H");
        said("[Steve action bar] Soulbound HUD: Aktiviert");
        assertTrue(HudOverlay.isEnabled());
    }
}
