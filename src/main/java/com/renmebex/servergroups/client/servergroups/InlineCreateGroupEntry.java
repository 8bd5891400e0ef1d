/*
 * Provides a server-list row holding a borderless text box for naming a new group in place. Keys
 * and typed characters go to the box. Enter and join both run commit, which trims the name,
 * ignores a blank one, stores a group with the single color #FFFFFF and then calls onDone. Escape
 * is handed to onCancel, whose result says whether the key was handled.
 */
package com.renmebex.servergroups.client.servergroups;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class InlineCreateGroupEntry extends ServerSelectionList.Entry {
    public static final int HEIGHT = 28;

    private final EditBox editBox;
    private final Runnable onDone;
    private final BooleanSupplier onCancel;

    /**
     * The box starts with zero width; extractContent gives it real bounds on every frame.
     */
    public InlineCreateGroupEntry(Runnable onDone, BooleanSupplier onCancel) {
        Minecraft minecraft = Minecraft.getInstance();
        this.editBox = new EditBox(minecraft.font, 0, 0, 0, 20, Component.translatable("server-groups.group.name"));
        this.editBox.setMaxLength(64);
        this.editBox.setTextColor(0xFFFFFFFF);
        this.editBox.setBordered(false);
        this.editBox.setValue("");
        this.onDone = onDone;
        this.onCancel = onCancel;
    }

    public void focusInput() {
        this.editBox.setFocused(true);
    }

    @Override
    public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
        int x = this.getContentX() + 8;
        int y = this.getContentY() + 5;
        int width = this.getContentWidth() - 16;
        // A 1-pixel grey frame surrounds a black 13-pixel field. The box sits 3 pixels inside it
        // and is repositioned each frame from the row's content area, so it follows wherever the
        // list places the row.
        graphics.fill(x - 1, y - 1, x + width + 1, y + 14, 0xFF808080);
        graphics.fill(x, y, x + width, y + 13, 0xFF000000);
        this.editBox.setRectangle(width - 6, 12, x + 3, y + 2);
        this.editBox.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Every click on the row is consumed, but only a click on the box focuses it.
        if (this.editBox.isMouseOver(event.x(), event.y())) {
            this.editBox.mouseClicked(event, doubleClick);
            this.focusInput();
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Enter is consumed even when commit rejects a blank name, which leaves the row open.
        if (event.key() == GLFW.GLFW_KEY_ENTER) {
            this.commit();
            return true;
        }
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            return this.onCancel.getAsBoolean();
        }
        return this.editBox.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return this.editBox.charTyped(event);
    }

    @Override
    public Component getNarration() {
        return Component.translatable("server-groups.narration.new_group");
    }

    @Override
    protected boolean matches(ServerSelectionList.Entry other) {
        return other == this;
    }

    @Override
    public void join() {
        this.commit();
    }

    /**
     * Returns whether a group was created.
     */
    public boolean commit() {
        String name = this.editBox.getValue().trim();
        if (!name.isEmpty()) {
            ServerGroupStorage.instance().addGroup(name, "#FFFFFF");
            this.onDone.run();
            return true;
        }
        return false;
    }
}
