/*
 * Draws one group header row in the multiplayer server list. The row shows a collapse arrow,
 * divider lines around the name, the name coloured per character, and, while hovered, a heart
 * (pin) and a gear (settings) button with tooltips. When the group is collapsed, the row also
 * draws a grid of miniature server icons. Callers can use the public hit tests and
 * hoveredCollapsedServer to resolve clicks with the same geometry the drawing uses.
 * collapsedHeightFor sizes the row from the same ServerGroupsConfig icon size and per-row count
 * that the grid layout reads.
 */
package com.renmebex.servergroups.client.servergroups;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

public class ServerGroupHeaderEntry extends ServerSelectionList.Entry {
    /**
     * Row height when there is no icon grid; collapsedHeightFor also returns it for a group with
     * no servers.
     */
    public static final int EXPANDED_HEIGHT = 18;
    public static final int COLLAPSED_HEIGHT = 36;
    /**
     * Pixel gap between miniature icons, used both across and down. Drawing, hit testing and the
     * height calculation all use it.
     */
    private static final int COLLAPSED_ICON_SPACING = 3;

    private final Minecraft minecraft = Minecraft.getInstance();
    private final ServerGroup group;
    /**
     * Servers drawn as miniature icons when the group is collapsed; list order sets each icon's
     * grid cell.
     */
    private final List<ServerData> collapsedServers;

    public ServerGroupHeaderEntry(final ServerGroup group, final List<ServerData> collapsedServers) {
        this.group = group;
        this.collapsedServers = collapsedServers;
    }

    public ServerGroup group() {
        return this.group;
    }

    public static int collapsedHeightFor(final int serverCount) {
        if (serverCount <= 0) {
            return EXPANDED_HEIGHT;
        }
        final ServerGroupsConfig config = ServerGroupsConfig.instance();
        // Ceiling division. For example, 7 servers at 4 per row gives (7 + 3) / 4 = 2 rows; with
        // 16 px icons the height is 19 + 2 * 19 = 57.
        final int rows = (serverCount + config.miniatureIconsPerRow() - 1) / config.miniatureIconsPerRow();
        return 19 + rows * (config.miniatureIconSize() + COLLAPSED_ICON_SPACING);
    }

    /**
     * Hit box is a 14 px square at the content's top-left corner, which covers the arrow drawn 2
     * px in.
     */
    public boolean overCollapseButton(final double mouseX, final double mouseY) {
        return mouseX >= this.getContentX() && mouseX < this.getContentX() + 14
                && mouseY >= this.getContentY() && mouseY < this.getContentY() + 14;
    }

    /**
     * Hit box is a 12 px square against the right edge, centred vertically. The 8 px gear drawn at
     * right - 10, middle - 4 sits inside it with a 2 px margin.
     */
    public boolean overGearButton(final double mouseX, final double mouseY) {
        final int x = this.getContentRight() - 12;
        final int y = this.getContentYMiddle() - 6;
        return mouseX >= x && mouseX < x + 12 && mouseY >= y && mouseY < y + 12;
    }

    /**
     * Same 12 px box shifted 14 px further left. The heart is drawn at right - 24, giving the same
     * 2 px margin.
     */
    public boolean overPinButton(final double mouseX, final double mouseY) {
        final int x = this.getContentRight() - 26;
        final int y = this.getContentYMiddle() - 6;
        return mouseX >= x && mouseX < x + 12 && mouseY >= y && mouseY < y + 12;
    }

    @Override
    public void extractContent(
            final GuiGraphicsExtractor graphics,
            final int mouseX,
            final int mouseY,
            final boolean hovered,
            final float partialTick
    ) {
        final int textY = this.getContentY() + 3;
        final int textWidth = this.minecraft.font.width(this.group.name);
        final int textX = this.alignedTextX(textWidth);

        final int arrowColor = hovered ? 0xFFFFFFFF : 0xFFB0B0B0;
        final int lineColor = 0x443A3A3A;
        graphics.text(this.minecraft.font, Component.literal(this.group.collapsed ? ">" : "v"), this.getContentX() + 2, textY, arrowColor);
        // Left divider runs from just past the arrow to 8 px before the name. The max keeps the
        // end from passing the start, so a name near the left edge shrinks the line to zero width.
        // The right divider mirrors this.
        graphics.fill(this.getContentX() + 18, textY + 4, Math.max(this.getContentX() + 18, textX - 8), textY + 5, lineColor);
        graphics.fill(Math.min(this.getContentRight() - 18, textX + textWidth + 8), textY + 4, this.getContentRight() - 18, textY + 5, lineColor);

        this.extractGroupName(graphics, textX, textY);

        // The icons and tooltips appear only while the row is hovered; the hit-test methods do not
        // check hover themselves.
        if (hovered) {
            this.extractHeartIcon(graphics, this.getContentRight() - 24, this.getContentYMiddle() - 4, this.group.pinned, this.overPinButton(mouseX, mouseY));
            if (this.overPinButton(mouseX, mouseY)) {
                graphics.setTooltipForNextFrame(Component.translatable(this.group.pinned ? "server-groups.group.unpin" : "server-groups.group.pin"), mouseX, mouseY);
            }
            this.extractSettingsIcon(graphics, this.getContentRight() - 10, this.getContentYMiddle() - 4, this.overGearButton(mouseX, mouseY));
            if (this.overGearButton(mouseX, mouseY)) {
                graphics.setTooltipForNextFrame(Component.translatable("server-groups.group.settings"), mouseX, mouseY);
            }
        }

        // textY + 13 equals content top + 16, the same start row that collapsedIconAt tests
        // against.
        if (this.group.collapsed) {
            this.extractCollapsedIcons(graphics, textY + 13);
        }
    }

    /**
     * Returns null when the group is expanded or the point falls on no icon, including the spacing
     * gaps.
     */
    public @Nullable ServerData hoveredCollapsedServer(final double mouseX, final double mouseY) {
        return this.collapsedIconAt(mouseX, mouseY);
    }

    /**
     * Draws one character at a time so each can take its own gradient colour. It advances by that
     * character's width. For example, "abc" with a red-to-blue palette gets red, the midpoint
     * blend, then blue.
     */
    private void extractGroupName(final GuiGraphicsExtractor graphics, final int x, final int y) {
        int currentX = x;
        final int length = this.group.name.length();
        for (int i = 0; i < length; i++) {
            final String character = this.group.name.substring(i, i + 1);
            graphics.text(this.minecraft.font, Component.literal(character), currentX, y, this.group.argbColorAt(i, length));
            currentX += this.minecraft.font.width(character);
        }
    }

    /**
     * Margins are 24 px left, for the arrow, and 32 px right, for the buttons. A null alignment is
     * treated as CENTER.
     */
    private int alignedTextX(final int textWidth) {
        final ServerGroup.NameAlignment alignment = this.group.alignment == null ? ServerGroup.NameAlignment.CENTER : this.group.alignment;
        final int left = this.getContentX() + 24;
        final int right = this.getContentRight() - 32;
        final int x = switch (alignment) {
            case LEFT -> left;
            case RIGHT -> right - textWidth;
            case CENTER -> this.getContentXMiddle() - textWidth / 2;
            case CUSTOM -> this.getContentXMiddle() - textWidth / 2 + this.group.customNameOffset;
        };
        // Clamps the name into [left, right - textWidth]. If the name is wider than that space,
        // max picks left, so the name starts at the left margin. A CUSTOM offset of +500 ends up
        // with the name ending at right.
        return Math.max(left, Math.min(right - textWidth, x));
    }

    /**
     * Grid layout must match collapsedIconAt, or hovering and clicking will hit the wrong icon.
     */
    private void extractCollapsedIcons(final GuiGraphicsExtractor graphics, final int y) {
        final ServerGroupsConfig config = ServerGroupsConfig.instance();
        final int iconSize = config.miniatureIconSize();
        final int iconsPerRow = config.miniatureIconsPerRow();
        final int startX = this.getContentX() + 24;
        for (int i = 0; i < this.collapsedServers.size(); i++) {
            final int column = i % iconsPerRow;
            final int row = i / iconsPerRow;
            final int x = startX + column * (iconSize + COLLAPSED_ICON_SPACING);
            final int iconY = y + row * (iconSize + COLLAPSED_ICON_SPACING);
            ServerIconRenderer.render(graphics, this.collapsedServers.get(i), x, iconY, iconSize);
        }
    }

    /**
     * Prefers the server's motd and falls back to its name, wrapping to 220 px. If wrapping yields
     * no lines, the plain name is shown instead.
     */
    public void extractCollapsedIconTooltip(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        final ServerData hoveredServer = this.collapsedIconAt(mouseX, mouseY);
        if (hoveredServer != null) {
            final Component tooltip = hoveredServer.motd == null ? Component.literal(hoveredServer.name) : hoveredServer.motd;
            final List<FormattedCharSequence> lines = this.minecraft.font.split(tooltip, 220);
            if (lines.isEmpty()) {
                graphics.setTooltipForNextFrame(Component.literal(hoveredServer.name), mouseX, mouseY);
            } else {
                graphics.setTooltipForNextFrame(lines, mouseX, mouseY);
            }
        }
    }

    /**
     * Returns the first icon whose square contains the point. Icons never overlap, so at most one
     * can match.
     */
    private @Nullable ServerData collapsedIconAt(final double mouseX, final double mouseY) {
        if (!this.group.collapsed) {
            return null;
        }
        final ServerGroupsConfig config = ServerGroupsConfig.instance();
        final int iconSize = config.miniatureIconSize();
        final int iconsPerRow = config.miniatureIconsPerRow();
        final int startX = this.getContentX() + 24;
        final int startY = this.getContentY() + 16;
        for (int i = 0; i < this.collapsedServers.size(); i++) {
            final int column = i % iconsPerRow;
            final int row = i / iconsPerRow;
            final int x = startX + column * (iconSize + COLLAPSED_ICON_SPACING);
            final int y = startY + row * (iconSize + COLLAPSED_ICON_SPACING);
            if (mouseX >= x && mouseX < x + iconSize && mouseY >= y && mouseY < y + iconSize) {
                return this.collapsedServers.get(i);
            }
        }
        return null;
    }

    /**
     * Builds an 8 by 8 gear from filled rectangles. The lighter colour goes on the top and left
     * and the darker on the bottom and right, around a near-black centre.
     */
    private void extractSettingsIcon(final GuiGraphicsExtractor graphics, final int x, final int y, final boolean highlighted) {
        final int color = highlighted ? 0xFFFFFFFF : 0xFFD0D0D0;
        final int dark = highlighted ? 0xFF8A8A8A : 0xFF5C5C5C;
        graphics.fill(x + 3, y, x + 5, y + 1, color);
        graphics.fill(x + 3, y + 7, x + 5, y + 8, dark);
        graphics.fill(x, y + 3, x + 1, y + 5, color);
        graphics.fill(x + 7, y + 3, x + 8, y + 5, dark);
        graphics.fill(x + 1, y + 1, x + 3, y + 3, color);
        graphics.fill(x + 5, y + 1, x + 7, y + 3, color);
        graphics.fill(x + 1, y + 5, x + 3, y + 7, color);
        graphics.fill(x + 5, y + 5, x + 7, y + 7, dark);
        graphics.fill(x + 2, y + 2, x + 6, y + 6, color);
        graphics.fill(x + 3, y + 3, x + 5, y + 5, 0xFF101010);
    }

    /**
     * Draws the white heart outline first, then overwrites its interior. The order matters because
     * later fills cover earlier ones. An unpinned group gets a near-black interior instead of red.
     */
    private void extractHeartIcon(final GuiGraphicsExtractor graphics, final int x, final int y, final boolean filled, final boolean highlighted) {
        final int color = highlighted ? 0xFFFFFFFF : 0xFFD8D8D8;
        final int fill = highlighted ? 0xFFFF6B6B : 0xFFE04242;
        final int inner = filled ? fill : 0xFF0E0E0E;
        graphics.fill(x + 1, y, x + 3, y + 1, color);
        graphics.fill(x + 5, y, x + 7, y + 1, color);
        graphics.fill(x, y + 1, x + 4, y + 3, color);
        graphics.fill(x + 4, y + 1, x + 8, y + 3, color);
        graphics.fill(x + 1, y + 3, x + 7, y + 5, color);
        graphics.fill(x + 2, y + 5, x + 6, y + 7, color);
        graphics.fill(x + 3, y + 7, x + 5, y + 8, color);
        graphics.fill(x + 1, y + 1, x + 3, y + 3, inner);
        graphics.fill(x + 5, y + 1, x + 7, y + 3, inner);
        graphics.fill(x + 2, y + 3, x + 6, y + 5, inner);
        graphics.fill(x + 3, y + 5, x + 5, y + 7, inner);
    }

    @Override
    public Component getNarration() {
        return Component.translatable("server-groups.narration.group", this.group.name);
    }

    /**
     * Header rows are not servers, so joining does nothing.
     */
    @Override
    public void join() {
    }

    @Override
    protected boolean matches(final ServerSelectionList.Entry other) {
        // Compares group objects by identity, not by name, so two groups with the same name stay
        // separate entries.
        return other instanceof ServerGroupHeaderEntry header && header.group == this.group;
    }
}
