/*
 * Drives the group editor in two ways: through GameHarness commands on an existing group, and by
 * opening the screen directly on the live Minecraft instance and feeding it mouse and character
 * events. Done is checked for turning grey while the hex field is invalid, and saved groups are
 * read back from server-groups.json.
 */
package com.renmebex.servergroups.client.servergroups;

import static com.renmebex.servergroups.GameHarness.SERVERS;
import static com.renmebex.servergroups.GameHarness.groups;
import static com.renmebex.servergroups.GameHarness.newGame;
import static com.renmebex.servergroups.GameHarness.play;
import static com.renmebex.servergroups.GameHarness.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.junit.jupiter.api.Test;

class CreateServerGroupScreenTest {
    @Test
    void editorAppliesOffsetLiveAndHexFieldTurnsDoneOffAndOn() throws Exception {
        Path game = newGame(SERVERS);
        Files.writeString(game.resolve("server-groups.json"), "[{\"name\":\"Work\",\"servers\":[]}]");
        // Selects the header, opens its editor at 308 318 and sets the name alignment and offset.
        // It then deletes one hex digit so the colour is invalid before the first look.
        String printed = play(game, "click 300 34", "click 308 318", "click 280 118", "click 280 118", "click 415 118", "click 370 254", "key BACKSPACE", "look",
                "key ENTER", "type A", "look", "key ENTER", "look");
        // Splitting on "screen " puts the three looks at indexes 1 to 3; index 0 is the output
        // before the first look.
        String[] looks = printed.split("screen ");
        assertTrue(looks[1].contains(text(250, 298, 0xFFA0A0A0, "Done")) && looks[1].contains("\"Name: Custom (8)\""), looks[1]);
        // The first Enter leaves the editor open while the hex is invalid. Typing A completes
        // #FFFFFA, and Done turns white again.
        assertTrue(looks[2].startsWith("CreateServerGroupScreen") && looks[2].contains(text(250, 298, 0xFFFFFFFF, "Done")), looks[2]);
        assertTrue(looks[3].startsWith("JoinMultiplayerScreen"), looks[3]);
        ServerGroup work = groups(game).getFirst();
        assertEquals(ServerGroup.NameAlignment.CUSTOM, work.alignment);
        assertEquals(8, work.customNameOffset);
        assertEquals("#FFFFFA", work.color);
    }

    @Test
    void createModeDoneAddsAGradientGroupOfTwoToSixStops() throws Exception {
        Path game = newGame(SERVERS);
        Minecraft minecraft = Minecraft.getInstance();
        int[] changes = new int[1];
        // Team asks for five extra stops and ends with six; Duo removes one and still ends with
        // two.
        create(minecraft, changes, "Team", 5, 0);
        create(minecraft, changes, "Duo", 0, 1);
        assertEquals(2, changes[0]);
        assertNull(minecraft.screen);
        List<ServerGroup> groups = groups(game);
        // The group created last comes first in the file.
        assertEquals("Duo", groups.get(0).name);
        assertEquals(List.of("#FFFFFF", "#55FFFF"), groups.get(0).colors);
        assertEquals(ServerGroup.NameAlignment.RIGHT, groups.get(0).alignment);
        assertEquals("Team", groups.get(1).name);
        assertTrue(groups.get(1).gradient);
        assertEquals(6, groups.get(1).colors.size());
    }

    private static void create(Minecraft minecraft, int[] changes, String name, int adds, int removes) {
        // With a null parent, Done leaves no screen open; the callback counts each save.
        minecraft.gui.setScreen(new CreateServerGroupScreen(null, () -> changes[0]++));
        name.codePoints().forEach(codepoint -> minecraft.screen.charTyped(new CharacterEvent(codepoint)));
        click(minecraft, 260, 144);
        click(minecraft, 280, 118);
        for (int i = 0; i < adds; i++) {
            click(minecraft, 350, 144);
        }
        for (int i = 0; i < removes; i++) {
            click(minecraft, 400, 144);
        }
        click(minecraft, 260, 302);
    }

    private static void click(Minecraft minecraft, int x, int y) {
        MouseButtonEvent event = new MouseButtonEvent(x, y, 0);
        minecraft.screen.mouseClicked(event, false);
        // Done can close the screen on the press, so the release goes only to a screen that is
        // still open.
        if (minecraft.screen != null) {
            minecraft.screen.mouseReleased(event);
        }
    }
}
