/*
 * Extends the vanilla multiplayer screen with server-group controls: a search box and a "+"
 * button, added after init, placed again on resize and shown only while the config is enabled.
 * Search text and inline group creation go to the server list through GroupedServerListAccess, and
 * only when the list implements it. While a group header is selected, the screen's edit and delete
 * buttons and the Delete key act on the group. Editing opens CreateServerGroupScreen, and deleting
 * asks for confirmation before removing the group from ServerGroupStorage and rebuilding the list.
 */
package com.renmebex.servergroups.client.mixin;

import com.renmebex.servergroups.client.servergroups.CreateServerGroupScreen;
import com.renmebex.servergroups.client.servergroups.GroupedServerListAccess;
import com.renmebex.servergroups.client.servergroups.ServerGroupHeaderEntry;
import com.renmebex.servergroups.client.servergroups.ServerGroupStorage;
import com.renmebex.servergroups.client.servergroups.ServerGroupsConfig;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(JoinMultiplayerScreen.class)
public abstract class JoinMultiplayerScreenMixin extends Screen {
    @Shadow
    protected ServerSelectionList serverSelectionList;

    @Shadow
    private Button selectButton;

    @Shadow
    private Button editButton;

    @Shadow
    private Button deleteButton;

    /**
     * Null until init runs; keyPressed, mouseClicked and the positioning helpers check for null
     * before use.
     */
    @Nullable
    private Button createGroupButton;

    /**
     * Also null before init; while it has focus, keyPressed leaves keys to vanilla handling.
     */
    @Nullable
    private EditBox searchBox;

    private JoinMultiplayerScreenMixin(Component title) {
        super(title);
    }

    /**
     * Mixin replaces each int literal 33 in the target constructor with 28.
     */
    @ModifyConstant(method = "<init>", constant = @Constant(intValue = 33))
    private static int raiseHeader(int original) {
        return 28;
    }

    /**
     * Runs at the end of init, so both widgets are created again on every init and replace the
     * instances held in the fields.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void addCreateGroupButton(CallbackInfo ci) {
        searchBox = addRenderableWidget(new EditBox(font, 0, 0, 116, 12, Component.translatable("server-groups.search")));
        searchBox.setMaxLength(64);
        searchBox.setBordered(true);
        // Forwards every text change, including clearing the box, to the list as the new search
        // query.
        searchBox.setResponder(value -> {
            if (serverSelectionList instanceof GroupedServerListAccess access) {
                access.serverGroups$setSearchQuery(value);
            }
        });
        // Left clicks on this button are caught first in mouseClicked with the same action, so
        // this press action serves other ways of activating it, such as the keyboard.
        createGroupButton = addRenderableWidget(Button.builder(Component.literal("+"), button -> {
            if (ServerGroupsConfig.instance().enabled && serverSelectionList instanceof GroupedServerListAccess access) {
                access.serverGroups$beginInlineGroupCreate();
                setFocused(serverSelectionList);
            }
        }).bounds(0, 0, 20, 20).build());
        // Both widgets start at 0,0 and only get their real bounds and visibility from these
        // helpers.
        positionCreateGroupButton();
        positionSearchBox();
    }

    /**
     * After a resize, both added widgets are placed again against the new width and height.
     */
    @Inject(method = "repositionElements", at = @At("TAIL"))
    private void positionCreateGroupButtonAfterResize(CallbackInfo ci) {
        positionCreateGroupButton();
        positionSearchBox();
    }

    /**
     * TAIL runs after vanilla has set the button states, so for a header these values win: a
     * header cannot be joined, while edit and delete apply to its group.
     */
    @Inject(method = "onSelectedChange", at = @At("TAIL"))
    private void activateGroupButtons(CallbackInfo ci) {
        if (serverSelectionList.getSelected() instanceof ServerGroupHeaderEntry) {
            selectButton.active = false;
            editButton.active = true;
            deleteButton.active = true;
        }
    }

    /**
     * Runs before vanilla key handling; setting a return value cancels the vanilla method, so a
     * handled Delete goes no further.
     */
    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void handleDeleteKey(KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
        // Keys typed into the focused search box skip this handler, so Delete edits the text
        // instead of deleting an entry.
        if (searchBox != null && searchBox.isFocused()) {
            return;
        }
        // A selected header asks to delete its group; otherwise Delete acts like pressing the
        // delete button, but only while that button is active.
        if (event.key() == GLFW.GLFW_KEY_DELETE && serverSelectionList.getSelected() instanceof ServerGroupHeaderEntry header) {
            confirmDeleteGroup(header);
            cir.setReturnValue(true);
        } else if (event.key() == GLFW.GLFW_KEY_DELETE && deleteButton.active) {
            deleteButton.onPress(event);
            cir.setReturnValue(true);
        }
    }

    /**
     * Checks run in a fixed order and each returns true to stop handling: the plus button,
     * committing a pending inline creation, the group edit and delete buttons, then vanilla click
     * handling.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == 0 && ServerGroupsConfig.instance().enabled && createGroupButton != null && createGroupButton.isMouseOver(event.x(), event.y()) && serverSelectionList instanceof GroupedServerListAccess access) {
            createGroupButton.playDownSound(minecraft.getSoundManager());
            access.serverGroups$beginInlineGroupCreate();
            setFocused(serverSelectionList);
            return true;
        }
        // Clicking outside the list commits a pending inline group creation.
        if (serverSelectionList instanceof GroupedServerListAccess access
                && !serverSelectionList.isMouseOver(event.x(), event.y())
                && !(createGroupButton != null && createGroupButton.isMouseOver(event.x(), event.y()))
                && access.serverGroups$commitInlineGroupCreate()) {
            return true;
        }
        // With a header selected, clicks on edit and delete are handled here, so the vanilla
        // button actions never receive the header.
        if (event.button() == 0 && serverSelectionList.getSelected() instanceof ServerGroupHeaderEntry header) {
            if (editButton.isMouseOver(event.x(), event.y())) {
                editButton.playDownSound(minecraft.getSoundManager());
                // Opens the group editor with this screen as parent and refreshGroups as its
                // callback.
                minecraft.gui.setScreen(new CreateServerGroupScreen(this, this::refreshGroups, header.group()));
                return true;
            }
            if (deleteButton.isMouseOver(event.x(), event.y())) {
                deleteButton.playDownSound(minecraft.getSoundManager());
                confirmDeleteGroup(header);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Does nothing when the list does not implement GroupedServerListAccess.
     */
    private void refreshGroups() {
        if (serverSelectionList instanceof GroupedServerListAccess access) {
            access.serverGroups$refreshServerGroups();
        }
    }

    private void confirmDeleteGroup(ServerGroupHeaderEntry header) {
        Component title = Component.translatable("server-groups.delete.title");
        Component warning = Component.translatable("server-groups.delete.warning", header.group().name);
        minecraft.gui.setScreen(new ConfirmScreen(result -> {
            if (result) {
                ServerGroupStorage.instance().deleteGroup(header.group());
                // Clears the selection so it does not still point at the removed header after the
                // refresh.
                serverSelectionList.setSelected(null);
                refreshGroups();
            }
            // Returns to this screen whether the user confirmed or cancelled.
            minecraft.gui.setScreen(this);
        }, title, warning, Component.translatable("server-groups.delete.confirm"), CommonComponents.GUI_CANCEL));
    }

    /**
     * Reads the config on every call, so a changed position or enabled flag takes effect at the
     * next init or resize.
     */
    private void positionCreateGroupButton() {
        if (createGroupButton != null) {
            var config = ServerGroupsConfig.instance();
            createGroupButton.visible = config.enabled;
            // Defaults to the bottom right: for width 400 and height 300 that is x 358 and y 271,
            // while the left placements use x 18.
            int x = width / 2 + 158;
            int y = height - 29;
            switch (config.plusButtonPosition) {
                case LEFT_BOTTOM -> {
                    x = width / 2 - 182;
                    y = height - 29;
                }
                case LEFT_TOP -> {
                    x = width / 2 - 182;
                    y = 8;
                }
                case RIGHT_TOP -> {
                    x = width / 2 + 158;
                    y = 8;
                }
                default -> {
                }
            }
            createGroupButton.setPosition(x, y);
        }
    }

    private void positionSearchBox() {
        if (searchBox != null) {
            searchBox.visible = ServerGroupsConfig.instance().enabled;
            // setRectangle takes width, height, x and y, so the box is 170 by 14 and centred:
            // width 400 gives x 115, spanning 115 to 285 at y 18.
            searchBox.setRectangle(170, 14, width / 2 - 85, 18);
        }
    }
}
