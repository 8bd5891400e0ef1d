// Stand-in for Minecraft 26.1's client (see README): calls the mods' entrypoints, opens the multiplayer screen
// and reads a player's commands from standard input, one a line, until `quit` or its end.
package net.minecraft.client.main;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.lwjgl.glfw.GLFW;

public final class Main {
    private static final Map<String, Integer> KEYS = Map.of(
            "ENTER", GLFW.GLFW_KEY_ENTER,
            "ESCAPE", GLFW.GLFW_KEY_ESCAPE,
            "DELETE", GLFW.GLFW_KEY_DELETE,
            "BACKSPACE", GLFW.GLFW_KEY_BACKSPACE,
            "TAB", GLFW.GLFW_KEY_TAB);

    private static double mouseX;
    private static double mouseY;

    private Main() {
    }

    public static void main(String[] args) throws IOException {
        // Defaults to a folder named run; Minecraft's client defaults its game directory to the
        // working directory.
        File gameDirectory = new File("run");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                gameDirectory = new File(args[i + 1]);
            }
        }
        gameDirectory.mkdirs();
        Minecraft minecraft = new Minecraft(gameDirectory);
        FabricLoader loader = FabricLoader.getInstance();
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        minecraft.gui.setScreen(new JoinMultiplayerScreen());

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null && !line.trim().equals("quit")) {
            String[] words = line.trim().split(" ", 2);
            String argument = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "" -> { }
                case "look" -> look(minecraft);
                case "mods" -> loader.getEntrypoints("modmenu", ModMenuApi.class)
                        .forEach(api -> minecraft.gui.setScreen(api.getModConfigScreenFactory().create(minecraft.screen)));
                case "multiplayer" -> minecraft.gui.setScreen(new JoinMultiplayerScreen());
                case "type" -> argument.codePoints().forEach(codepoint -> {
                    if (minecraft.screen != null) {
                        minecraft.screen.charTyped(new CharacterEvent(codepoint));
                    }
                });
                case "key" -> {
                    Integer key = KEYS.get(argument.trim());
                    if (key == null) {
                        System.out.println("unknown key: " + argument + " (known: " + KEYS.keySet() + ")");
                    } else if (minecraft.screen != null) {
                        minecraft.screen.keyPressed(new KeyEvent(key));
                    }
                }
                default -> mouse(minecraft, words[0], argument);
            }
        }
    }

    private static void mouse(Minecraft minecraft, String command, String argument) {
        String[] position = argument.trim().split("\\s+");
        if (position.length != 2) {
            System.out.println("unknown command: " + command + " " + argument);
            return;
        }
        double x = Double.parseDouble(position[0]);
        double y = Double.parseDouble(position[1]);
        double dx = x - mouseX;
        double dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        if (minecraft.screen == null) {
            return;
        }
        MouseButtonEvent left = new MouseButtonEvent(x, y, 0);
        switch (command) {
            case "move" -> { }
            case "click" -> press(minecraft, left, false);
            case "dclick" -> press(minecraft, left, true);
            case "rclick" -> press(minecraft, new MouseButtonEvent(x, y, 1), false);
            case "press" -> minecraft.screen.mouseClicked(left, false);
            case "drag" -> minecraft.screen.mouseDragged(left, dx, dy);
            case "release" -> minecraft.screen.mouseReleased(left);
            default -> System.out.println("unknown command: " + command);
        }
    }

    private static void press(Minecraft minecraft, MouseButtonEvent event, boolean doubleClick) {
        minecraft.screen.mouseClicked(event, doubleClick);
        if (minecraft.screen != null) {
            minecraft.screen.mouseReleased(event);
        }
    }

    private static void look(Minecraft minecraft) {
        if (minecraft.screen == null) {
            System.out.println("screen none");
            return;
        }
        System.out.println("screen " + minecraft.screen.getClass().getSimpleName());
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        minecraft.screen.extractRenderState(graphics, (int) mouseX, (int) mouseY, 0.0F);
        graphics.frame().stream().filter(drawn -> !drawn.startsWith("fill ")).forEach(System.out::println);
        System.out.flush();
    }
}
