package com.renmebex.servergroups;

import com.google.gson.Gson;
import com.renmebex.servergroups.client.servergroups.ServerGroup;
import com.renmebex.servergroups.client.servergroups.ServerGroupStorage;
import com.renmebex.servergroups.client.servergroups.ServerGroupsConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

// Starts the game of the README on a game directory of the test's own and drives it with the player's commands.
public final class GameHarness {
    /**
     * Three servers, one a line, fields split by tabs: name, address, then a description, which
     * Local leaves out.
     */
    public static final String SERVERS = "Hypixel\tmc.hypixel.net\tThe best minigames\nLocal\tlocalhost:25565\nBuild\tbuild.example.org\tCreative building server\n";

    private GameHarness() {
    }

    // A new game directory holding servers.txt; the client points at it with the mod's state as at start.
    public static Path newGame(String servers) throws Exception {
        // A fresh temporary directory per game, so no test sees another's files.
        Path directory = Files.createTempDirectory("server-groups");
        Files.writeString(directory.resolve("servers.txt"), servers);
        // Reset before the client is built, so groups of an earlier test do not carry over.
        restart();
        // The client is not kept here; CreateServerGroupScreenTest reaches it through
        // Minecraft.getInstance() right after newGame.
        new Minecraft(directory.toFile());
        return directory;
    }

    // Starts the game on the directory, gives it the commands (ending with quit) and returns what it printed.
    public static String play(Path directory, String... commands) throws Exception {
        // Every play is a new start, so all it shows must come back from the files in the
        // directory.
        restart();
        // The real streams go back in the finally block, even when the game throws.
        InputStream in = System.in;
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(printed, true, StandardCharsets.UTF_8);
        try {
            // One command a line; quit is always added, so callers never write it.
            System.setIn(new ByteArrayInputStream((String.join("\n", commands) + "\nquit\n").getBytes(StandardCharsets.UTF_8)));
            System.setOut(capture);
            // Errors are captured with the output, so tests can look for "Exception" in it.
            System.setErr(capture);
            Main.main(new String[]{"--gameDir", directory.toString()});
        } finally {
            System.setIn(in);
            System.setOut(out);
            System.setErr(err);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    // What the last `look` printed.
    public static String lastLook(String printed) {
        // Throws if nothing printed "screen ", and keeps whatever came after that look.
        return printed.substring(printed.lastIndexOf("screen "));
    }

    /**
     * Colour as eight upper-case ARGB digits: text(205, 31, 0xFFFFFFFF, "Hypixel") is text 205 31
     * #FFFFFFFF "Hypixel".
     */
    public static String text(int x, int y, int color, String text) {
        return String.format("text %d %d #%08X \"%s\"", x, y, color, text);
    }

    public static List<ServerGroup> groups(Path directory) throws Exception {
        // Throws if no server-groups.json has been written yet.
        return List.of(new Gson().fromJson(Files.readString(directory.resolve("server-groups.json")), ServerGroup[].class));
    }

    // A game start: the mod's storage and config singletons forget what they held, as in a new process.
    private static void restart() throws Exception {
        // INSTANCE keeps its identity and only its instance fields take a fresh object's values,
        // so code already holding it sees the reset; static fields and superclass fields stay.
        for (Class<?> type : List.of(ServerGroupStorage.class, ServerGroupsConfig.class)) {
            Field instanceField = type.getDeclaredField("INSTANCE");
            instanceField.setAccessible(true);
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object fresh = constructor.newInstance();
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(instanceField.get(null), field.get(fresh));
                }
            }
        }
    }
}
