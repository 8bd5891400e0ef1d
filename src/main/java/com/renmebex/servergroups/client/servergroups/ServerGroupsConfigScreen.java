/*
 * Settings screen that edits the shared config object. Each button click changes one value, saves
 * it at once and then calls updateButtons, which rebuilds every label from the config. Left-click
 * steps the numeric values up and wraps to the minimum. Right-click, caught in mouseClicked, steps
 * them down and wraps to the maximum. Done and closing both show the parent screen again.
 */
package com.renmebex.servergroups.client.servergroups;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class ServerGroupsConfigScreen extends Screen {
    private final Screen parent;
    private Button enabledButton;
    private Button positionButton;
    private Button iconSizeButton;
    private Button iconsPerRowButton;

    public ServerGroupsConfigScreen(Screen parent) {
        super(Component.translatable("server-groups.config.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        ServerGroupsConfig config = ServerGroupsConfig.instance();
        // Centres a column 224 wide; the two half-width buttons are 108 each with an 8-pixel gap.
        int x = this.width / 2 - 112;
        int y = 72;
        // Buttons are made with empty labels, and the updateButtons call at the end of init fills
        // them.
        this.enabledButton = this.addRenderableWidget(Button.builder(Component.empty(), button -> {
            // enabled is a bare field with no setter, so the save call has to be made here.
            config.enabled = !config.enabled;
            config.save();
            this.updateButtons();
        }).bounds(x, y, 224, 20).build());

        this.positionButton = this.addRenderableWidget(Button.builder(Component.empty(), button -> {
            config.cycleButtonPosition();
            this.updateButtons();
        }).bounds(x, y + 26, 224, 20).build());

        this.iconSizeButton = this.addRenderableWidget(Button.builder(Component.empty(), button -> {
            // Steps by 2 and wraps: 30 gives 32 and 32 gives 8. An odd value loaded from the file,
            // such as 31, gives 33, which save clamps to 32.
            int next = config.miniatureIconSize() >= 32 ? 8 : config.miniatureIconSize() + 2;
            config.setMiniatureIconSize(next);
            this.updateButtons();
        }).bounds(x, y + 52, 108, 20).build());

        this.iconsPerRowButton = this.addRenderableWidget(Button.builder(Component.empty(), button -> {
            // Steps by 1 and wraps, so 50 gives 1.
            int next = config.miniatureIconsPerRow() >= 50 ? 1 : config.miniatureIconsPerRow() + 1;
            config.setMiniatureIconsPerRow(next);
            this.updateButtons();
        }).bounds(x + 116, y + 52, 108, 20).build());

        this.addRenderableWidget(Button.builder(Component.translatable("server-groups.config.reset"), button -> {
            // Restores the default values and saves them, then the labels are refreshed to show
            // them.
            config.reset();
            this.updateButtons();
        }).bounds(x, y + 78, 224, 20).build());

        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> this.minecraft.gui.setScreen(this.parent))
                .bounds(x, y + 104, 224, 20).build());
        this.updateButtons();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Right-click steps the numeric settings backwards
        if (event.button() == 1) {
            ServerGroupsConfig config = ServerGroupsConfig.instance();
            // The null checks cover a click that comes before init has created the buttons.
            if (this.iconSizeButton != null && this.iconSizeButton.isMouseOver(event.x(), event.y())) {
                this.iconSizeButton.playDownSound(this.minecraft.getSoundManager());
                // Down by 2 with wrap: 10 gives 8 and 8 gives 32. An odd 9 gives 7, which is
                // clamped to 8.
                config.setMiniatureIconSize(config.miniatureIconSize() <= 8 ? 32 : config.miniatureIconSize() - 2);
                this.updateButtons();
                // Returning true stops the right-click from also going to the default handling.
                return true;
            }
            if (this.iconsPerRowButton != null && this.iconsPerRowButton.isMouseOver(event.x(), event.y())) {
                this.iconsPerRowButton.playDownSound(this.minecraft.getSoundManager());
                config.setMiniatureIconsPerRow(config.miniatureIconsPerRow() <= 1 ? 50 : config.miniatureIconsPerRow() - 1);
                this.updateButtons();
                return true;
            }
        }
        // Left-clicks, and right-clicks outside the two numeric buttons, go to the normal
        // handling.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void onClose() {
        // Closing, for example with Escape, goes back to the parent screen.
        this.minecraft.gui.setScreen(this.parent);
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // The title at y 28 and the hint at y 48 sit above the first button row at y 72.
        graphics.centeredText(this.font, this.title, this.width / 2, 28, 0xFFFFFFFF);
        graphics.centeredText(this.font, Component.translatable("server-groups.config.hint"), this.width / 2, 48, 0xFFAAAAAA);
    }

    private void updateButtons() {
        ServerGroupsConfig config = ServerGroupsConfig.instance();
        if (this.enabledButton != null) {
            // The outer translation takes the on or off text as its argument.
            this.enabledButton.setMessage(Component.translatable("server-groups.config.enabled", Component.translatable(config.enabled ? "server-groups.common.on" : "server-groups.common.off")));
        }
        if (this.positionButton != null) {
            this.positionButton.setMessage(Component.translatable("server-groups.config.plus_button", Component.translatable(config.plusButtonPosition.translationKey())));
        }
        if (this.iconSizeButton != null) {
            // Uses the clamping getter so the label shows the bounded value.
            this.iconSizeButton.setMessage(Component.translatable("server-groups.config.icon_size", config.miniatureIconSize()));
        }
        if (this.iconsPerRowButton != null) {
            this.iconsPerRowButton.setMessage(Component.translatable("server-groups.config.per_row", config.miniatureIconsPerRow()));
        }
    }
}
