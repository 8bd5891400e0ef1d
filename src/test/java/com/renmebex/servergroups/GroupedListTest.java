/*
 * Seeds game directories through GameHarness and JobsTest.gameWith, plays mouse and key commands
 * at screen coordinates, and checks the printed looks or server-groups.json. Each play starts the
 * game afresh on the same directory, so a later play sees only what an earlier one saved to disk.
 */
package com.renmebex.servergroups;

import static com.renmebex.servergroups.GameHarness.SERVERS;
import static com.renmebex.servergroups.GameHarness.groups;
import static com.renmebex.servergroups.GameHarness.lastLook;
import static com.renmebex.servergroups.GameHarness.newGame;
import static com.renmebex.servergroups.GameHarness.play;
import static com.renmebex.servergroups.GameHarness.text;
import static com.renmebex.servergroups.JobsTest.gameWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

// The rules and branches of the grouped server list (ServerSelectionListMixin), played through the game.
class GroupedListTest {
    /**
     * Stored keys of the SERVERS entries: v4, the address, then the separator character and 1,
     * because each is the first entry with that address.
     */
    private static final String HYPIXEL = "v4:mc.hypixel.net\u001f1";
    private static final String LOCAL = "v4:localhost:25565\u001f1";
    private static final String BUILD = "v4:build.example.org\u001f1";
    private static final String WORK_HYPIXEL_LOCAL = "[{\"name\":\"Work\",\"servers\":[\"v4:mc.hypixel.net\\u001f1\",\"v4:localhost:25565\\u001f1\"]}]";

    @Test
    void inlineRowSavesOnClickOutsideAndDropsOnEscapeOrEmptyName() throws Exception {
        Path game = newGame(SERVERS);
        // The plus button is drawn at 485 337, so 488 341 opens the inline row. Escape drops Temp,
        // and a click at 300 200 with nothing typed drops the second row. The click at 600 320,
        // outside the row, keeps Fun.
        String printed = play(game, "click 488 341", "type Temp", "key ESCAPE", "look",
                "click 488 341", "click 300 200",
                "click 488 341", "type Fun", "click 600 320");
        // The only look comes after the Escape, so any quoted Temp in the output would mean the
        // row outlived it.
        assertTrue(lastLook(printed).startsWith("screen JoinMultiplayerScreen") && !printed.contains("\"Temp\""), printed);
        assertEquals(List.of("Fun"), groups(game).stream().map(group -> group.name).toList());
    }

    @Test
    void droppedServerJoinsTheGroupItLandsInAndLeavesOnUngroupedRowsLanOrEmptySpace() throws Exception {
        Path game = gameWith(WORK_HYPIXEL_LOCAL);
        // Local onto ungrouped Build, Build onto grouped Hypixel, Hypixel onto the LAN header.
        play(game, "press 300 100", "drag 300 130", "release 300 130",
                "press 300 130", "drag 300 60", "release 300 60",
                "press 300 60", "drag 300 170", "release 300 170");
        // Hypixel stays at y 60 once Build has joined, so Build is the only server left in Work.
        assertEquals(List.of(BUILD), groups(game).getFirst().servers);
        // A press on the icon starts no drag; a drop on empty space ungroups.
        play(game, "press 190 60", "drag 190 250", "release 190 250");
        assertEquals(List.of(BUILD), groups(game).getFirst().servers);
        // Build is now Work's only row, at y 60, and y 250 lies below every row.
        play(game, "press 300 60", "drag 300 250", "release 300 250");
        assertEquals(List.of(), groups(game).getFirst().servers);
    }

    @Test
    void twoEntriesOfOneAddressAreGroupedApart() throws Exception {
        Path game = gameWith("[{\"name\":\"Work\",\"servers\":[]}]");
        Files.writeString(game.resolve("servers.txt"), "First\tsame.example.org\nSecond\tsame.example.org\n");
        // Second, at y 100, is the second entry of same.example.org, so its key ends in 2. Once
        // grouped, it is drawn above First.
        String look = lastLook(play(game, "press 300 100", "drag 300 40", "release 300 40", "look"));
        assertEquals(List.of("v4:same.example.org\u001f2"), groups(game).getFirst().servers);
        assertTrue(look.indexOf("\"Second\"") < look.indexOf("\"First\""), look);
    }

    @Test
    void contextMenuOffersRemoveForGroupedServerAndClosesOnClickElsewhere() throws Exception {
        Path game = gameWith(WORK_HYPIXEL_LOCAL);
        // Menu entries are drawn 6 px right of and below the click and 16 px apart: 66 and 82 for
        // the menu at 300 60. So 108 hits the first entry of the menu opened at 300 100, which
        // removes Local.
        String printed = play(game, "rclick 300 60", "look", "click 100 200", "rclick 300 100", "click 320 108");
        assertTrue(printed.contains(text(306, 66, 0xFFD0D0D0, "Remove from group")) && printed.contains(text(306, 82, 0xFFD0D0D0, "Move to Work")), printed);
        assertEquals(List.of(HYPIXEL), groups(game).getFirst().servers);
    }

    @Test
    void selectedHeaderClickAndDoubleClickToggleButDoubleClickOnArrowDoesNot() throws Exception {
        Path game = gameWith(WORK_HYPIXEL_LOCAL);
        // The first click on the header at y 34 selects it; the second, on a header already
        // selected, collapses it.
        play(game, "click 300 34", "click 300 34");
        assertTrue(groups(game).getFirst().collapsed);
        play(game, "dclick 300 34");
        assertFalse(groups(game).getFirst().collapsed);
        play(game, "dclick 178 36");
        assertFalse(groups(game).getFirst().collapsed);
    }

    @Test
    void collapsedIconsFollowConfiguredSizeAndRowLength() throws Exception {
        Path game = gameWith(WORK_HYPIXEL_LOCAL.replace("\"Work\"", "\"Work\",\"collapsed\":true"));
        Files.writeString(game.resolve("server-groups-config.json"), "{\"miniatureIconSize\":20,\"miniatureIconsPerRow\":1}");
        String look = lastLook(play(game, "look"));
        // With one icon per row, the second icon drops from y 46 to 69: 46 + 20 + 3.
        assertTrue(look.contains("blit 194 46 20 20 minecraft:textures/misc/unknown_server.png"), look);
        assertTrue(look.contains("blit 194 69 20 20 minecraft:textures/misc/unknown_server.png"), look);
        assertTrue(look.contains(text(205, 96, 0xFFFFFFFF, "Build")), look);
    }

    @Test
    void searchShowsMatchingServersOfCollapsedGroupsAndGroupsMatchedByName() throws Exception {
        Path game = gameWith("[{\"name\":\"Work\",\"collapsed\":true,\"servers\":[\"v4:mc.hypixel.net\\u001f1\"]},{\"name\":\"Fun\",\"servers\":[]}]");
        // y 24 is the search box, which is empty at each start. hyp finds Hypixel inside collapsed
        // Work and hides Fun, while fun matches only Fun's name.
        String look = lastLook(play(game, "click 300 24", "type hyp", "look"));
        assertTrue(look.contains("\"W\"") && look.contains("\"Hypixel\"") && !look.contains("\"F\""), look);
        look = lastLook(play(game, "click 300 24", "type fun", "look"));
        assertTrue(look.contains("\"F\"") && !look.contains("\"W\"") && !look.contains("\"Hypixel\""), look);
    }
}
