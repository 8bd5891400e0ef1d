/*
 * Lets the user create a new server group or edit an existing one: a name, a name alignment with
 * an optional pixel offset, and one color or a gradient of colors. Colors are picked through an
 * HSB square, a hue strip or a hex box. The hex strings in colors are the source of truth; hue,
 * saturation and brightness mirror the selected entry, and setColor and syncHex convert between
 * the two. When editing, each valid change is written to storage at once through applyLiveChange
 * so the parent view updates live, and onClose writes back a snapshot taken in the constructor to
 * undo those edits. Saving writes the final state and leaves without going through onClose, so it
 * is not reverted.
 */
package com.renmebex.servergroups.client.servergroups;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

public class CreateServerGroupScreen extends Screen {
    private static final Component CREATE_TITLE = Component.translatable("server-groups.screen.create_group");
    private static final Component EDIT_TITLE = Component.translatable("server-groups.screen.edit_group");
    private static final Component NAME_LABEL = Component.translatable("server-groups.group.name");

    private final Screen parent;
    private final Runnable onChanged;
    /**
     * Null when creating; otherwise the group whose settings are changed live and restored on
     * cancel.
     */
    private final ServerGroup editingGroup;
    /**
     * Snapshot of the edited group's settings taken before any live change, used only by onClose
     * to roll back; left unfilled when creating.
     */
    private final ServerGroup originalGroup = new ServerGroup();
    /**
     * Hex strings in #RRGGBB form; the constructor pads this to two or more entries, removeColor
     * refuses to go below two and addColor stops at six. In single-color mode only the first entry
     * is shown and saved.
     */
    private final List<String> colors = new ArrayList<>();
    private EditBox nameEdit;
    private EditBox hexEdit;
    private Button doneButton;
    private Button modeButton;
    private Button alignmentButton;
    private Button offsetMinusButton;
    private Button offsetPlusButton;
    /**
     * Index into colors that the picker and hex box currently edit.
     */
    private int selectedColor;
    private boolean gradientMode;
    private ServerGroup.NameAlignment alignment = ServerGroup.NameAlignment.CENTER;
    /**
     * Horizontal shift in pixels from centered, used only under CUSTOM alignment; the offset
     * buttons keep it within -160..160 in steps of 8.
     */
    private int customNameOffset;
    /**
     * HSB components of the selected color, each in 0..1; the picker draws from and writes to
     * these.
     */
    private float hue;
    private float saturation;
    private float brightness;
    /**
     * Set by a left click inside the square or hue strip and cleared on any mouse release, so a
     * drag keeps updating even after the pointer leaves the area.
     */
    private boolean draggingSquare;
    private boolean draggingHue;
    /**
     * True while code writes into hexEdit, so onHexChanged skips the value it was just given and
     * does not write it back into colors.
     */
    private boolean syncingHex;

    public CreateServerGroupScreen(Screen parent, Runnable onChanged) {
        this(parent, onChanged, null);
    }

    /**
     * Takes its starting state from the edited group, or from two default colors when creating. A
     * palette with one entry is padded by repeating its first color, e.g. [c] becomes [c, c], so
     * gradient interpolation always has a pair. The picker starts on the first color.
     */
    public CreateServerGroupScreen(Screen parent, Runnable onChanged, ServerGroup editingGroup) {
        super(editingGroup == null ? CREATE_TITLE : EDIT_TITLE);
        this.parent = parent;
        this.onChanged = onChanged;
        this.editingGroup = editingGroup;
        this.gradientMode = editingGroup != null && editingGroup.gradient;
        if (editingGroup != null) {
            // A missing alignment shows as CENTER here, while the snapshot keeps the null so a
            // cancel restores it exactly.
            this.alignment = editingGroup.alignment == null ? ServerGroup.NameAlignment.CENTER : editingGroup.alignment;
            this.customNameOffset = editingGroup.customNameOffset;
            this.originalGroup.name = editingGroup.name;
            this.originalGroup.gradient = editingGroup.gradient;
            this.originalGroup.colors.addAll(editingGroup.palette());
            this.originalGroup.alignment = editingGroup.alignment;
            this.originalGroup.customNameOffset = editingGroup.customNameOffset;
        }
        this.colors.addAll(editingGroup == null ? List.of("#FFFFFF", "#55FFFF") : editingGroup.palette());
        while (this.colors.size() < 2) {
            this.colors.add(this.colors.getFirst());
        }
        this.setColor(this.colors.getFirst());
    }

    @Override
    protected void init() {
        // Each value is set before its responder is attached, so filling the boxes does not fire
        // updateDoneButton or applyLiveChange.
        this.nameEdit = new EditBox(this.font, this.width / 2 - 112, 82, 224, 20, NAME_LABEL);
        this.nameEdit.setMaxLength(64);
        this.nameEdit.setValue(this.editingGroup == null ? "" : this.editingGroup.name);
        this.nameEdit.setResponder(value -> {
            this.updateDoneButton();
            this.applyLiveChange();
        });
        // Added for input only; extractRenderState draws it by hand.
        this.addWidget(this.nameEdit);

        this.alignmentButton = this.addRenderableWidget(
                Button.builder(this.alignmentLabel(), button -> {
                    this.cycleAlignment();
                    this.applyLiveChange();
                }).bounds(this.width / 2 - 112, 108, 148, 20).build()
        );
        this.offsetMinusButton = this.addRenderableWidget(
                Button.builder(Component.literal("<"), button -> {
                    // Each press moves the name 8 pixels left and clamps at -160, e.g. -156
                    // becomes -160; the press also switches to CUSTOM so the offset takes effect.
                    this.customNameOffset = Math.max(-160, this.customNameOffset - 8);
                    this.alignment = ServerGroup.NameAlignment.CUSTOM;
                    this.updateAlignmentButtons();
                    this.applyLiveChange();
                }).bounds(this.width / 2 + 40, 108, 34, 20).build()
        );
        this.offsetPlusButton = this.addRenderableWidget(
                Button.builder(Component.literal(">"), button -> {
                    // Same step on the right side, clamped at +160.
                    this.customNameOffset = Math.min(160, this.customNameOffset + 8);
                    this.alignment = ServerGroup.NameAlignment.CUSTOM;
                    this.updateAlignmentButtons();
                    this.applyLiveChange();
                }).bounds(this.width / 2 + 78, 108, 34, 20).build()
        );
        this.modeButton = this.addRenderableWidget(
                Button.builder(this.modeLabel(), button -> {
                    // Switching to single mode keeps the extra colors in the list; visibleColors
                    // ignores them until gradient mode returns.
                    this.gradientMode = !this.gradientMode;
                    this.modeButton.setMessage(this.modeLabel());
                    this.applyLiveChange();
                }).bounds(this.width / 2 - 112, 134, 108, 20).build()
        );
        // The + and - buttons stay enabled whatever the count; addColor and removeColor do nothing
        // at the six and two limits.
        this.addRenderableWidget(
                Button.builder(Component.literal("+"), button -> this.addColor())
                        .bounds(this.width / 2 + 4, 134, 52, 20)
                        .build()
        );
        this.addRenderableWidget(
                Button.builder(Component.literal("-"), button -> this.removeColor())
                        .bounds(this.width / 2 + 60, 134, 52, 20)
                        .build()
        );

        // Length 7 fits #RRGGBB; the leading # is optional because normalizedHex adds it.
        this.hexEdit = new EditBox(this.font, this.width / 2 + 18, 244, 94, 20, Component.translatable("server-groups.color.hex"));
        this.hexEdit.setMaxLength(7);
        this.hexEdit.setValue(this.colors.get(this.selectedColor));
        this.hexEdit.setResponder(this::onHexChanged);
        this.addWidget(this.hexEdit);

        // Its enabled state comes from updateDoneButton, which the name and hex responders call.
        this.doneButton = this.addRenderableWidget(
                Button.builder(CommonComponents.GUI_DONE, button -> this.saveGroup())
                        .bounds(this.width / 2 - 112, this.height / 4 + 202, 108, 20)
                        .build()
        );
        this.addRenderableWidget(
                Button.builder(CommonComponents.GUI_CANCEL, button -> this.onClose())
                        .bounds(this.width / 2 + 4, this.height / 4 + 202, 108, 20)
                        .build()
        );
        // These run last because both need the buttons created above; before this point their null
        // checks skip the work.
        this.updateAlignmentButtons();
        this.updateDoneButton();
    }

    @Override
    protected void setInitialFocus() {
        this.setInitialFocus(this.nameEdit);
    }

    /**
     * Left clicks are tested against the color dots first, then the picker, before normal widget
     * handling; a hit on either consumes the click.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == 0 && this.handleColorDotClick(event.x(), event.y())) {
            return true;
        }
        if (event.button() == 0 && this.handleColorMouse(event.x(), event.y())) {
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // Only the area where the drag started is updated; positions outside it are clamped by the
        // update methods.
        if (event.button() == 0 && this.draggingSquare) {
            this.updateSquareColor(event.x(), event.y());
            return true;
        }
        if (event.button() == 0 && this.draggingHue) {
            this.updateHue(event.y());
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Both flags clear on a release of any button.
        this.draggingSquare = false;
        this.draggingHue = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Enter saves only when Done would be clickable, so the keyboard and the button share the
        // same validation.
        if (event.key() == GLFW.GLFW_KEY_ENTER && this.doneButton.active) {
            this.saveGroup();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // Undoes live edits by writing the snapshot back; a new group was never stored, so there
        // is nothing to undo then.
        if (this.editingGroup != null) {
            ServerGroupStorage.instance().updateGroup(this.editingGroup, this.originalGroup.name, this.originalGroup.gradient, this.originalGroup.colors, this.originalGroup.alignment, this.originalGroup.customNameOffset);
            this.onChanged.run();
        }
        this.minecraft.gui.setScreen(this.parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The two edit boxes are drawn after the color panel, so the hex box, which sits inside
        // the panel, appears on top of it.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(this.font, this.title, this.width / 2, 28, 0xFFFFFFFF);
        this.extractPreview(graphics);
        graphics.text(this.font, NAME_LABEL, this.width / 2 - 111, 70, 0xFFA0A0A0);
        graphics.text(this.font, Component.translatable("server-groups.align.title"), this.width / 2 - 111, 100, 0xFFA0A0A0);
        this.extractColorEditor(graphics);
        this.nameEdit.extractRenderState(graphics, mouseX, mouseY, partialTick);
        this.hexEdit.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Three nested fills give an outer frame, a 1-pixel inner edge and a dark body spanning y 160
     * to 288. The offsets passed below place the dots at x center-106, y 190 and the picker at y
     * 209; handleColorDotClick, handleColorMouse, updateSquareColor and updateHue hard-code these
     * same positions and must change with them.
     */
    private void extractColorEditor(GuiGraphicsExtractor graphics) {
        int panelX = this.width / 2 - 116;
        int panelY = 160;
        int panelW = 232;
        int panelH = 128;
        graphics.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xDD000000);
        graphics.fill(panelX + 1, panelY + 1, panelX + panelW - 1, panelY + panelH - 1, 0xFF1F1F1F);
        graphics.fill(panelX + 2, panelY + 2, panelX + panelW - 2, panelY + panelH - 2, 0xFF050505);

        this.extractGradientBar(graphics, panelX + 10, panelY + 9, 212, 14);
        this.extractColorDots(graphics, panelX + 10, panelY + 30);
        this.extractPicker(graphics, panelX + 10, panelY + 49);
        graphics.text(this.font, Component.translatable("server-groups.color.hex"), this.width / 2 - 8, 250, 0xFFFFFFFF);
    }

    /**
     * The square is drawn in 2x2 blocks across 72 pixels. Saturation grows left to right as x/71
     * and brightness falls top to bottom as 1 - y/71, all at the current hue. The 12-pixel hue
     * strip starts 8 pixels to the right and runs from hue 0 at the top to 1 at the bottom. A
     * white-ringed black dot marks the selected saturation and brightness, and a white bar marks
     * the hue.
     */
    private void extractPicker(GuiGraphicsExtractor graphics, int squareX, int squareY) {
        int squareSize = 72;
        for (int y = 0; y < squareSize; y += 2) {
            for (int x = 0; x < squareSize; x += 2) {
                float sat = x / (float) (squareSize - 1);
                float bri = 1.0f - y / (float) (squareSize - 1);
                graphics.fill(squareX + x, squareY + y, squareX + x + 2, squareY + y + 2, 0xFF000000 | Color.HSBtoRGB(this.hue, sat, bri));
            }
        }

        int hueX = squareX + squareSize + 8;
        for (int y = 0; y < squareSize; y += 2) {
            float h = y / (float) (squareSize - 1);
            graphics.fill(hueX, squareY + y, hueX + 12, squareY + y + 2, 0xFF000000 | Color.HSBtoRGB(h, 1.0f, 1.0f));
        }

        int selectedX = squareX + Math.round(this.saturation * (squareSize - 1));
        int selectedY = squareY + Math.round((1.0f - this.brightness) * (squareSize - 1));
        graphics.fill(selectedX - 2, selectedY - 2, selectedX + 3, selectedY + 3, 0xFFFFFFFF);
        graphics.fill(selectedX - 1, selectedY - 1, selectedX + 2, selectedY + 2, 0xFF000000);

        int hueY = squareY + Math.round(this.hue * (squareSize - 1));
        graphics.fill(hueX - 2, hueY - 1, hueX + 14, hueY + 2, 0xFFFFFFFF);
    }

    /**
     * Draws the name as it will appear, showing the name label's text when the name is blank. Thin
     * lines fill the row on each side and stop 10 pixels short of the text. Each character is
     * drawn separately so it can take its own color from previewColorAt, which spreads the
     * gradient over the character count rather than over pixel width.
     */
    private void extractPreview(GuiGraphicsExtractor graphics) {
        int x = this.width / 2 - 112;
        int y = 48;
        int width = 224;
        int textY = y + 9;
        // nameEdit is null until init has run.
        String previewName = this.nameEdit == null || this.nameEdit.getValue().trim().isEmpty()
                ? Component.translatable("server-groups.group.name").getString()
                : this.nameEdit.getValue().trim();
        int textWidth = this.font.width(previewName);
        int textX = this.previewTextX(x, width, textWidth);
        // Math.max and Math.min stop a line from being drawn backwards when the text reaches the
        // box edge.
        graphics.fill(x, textY + 4, Math.max(x, textX - 10), textY + 5, 0x663A3A3A);
        graphics.fill(Math.min(x + width, textX + textWidth + 10), textY + 4, x + width, textY + 5, 0x663A3A3A);
        int currentX = textX;
        for (int i = 0; i < previewName.length(); i++) {
            String c = previewName.substring(i, i + 1);
            graphics.text(this.font, Component.literal(c), currentX, textY, this.previewColorAt(i, Math.max(1, previewName.length())));
            currentX += this.font.width(c);
        }
    }

    /**
     * The result is clamped between 10 pixels in from the left edge and the point where the text
     * ends 10 pixels before the right edge. E.g. with box width 224, text 40 wide and offset +160,
     * the centered start x+92 plus 160 gives x+252, which is clamped to x+174. Text wider than 204
     * pixels makes right - textWidth fall below left, so Math.max pins it to the left.
     */
    private int previewTextX(int x, int width, int textWidth) {
        int left = x + 10;
        int right = x + width - 10;
        int textX;
        switch (this.alignment) {
            case LEFT -> textX = left;
            case RIGHT -> textX = right - textWidth;
            case CUSTOM -> textX = x + width / 2 - textWidth / 2 + this.customNameOffset;
            case CENTER -> textX = x + width / 2 - textWidth / 2;
            default -> textX = x + width / 2 - textWidth / 2;
        }

        return Math.max(left, Math.min(right - textWidth, textX));
    }

    /**
     * Draws one 1-pixel column per step, each colored by its position across the full bar width.
     */
    private void extractGradientBar(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        for (int i = 0; i < width; i++) {
            graphics.fill(x + i, y, x + i + 1, y + height, this.previewColorAt(i, width));
        }
    }

    /**
     * In single mode only the first color gets a dot. The selected dot has a white frame and the
     * rest have grey frames.
     */
    private void extractColorDots(GuiGraphicsExtractor graphics, int x, int y) {
        int count = this.gradientMode ? this.colors.size() : 1;
        for (int i = 0; i < count; i++) {
            int dotX = x + i * 22;
            int color = this.parseHex(this.colors.get(i));
            graphics.fill(dotX - 1, y - 1, dotX + 17, y + 17, i == this.selectedColor ? 0xFFFFFFFF : 0xFF606060);
            graphics.fill(dotX, y, dotX + 16, y + 16, color);
        }
    }

    /**
     * Hit areas are 20 pixels square, 2 pixels wider on each side than the 16-pixel dot. Picking a
     * dot loads its color into the picker and the hex box with syncingHex set, so the hex
     * responder does not treat it as user input.
     */
    private boolean handleColorDotClick(double mouseX, double mouseY) {
        int x = this.width / 2 - 106;
        int y = 190;
        int count = this.gradientMode ? this.colors.size() : 1;

        for (int i = 0; i < count; i++) {
            int dotX = x + i * 22;
            if (mouseX >= dotX - 2 && mouseX < dotX + 18 && mouseY >= y - 2 && mouseY < y + 18) {
                this.selectedColor = i;
                this.setColor(this.colors.get(i));
                this.syncingHex = true;
                this.hexEdit.setValue(this.colors.get(i));
                this.syncingHex = false;
                return true;
            }
        }

        return false;
    }

    /**
     * Starts a drag on the square or the hue strip and applies the click position at once; both
     * areas are 72 pixels tall and start at y 209.
     */
    private boolean handleColorMouse(double mouseX, double mouseY) {
        int squareX = this.width / 2 - 106;
        int squareY = 209;
        int squareSize = 72;
        int hueX = squareX + squareSize + 8;

        if (mouseX >= squareX && mouseX < squareX + squareSize && mouseY >= squareY && mouseY < squareY + squareSize) {
            this.draggingSquare = true;
            this.updateSquareColor(mouseX, mouseY);
            return true;
        }
        if (mouseX >= hueX && mouseX < hueX + 12 && mouseY >= squareY && mouseY < squareY + squareSize) {
            this.draggingHue = true;
            this.updateHue(mouseY);
            return true;
        }
        return false;
    }

    /**
     * Maps the pointer to saturation and brightness in 0..1 on the same /71 scale the square is
     * drawn with, then stores the resulting hex in the selected slot through syncHex.
     */
    private void updateSquareColor(double mouseX, double mouseY) {
        int squareX = this.width / 2 - 106;
        int squareY = 209;
        int squareSize = 72;
        this.saturation = Mth.clamp((float) (mouseX - squareX) / (squareSize - 1), 0.0f, 1.0f);
        this.brightness = 1.0f - Mth.clamp((float) (mouseY - squareY) / (squareSize - 1), 0.0f, 1.0f);
        // Snap to pure white near the top-left corner of the square
        if (this.brightness > 0.985f && this.saturation < 0.035f) {
            this.brightness = 1.0f;
            this.saturation = 0.0f;
        }
        this.syncHex();
    }

    /**
     * Hue follows the pointer's vertical position on the same 0..1 scale the strip is drawn with.
     */
    private void updateHue(double mouseY) {
        int squareY = 209;
        int squareSize = 72;
        this.hue = Mth.clamp((float) (mouseY - squareY) / (squareSize - 1), 0.0f, 1.0f);
        this.syncHex();
    }

    /**
     * Duplicates the selected color and selects the copy; the picker and hex box already show that
     * value, so only a live update is needed.
     */
    private void addColor() {
        if (this.colors.size() < 6) {
            this.colors.add(this.colors.get(this.selectedColor));
            this.selectedColor = this.colors.size() - 1;
            this.applyLiveChange();
        }
    }

    /**
     * Keeps at least two colors. The selection is clamped to the new end, e.g. removing index 2 of
     * three leaves index 1 selected. syncHex then refreshes the hex box and writes the picker's
     * value back into that slot.
     */
    private void removeColor() {
        if (this.colors.size() > 2) {
            this.colors.remove(this.selectedColor);
            this.selectedColor = Math.max(0, Math.min(this.selectedColor, this.colors.size() - 1));
            this.setColor(this.colors.get(this.selectedColor));
            this.syncHex();
        }
    }

    /**
     * Writes the trimmed name and current settings, then returns to the parent directly instead of
     * through onClose, so the snapshot is not written back over the saved values.
     */
    private void saveGroup() {
        if (this.editingGroup == null) {
            ServerGroupStorage.instance().addGroup(this.nameEdit.getValue().trim(), this.gradientMode, this.visibleColors(), this.alignment, this.customNameOffset);
        } else {
            ServerGroupStorage.instance().updateGroup(this.editingGroup, this.nameEdit.getValue().trim(), this.gradientMode, this.visibleColors(), this.alignment, this.customNameOffset);
        }
        this.onChanged.run();
        this.minecraft.gui.setScreen(this.parent);
    }

    /**
     * Accepts six hex digits with or without a #, e.g. " 55ffff" is trimmed, prefixed and stored
     * as #55FFFF. Incomplete input leaves colors untouched, but the Done state is refreshed either
     * way, so a half-typed value disables saving.
     */
    private void onHexChanged(String value) {
        if (!this.syncingHex && this.normalizedHex(value).matches("#[0-9a-fA-F]{6}")) {
            this.colors.set(this.selectedColor, this.normalizedHex(value).toUpperCase());
            this.setColor(value);
            this.applyLiveChange();
        }
        this.updateDoneButton();
    }

    /**
     * Pushes the picker's HSB value into the selected color slot and into the hex box with the
     * responder muted, then refreshes Done and the live preview.
     */
    private void syncHex() {
        this.colors.set(this.selectedColor, this.hexColor());
        this.syncingHex = true;
        this.hexEdit.setValue(this.hexColor());
        this.syncingHex = false;
        this.updateDoneButton();
        this.applyLiveChange();
    }

    /**
     * Done needs a non-blank name and a complete hex value; the null check covers calls made
     * before the button exists.
     */
    private void updateDoneButton() {
        if (this.doneButton != null) {
            this.doneButton.active = !this.nameEdit.getValue().trim().isEmpty() && this.normalizedHex(this.hexEdit.getValue()).matches("#[0-9a-fA-F]{6}");
        }
    }

    private Component modeLabel() {
        return Component.translatable(this.gradientMode ? "server-groups.color.gradient" : "server-groups.color.single");
    }

    /**
     * CUSTOM shows the numeric offset; other modes show their translated name.
     */
    private Component alignmentLabel() {
        if (this.alignment == ServerGroup.NameAlignment.CUSTOM) {
            return Component.translatable("server-groups.align.button_custom", this.customNameOffset);
        }
        return Component.translatable("server-groups.align.button", Component.translatable(this.alignment.translationKey()));
    }

    /**
     * Steps to the next enum constant, wrapping from the last back to the first.
     */
    private void cycleAlignment() {
        ServerGroup.NameAlignment[] values = ServerGroup.NameAlignment.values();
        this.alignment = values[(this.alignment.ordinal() + 1) % values.length];
        this.updateAlignmentButtons();
    }

    /**
     * The offset buttons work only under CUSTOM; the null checks allow calls before init creates
     * the buttons.
     */
    private void updateAlignmentButtons() {
        if (this.alignmentButton != null) {
            this.alignmentButton.setMessage(this.alignmentLabel());
        }
        boolean custom = this.alignment == ServerGroup.NameAlignment.CUSTOM;
        if (this.offsetMinusButton != null) {
            this.offsetMinusButton.active = custom;
        }
        if (this.offsetPlusButton != null) {
            this.offsetPlusButton.active = custom;
        }
    }

    /**
     * Live writes happen only when editing an existing group and the hex box holds a complete
     * color, so a half-typed hex value is not pushed.
     */
    private void applyLiveChange() {
        if (this.editingGroup != null && this.nameEdit != null && this.hexEdit != null && this.normalizedHex(this.hexEdit.getValue()).matches("#[0-9a-fA-F]{6}")) {
            ServerGroupStorage.instance().updateGroup(this.editingGroup, this.nameEdit.getValue().trim(), this.gradientMode, this.visibleColors(), this.alignment, this.customNameOffset);
            this.onChanged.run();
        }
    }

    /**
     * Single mode saves the first color twice so the palette still has two entries; gradient mode
     * saves a copy of the whole list.
     */
    private List<String> visibleColors() {
        return this.gradientMode ? new ArrayList<>(this.colors) : List.of(this.colors.getFirst(), this.colors.getFirst());
    }

    /**
     * Loads a hex string into hue, saturation and brightness, dropping alpha; unparsable input
     * becomes white through parseHex.
     */
    private void setColor(String value) {
        int rgb = this.parseHex(value) & 0x00FFFFFF;
        float[] hsb = Color.RGBtoHSB((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, null);
        this.hue = hsb[0];
        this.saturation = hsb[1];
        this.brightness = hsb[2];
    }

    /**
     * Maps index over 0..total-1 onto the color list and blends the two neighbouring colors. E.g.
     * with three colors, total 212 and index 150, position is 0.711 and scaled is 1.422, so colors
     * 1 and 2 are blended at t 0.422. At the last index scaled is 2.0, so left is clamped to 1 and
     * t becomes 1, giving exactly the final color. Single mode, a single step or a single color
     * returns the first color.
     */
    private int previewColorAt(int index, int total) {
        if (!this.gradientMode || total <= 1 || this.colors.size() <= 1) {
            return this.parseHex(this.colors.getFirst());
        }
        float position = index / (float) (total - 1);
        float scaled = position * (this.colors.size() - 1);
        int left = Math.min((int) Math.floor(scaled), this.colors.size() - 2);
        float t = scaled - left;
        return lerp(this.parseHex(this.colors.get(left)), this.parseHex(this.colors.get(left + 1)), t);
    }

    /**
     * Returns an opaque ARGB int; digits that do not parse, including a lone #, give opaque white.
     */
    private int parseHex(String value) {
        try {
            return 0xFF000000 | Integer.parseInt(this.normalizedHex(value).substring(1), 16);
        } catch (NumberFormatException ignored) {
            return 0xFFFFFFFF;
        }
    }

    /**
     * Blends each RGB channel linearly, truncating toward zero, and always returns full alpha.
     */
    private static int lerp(int from, int to, float t) {
        int r = (int) ((((from >> 16) & 255) * (1.0f - t)) + (((to >> 16) & 255) * t));
        int g = (int) ((((from >> 8) & 255) * (1.0f - t)) + (((to >> 8) & 255) * t));
        int b = (int) (((from & 255) * (1.0f - t)) + ((to & 255) * t));
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Produces uppercase six-digit hex with leading zeros, e.g. RGB 0x0000FF gives #0000FF.
     */
    private String hexColor() {
        int rgb = Color.HSBtoRGB(this.hue, this.saturation, this.brightness) & 0x00FFFFFF;
        return String.format("#%06X", rgb);
    }

    /**
     * Trims the value and adds a leading # if missing; it does not check the digits.
     */
    private String normalizedHex(String value) {
        String normalized = value.trim();
        return normalized.startsWith("#") ? normalized : "#" + normalized;
    }
}
