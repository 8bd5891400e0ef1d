/*
 * Each test seeds a game directory, plays a short session through GameHarness and checks the
 * printed looks or the JSON files the mod saved. The clicks rely on the layout those looks print:
 * the plus button at 485 337, the search box near y 24, the first header near y 34 and its first
 * server row near y 60. gameWith is shared with the other test classes.
 */
package com.renmebex.servergroups;

import static com.renmebex.servergroups.GameHarness.SERVERS;
import static com.renmebex.servergroups.GameHarness.groups;
import static com.renmebex.servergroups.GameHarness.lastLook;
import static com.renmebex.servergroups.GameHarness.newGame;
import static com.renmebex.servergroups.GameHarness.play;
import static com.renmebex.servergroups.GameHarness.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmebex.servergroups.client.servergroups.ServerGroup;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

// One test a job of ../shared/JOBS.md, played through the game as a player would.
class JobsTest {
    private static final int WHITE = 0xFFFFFFFF;
    private static final String WORK = "[{\"name\":\"Work\",\"servers\":[\"v4:mc.hypixel.net\\u001f1\"]}]";
    private static final String TWO_GROUPS = "[{\"name\":\"A\",\"servers\":[]},{\"name\":\"B\",\"servers\":[]}]";

    /**
     * The file is written after newGame, and each play resets the storage, so the next play starts
     * from exactly these groups.
     */
    static Path gameWith(String groupsJson) throws Exception {
        Path game = newGame(SERVERS);
        Files.writeString(game.resolve("server-groups.json"), groupsJson);
        return game;
    }

    @Test
    void modLoadsAndBothMixinsApply() throws Exception {
        String printed = play(gameWith(WORK), "look");
        assertTrue(printed.contains("Server Groups initialized"), printed);
        assertFalse(printed.contains("Exception"), printed);
        assertTrue(printed.contains(text(308, 33, WHITE, "W")), printed);
        assertTrue(printed.contains(text(485, 337, WHITE, "+")), printed);
    }

    @Test
    void multiplayerScreenHasLowerHeaderSearchBoxAndPlusButton() throws Exception {
        String look = lastLook(play(newGame(SERVERS), "look"));
        assertTrue(look.contains(text(272, 9, WHITE, "Play Multiplayer")), look);
        assertTrue(look.contains(text(205, 31, WHITE, "Hypixel")), look);
        // An empty search box still prints a text line, "", at 239 21 in the box's grey.
        assertTrue(look.contains(text(239, 21, 0xFFE0E0E0, "")), look);
        assertTrue(look.contains(text(485, 337, WHITE, "+")), look);
    }

    @Test
    void plusThenNameAndEnterCreatesWhiteGroup() throws Exception {
        Path game = newGame(SERVERS);
        play(game, "click 488 341", "type Work", "key ENTER");
        List<ServerGroup> groups = groups(game);
        assertEquals(1, groups.size());
        assertEquals("Work", groups.getFirst().name);
        assertEquals("#FFFFFF", groups.getFirst().color);
    }

    @Test
    void listShowsPinnedGroupsFirstEachWithItsServersThenUngroupedAndLan() throws Exception {
        Path game = gameWith("[{\"name\":\"A\",\"servers\":[\"v4:build.example.org\\u001f1\"]},"
                + "{\"name\":\"B\",\"pinned\":true,\"servers\":[\"v4:localhost:25565\\u001f1\"]}]");
        String look = lastLook(play(game, "look"));
        // Expected top-to-bottom order: B, pinned though second in the file, then its server
        // Local, then A and Build, then ungrouped Hypixel, then the LAN scanning line. Each
        // neighbouring pair is compared by where it first appears in the look.
        List<String> order = List.of("\"B\"", "\"Local\"", "\"A\"", "\"Build\"", "\"Hypixel\"", "\"Scanning");
        for (int i = 1; i < order.size(); i++) {
            assertTrue(look.indexOf(order.get(i - 1)) < look.indexOf(order.get(i)), order.get(i) + " out of order in\n" + look);
        }
    }

    @Test
    void draggingServerOntoHeaderMovesItIntoGroupAndRowFollowsMouse() throws Exception {
        Path game = gameWith("[{\"name\":\"Work\",\"servers\":[]}]");
        // The look taken mid-drag shows Hypixel's text at y 29, beside the pointer at y 40, before
        // the release drops it onto the Work header.
        String printed = play(game, "press 300 60", "drag 300 40", "look", "release 300 40");
        assertTrue(lastLook(printed).contains(text(205, 29, WHITE, "Hypixel")), printed);
        assertEquals(List.of("v4:mc.hypixel.net\u001f1"), groups(game).getFirst().servers);
    }

    @Test
    void rightClickMenuMovesServerToGroup() throws Exception {
        Path game = gameWith(TWO_GROUPS);
        // Ungrouped Hypixel's menu opens at y 80 with Move to A and then Move to B, drawn at 86
        // and 102. So 104 falls on Move to B, and the server lands in the second group.
        String printed = play(game, "rclick 300 80", "look", "click 320 104");
        assertTrue(printed.contains("\"Move to A\"") && printed.contains("\"Move to B\""), printed);
        assertEquals(List.of("v4:mc.hypixel.net\u001f1"), groups(game).get(1).servers);
    }

    @Test
    void collapsedHeaderShowsMiniatureIconsAndHoverCard() throws Exception {
        Path game = gameWith("[{\"name\":\"Work\",\"servers\":[\"v4:mc.hypixel.net\\u001f1\",\"v4:localhost:25565\\u001f1\"]}]");
        // Adds a fourth field, icon.png, to the Hypixel line only; Local keeps the unknown-server
        // texture.
        Files.writeString(game.resolve("servers.txt"), SERVERS.replace("minigames\n", "minigames\ticon.png\n"));
        Files.write(game.resolve("icon.png"), Icons.png());
        // The click on the arrow at 178 36 collapses Work; the pointer then rests on the first
        // miniature so the card is drawn.
        String look = lastLook(play(game, "click 178 36", "move 200 50", "look"));
        assertTrue(groups(game).getFirst().collapsed);
        // Miniatures are 14 px with a 3 px gap, so Local's sits at 211 (194 + 14 + 3). Hypixel's
        // loaded icon is drawn from a servers/ texture.
        assertTrue(look.contains("blit 194 46 14 14 minecraft:servers/"), look);
        assertTrue(look.contains("blit 211 46 14 14 minecraft:textures/misc/unknown_server.png"), look);
        assertFalse(look.contains(text(205, 49, WHITE, "Hypixel")), look);
        for (String line : List.of("\"Hypixel\"", "\"mc.hypixel.net\"", "\"Ping: ?\"", "\"The best minigames\"")) {
            assertTrue(look.contains(line), line + " missing from the card in\n" + look);
        }
    }

    @Test
    void heartPinsGroupFirstWithPinAndUnpinTooltips() throws Exception {
        Path game = gameWith(TWO_GROUPS);
        // The hearts sit at x 450 on headers near y 37 and 55. B's heart at 55 shows Pin; once
        // pinned, B moves up and its heart at 37 shows Unpin.
        String printed = play(game, "move 450 55", "look", "click 450 55", "move 450 37", "look");
        assertTrue(printed.contains("tooltip 450 55 \"Pin\""), printed);
        assertTrue(groups(game).get(1).pinned);
        String look = lastLook(printed);
        assertTrue(look.indexOf("\"B\"") < look.indexOf("\"A\""), look);
        assertTrue(look.contains("tooltip 450 37 \"Unpin\""), look);
    }

    @Test
    void draggingHeaderBelowAnotherReordersAndSaves() throws Exception {
        Path game = gameWith(TWO_GROUPS);
        // Header A is pressed at y 34 and released at y 58, below header B, which saves the order
        // B, A.
        play(game, "press 300 34", "drag 300 58", "release 300 58");
        assertEquals(List.of("B", "A"), groups(game).stream().map(group -> group.name).toList());
    }

    @Test
    void searchFiltersServersAndHidesGroupsWithoutMatch() throws Exception {
        Path game = gameWith(WORK);
        // creative appears only in Build's description, Creative building server, so the search
        // reads descriptions regardless of case. Work's only server does not match, so its header
        // is hidden.
        String look = lastLook(play(game, "click 300 24", "type creative", "look"));
        assertTrue(look.contains("\"Build\""), look);
        assertFalse(look.contains("\"Hypixel\"") || look.contains("\"Local\"") || look.contains("\"W\""), look);
    }

    @Test
    void gearOpensEditorWhoseEnterSavesTheName() throws Exception {
        Path game = gameWith(WORK);
        // Opens the editor with the gear, types into the name field and changes the alignment,
        // then clicks at 378 302; the checks below show that none of it was saved.
        play(game, "move 464 37", "click 464 37", "click 300 92", "type X", "click 280 118", "click 378 302");
        assertEquals("Work", groups(game).getFirst().name);
        assertEquals(ServerGroup.NameAlignment.CENTER, groups(game).getFirst().alignment);
        // Four backspaces clear Work before the new name is typed; Enter saves it and returns to
        // the server list.
        String printed = play(game, "move 464 37", "click 464 37", "look", "click 300 92",
                "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type Play", "key ENTER", "look");
        assertTrue(printed.contains("screen CreateServerGroupScreen") && printed.contains("\"Edit Server Group\""), printed);
        assertEquals("Play", groups(game).getFirst().name);
        assertTrue(lastLook(printed).startsWith("screen JoinMultiplayerScreen"), printed);
    }

    @Test
    void deleteKeyOnSelectedHeaderAsksThenDeletesAndUngroups() throws Exception {
        Path game = gameWith(WORK);
        // Here the search box takes focus after the header is selected, so Delete stays in the box
        // and no dialog opens.
        assertTrue(lastLook(play(game, "click 300 34", "click 300 24", "key DELETE", "look")).startsWith("screen JoinMultiplayerScreen"));
        // This time the header keeps focus, so Delete opens the confirmation, and 240 166 accepts
        // it. Hypixel then returns to the first row at 205 31.
        String printed = play(game, "click 300 34", "key DELETE", "look", "click 240 166", "look");
        assertTrue(printed.contains("\"'Work' will be deleted; its servers stay in the list, ungrouped.\""), printed);
        assertTrue(groups(game).isEmpty());
        assertTrue(lastLook(printed).contains(text(205, 31, WHITE, "Hypixel")), printed);
    }

    @Test
    void configScreenTurnsModOffForPlainList() throws Exception {
        Path game = gameWith(WORK);
        // mods opens the config screen, and 320 82 switches groups off. After multiplayer, the
        // list shows no plus button and no header.
        String printed = play(game, "mods", "look", "click 320 82", "click 320 186", "multiplayer", "look");
        assertTrue(printed.contains("screen ServerGroupsConfigScreen") && printed.contains("\"Server groups: ON\""), printed);
        String look = lastLook(printed);
        assertFalse(look.contains("\"+\"") || look.contains("\"W\""), look);
        assertTrue(look.contains(text(205, 31, WHITE, "Hypixel")), look);
        assertTrue(Files.readString(game.resolve("server-groups-config.json")).contains("\"enabled\": false"));
    }

    @Test
    void groupsAndConfigAreReadBackAfterRestart() throws Exception {
        Path game = newGame(SERVERS);
        // Creates Work, drags Hypixel into it and collapses it with the arrow, then cycles the
        // plus button position once on the config screen.
        play(game, "click 488 341", "type Work", "key ENTER", "press 300 60", "drag 300 40", "release 300 40",
                "click 178 36", "mods", "click 320 108");
        String look = lastLook(play(game, "look"));
        // After the restart, the grey > arrow shows Work still collapsed, and the miniature shows
        // it still holds Hypixel. The plus button at 145 337 instead of 485 337 shows the saved
        // position.
        assertTrue(look.contains(text(172, 33, 0xFFB0B0B0, ">")) && look.contains("\"W\""), look);
        assertTrue(look.contains("blit 194 46 14 14 minecraft:textures/misc/unknown_server.png"), look);
        assertTrue(look.contains(text(145, 337, WHITE, "+")), look);
    }
}
