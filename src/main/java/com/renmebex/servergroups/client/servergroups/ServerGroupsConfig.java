/*
 * Keeps the client settings in one lazily loaded object that is saved as pretty-printed JSON in
 * the game directory. The first instance() call reads the file, or writes the defaults if there is
 * no file. After that the loaded flag makes later calls return the same object straight away. Each
 * mutating method writes the whole object back at once. clamp runs on load, save and the numeric
 * getters, so icon size stays within 8–32 and icons per row within 1–50.
 */
package com.renmebex.servergroups.client.servergroups;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

public final class ServerGroupsConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "server-groups-config.json";
    /**
     * Created empty; instance() is what pulls in the saved values.
     */
    private static final ServerGroupsConfig INSTANCE = new ServerGroupsConfig();

    public boolean enabled = true;
    public PlusButtonPosition plusButtonPosition = PlusButtonPosition.RIGHT_BOTTOM;
    public int miniatureIconSize = 14;
    public int miniatureIconsPerRow = 15;

    private boolean loaded;

    private ServerGroupsConfig() {
    }

    public static ServerGroupsConfig instance() {
        INSTANCE.load();
        return INSTANCE;
    }

    public void save() {
        // Clamping first keeps the file in range, e.g. a size of 40 is written as 32.
        clamp();
        Path path = path();
        try (Writer writer = Files.newBufferedWriter(path)) {
            // A failed write is dropped and the values in memory stay as they are.
            GSON.toJson(this, writer);
        } catch (IOException ignored) {
        }
    }

    public void cycleButtonPosition() {
        PlusButtonPosition[] values = PlusButtonPosition.values();
        // Wraps by enum order, e.g. RIGHT_BOTTOM (ordinal 3) gives (3+1)%4 = 0, which is
        // LEFT_BOTTOM.
        plusButtonPosition = values[(plusButtonPosition.ordinal() + 1) % values.length];
        save();
    }

    public void reset() {
        enabled = true;
        plusButtonPosition = PlusButtonPosition.RIGHT_BOTTOM;
        miniatureIconSize = 14;
        miniatureIconsPerRow = 15;
        save();
    }

    public void setMiniatureIconSize(int value) {
        // No bound check here, since save clamps, e.g. 50 is stored as 32.
        miniatureIconSize = value;
        save();
    }

    public void setMiniatureIconsPerRow(int value) {
        miniatureIconsPerRow = value;
        save();
    }

    public int miniatureIconSize() {
        clamp();
        return miniatureIconSize;
    }

    public int miniatureIconsPerRow() {
        clamp();
        return miniatureIconsPerRow;
    }

    private void load() {
        if (loaded) {
            return;
        }
        // Set before reading, so a file that fails to parse is not read again.
        loaded = true;
        Path path = path();
        if (!Files.exists(path)) {
            save();
            return;
        }
        try (Reader reader = Files.newBufferedReader(path)) {
            ServerGroupsConfig loadedConfig = GSON.fromJson(reader, ServerGroupsConfig.class);
            // Gson returns null for an empty file, which keeps the defaults.
            if (loadedConfig != null) {
                enabled = loadedConfig.enabled;
                // The position is copied field by field so the shared instance keeps its identity.
                plusButtonPosition = loadedConfig.plusButtonPosition == null ? PlusButtonPosition.RIGHT_BOTTOM : loadedConfig.plusButtonPosition;
                miniatureIconSize = loadedConfig.miniatureIconSize;
                miniatureIconsPerRow = loadedConfig.miniatureIconsPerRow;
            }
        } catch (IOException | JsonSyntaxException ignored) {
        }
        clamp();
    }

    private void clamp() {
        if (plusButtonPosition == null) {
            plusButtonPosition = PlusButtonPosition.RIGHT_BOTTOM;
        }
        // E.g. 4 becomes 8 and 40 becomes 32.
        miniatureIconSize = Math.max(8, Math.min(32, miniatureIconSize));
        miniatureIconsPerRow = Math.max(1, Math.min(50, miniatureIconsPerRow));
    }

    private Path path() {
        // Needs the Minecraft client to be initialised before the first load or save.
        return Minecraft.getInstance().gameDirectory.toPath().resolve(FILE_NAME);
    }

    /**
     * The order of the constants sets the order that cycleButtonPosition steps through.
     */
    public enum PlusButtonPosition {
        LEFT_BOTTOM("server-groups.config.plus_position.left_bottom"),
        LEFT_TOP("server-groups.config.plus_position.left_top"),
        RIGHT_TOP("server-groups.config.plus_position.right_top"),
        RIGHT_BOTTOM("server-groups.config.plus_position.right_bottom");

        private final String translationKey;

        PlusButtonPosition(final String translationKey) {
            this.translationKey = translationKey;
        }

        public String translationKey() {
            return this.translationKey;
        }
    }
}
