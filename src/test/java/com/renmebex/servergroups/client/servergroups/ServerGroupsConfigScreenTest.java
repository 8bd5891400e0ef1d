/*
 * Loads a hand-written config, steps and cycles each setting over two game starts, then resets it,
 * checking both the live config and the saved JSON.
 */
package com.renmebex.servergroups.client.servergroups;

import static com.renmebex.servergroups.GameHarness.SERVERS;
import static com.renmebex.servergroups.GameHarness.lastLook;
import static com.renmebex.servergroups.GameHarness.newGame;
import static com.renmebex.servergroups.GameHarness.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

// The config's rules as the config screen reaches them: clamping on load, wrapping steps, cycling and reset.
class ServerGroupsConfigScreenTest {
    @Test
    void loadClampsStepsWrapPositionCyclesAndResetRestoresDefaults() throws Exception {
        Path game = newGame(SERVERS);
        // 99 is clamped to the largest icon size, 32, and 0 to one icon per row.
        Files.writeString(game.resolve("server-groups-config.json"), "{\"miniatureIconSize\":99,\"miniatureIconsPerRow\":0,\"plusButtonPosition\":\"RIGHT_TOP\"}");
        String look = lastLook(play(game, "mods", "look"));
        assertTrue(look.contains("\"Icon size: 32\"") && look.contains("\"Icons per row: 1\"") && look.contains("\"\"+\" button: Top right\""), look);

        // A step up from 32 wraps to 8, and a step down from 1 wraps to 50. 320 108 moves the plus
        // button from top right to bottom right.
        play(game, "mods", "click 260 134", "rclick 380 134", "click 320 108");
        ServerGroupsConfig config = ServerGroupsConfig.instance();
        assertEquals(8, config.miniatureIconSize);
        assertEquals(50, config.miniatureIconsPerRow);
        assertEquals(ServerGroupsConfig.PlusButtonPosition.RIGHT_BOTTOM, config.plusButtonPosition);

        // These steps start from the saved 8 and 50, so the reverse steps wrap back, and the
        // position cycles on to bottom left.
        play(game, "mods", "rclick 260 134", "click 380 134", "click 320 108");
        config = ServerGroupsConfig.instance();
        assertEquals(32, config.miniatureIconSize);
        assertEquals(1, config.miniatureIconsPerRow);
        assertEquals(ServerGroupsConfig.PlusButtonPosition.LEFT_BOTTOM, config.plusButtonPosition);

        // 320 82 turns groups off, then 320 160 resets. The file then holds the defaults, with
        // groups on again.
        play(game, "mods", "click 320 82", "click 320 160");
        String saved = Files.readString(game.resolve("server-groups-config.json"));
        assertTrue(saved.contains("\"enabled\": true") && saved.contains("\"plusButtonPosition\": \"RIGHT_BOTTOM\"")
                && saved.contains("\"miniatureIconSize\": 14") && saved.contains("\"miniatureIconsPerRow\": 15"), saved);
    }
}
