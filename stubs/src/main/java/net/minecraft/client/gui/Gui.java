// Stand-in for Minecraft 26.1's Gui (see README): shows a screen on a GUI of 640 x 360.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    /**
     * The size is fixed here, while the game uses the window's scaled size.
     */
    public static final int WIDTH = 640;
    public static final int HEIGHT = 360;

    private final Minecraft minecraft;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setScreen(Screen screen) {
        this.minecraft.screen = screen;
        if (screen != null) {
            screen.init(this.minecraft, WIDTH, HEIGHT);
        }
    }
}
