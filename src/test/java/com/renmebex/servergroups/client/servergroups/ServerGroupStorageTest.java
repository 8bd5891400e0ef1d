/*
 * Exercises the storage singleton directly after newGame: the file written after newGame is what
 * instance() returns. Each change is checked both in memory and in the saved file.
 */
package com.renmebex.servergroups.client.servergroups;

import static com.renmebex.servergroups.GameHarness.SERVERS;
import static com.renmebex.servergroups.GameHarness.groups;
import static com.renmebex.servergroups.GameHarness.newGame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.multiplayer.ServerData;

import org.junit.jupiter.api.Test;

class ServerGroupStorageTest {
    @Test
    void storedKeyMatchesItsV4KeyOrAV3KeyOfTheSameAddressAndOccurrence() throws Exception {
        Path game = newGame(SERVERS);
        // An old v3 key holds the entry's name, its address and its occurrence. It matches only
        // the same address at the same occurrence, 2 here.
        Files.writeString(game.resolve("server-groups.json"), "[{\"name\":\"Old\",\"servers\":[\"v3:Box\\u001fbox.example.org\\u001f2\"]},{\"name\":\"New\",\"servers\":[]}]");
        ServerGroupStorage storage = ServerGroupStorage.instance();
        ServerGroup old = storage.groups().getFirst();
        ServerData box = new ServerData("Box", "box.example.org");
        assertTrue(storage.contains(old, ServerGroupStorage.serverKey(box, 2), ""));
        assertFalse(storage.contains(old, ServerGroupStorage.serverKey(box, 1), ""));
        assertFalse(storage.contains(old, ServerGroupStorage.serverKey(new ServerData("Box", "other.example.org"), 2), ""));
        // Moving writes the key in v4 form into New and takes it out of Old.
        storage.moveToGroup(ServerGroupStorage.serverKey(box, 2), "", storage.groups().get(1));
        assertEquals(List.of(), groups(game).get(0).servers);
        assertEquals(List.of("v4:box.example.org\u001f2"), groups(game).get(1).servers);
        assertSame(storage.groups().get(1), storage.groupFor(ServerGroupStorage.serverKey(box, 2), ""));
    }

    @Test
    void moveGroupInsertsBeforeTheTargetIndexAndClampsIt() throws Exception {
        Path game = newGame(SERVERS);
        ServerGroupStorage storage = ServerGroupStorage.instance();
        for (String name : List.of("D", "C", "B", "A")) {
            // Each new group goes first, so adding D, C, B, A leaves A, B, C, D.
            storage.addGroup(name, "#FFFFFF");
        }
        List<ServerGroup> groups = storage.groups();
        ServerGroup a = groups.get(0);
        ServerGroup d = groups.get(3);
        // The target index counts positions before the group is taken out, so A moved to 2 lands
        // before C, giving BACD. D to 0 gives DBAC. D to 1 is where D already stands, and an
        // unknown group changes nothing. 99 is clamped to the end.
        storage.moveGroup(a, 2);
        assertEquals("BACD", names(game));
        storage.moveGroup(d, 0);
        assertEquals("DBAC", names(game));
        storage.moveGroup(d, 1);
        storage.moveGroup(new ServerGroup("X", "#FFFFFF"), 0);
        assertEquals("DBAC", names(game));
        storage.moveGroup(d, 99);
        assertEquals("BACD", names(game));
    }

    @Test
    void loadDropsUnnamedGroupsAndBlankOrRepeatedKeysAndABrokenFileLeavesNoGroups() throws Exception {
        Path game = newGame(SERVERS);
        // Three groups lack a usable name. Work's servers include two blanks, an empty string, a
        // null and a repeated k, and Work has no alignment and no colours.
        Files.writeString(game.resolve("server-groups.json"), "[{\"name\":\"\"},{\"name\":\" \"},{\"servers\":[\"k\"]},"
                + "{\"name\":\"Work\",\"alignment\":null,\"colors\":[],\"servers\":[\"k\",\" \",\"\",null,\"k\",\"j\"]}]");
        List<ServerGroup> groups = ServerGroupStorage.instance().groups();
        assertEquals(1, groups.size());
        assertEquals(List.of("k", "j"), groups.getFirst().servers);
        assertEquals(ServerGroup.NameAlignment.CENTER, groups.getFirst().alignment);
        // Empty colours become two white stops.
        assertEquals(List.of("#FFFFFF", "#FFFFFF"), groups.getFirst().colors);

        Path broken = newGame(SERVERS);
        Files.writeString(broken.resolve("server-groups.json"), "[{\"name\":");
        assertTrue(ServerGroupStorage.instance().groups().isEmpty());
        ServerGroupStorage.instance().addGroup("New", "#FFFFFF");
        // The unreadable text is kept beside the file, under .broken, once a group has been added.
        assertEquals("[{\"name\":", Files.readString(broken.resolve("server-groups.json.broken")));
    }

    private static String names(Path game) throws Exception {
        return String.join("", groups(game).stream().map(group -> group.name).toList());
    }
}
