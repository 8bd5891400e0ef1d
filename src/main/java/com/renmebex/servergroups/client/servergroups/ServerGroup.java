/*
 * Holds one group's display settings and stored server keys as plain public fields, and turns its
 * hex colour strings into opaque ARGB ints for drawing. primaryColor falls back to white when the
 * colour is null or blank. palette repairs a null or empty colour list in place. argbColorAt
 * blends between neighbouring palette stops by character position.
 */
package com.renmebex.servergroups.client.servergroups;

import java.util.ArrayList;
import java.util.List;

public class ServerGroup {
    public String name = "";
    public String color = "#FFFFFF";
    public boolean gradient;
    public List<String> colors = new ArrayList<>();
    public NameAlignment alignment = NameAlignment.CENTER;
    public int customNameOffset;
    public boolean collapsed;
    public boolean pinned;
    public List<String> servers = new ArrayList<>();

    public ServerGroup() {
    }

    /**
     * Stores the colour twice so the palette starts with two equal stops, which draws as a solid
     * colour even when gradient is on.
     */
    public ServerGroup(final String name, final String color) {
        this.name = name;
        this.color = color;
        this.colors.add(color);
        this.colors.add(color);
    }

    public int argbColor() {
        return argbColor(this.primaryColor());
    }

    /**
     * Maps index onto the palette and blends the two nearest stops. Example: length 5, three
     * stops, index 3 gives position 0.75, scaled 1.5, left 1, t 0.5, which is halfway between
     * stops 1 and 2. The last index gives scaled 2; the clamp lowers left to 1 with t 1, so left +
     * 1 stays in range.
     */
    public int argbColorAt(final int index, final int length) {
        final List<String> palette = this.palette();
        if (!this.gradient || length <= 1 || palette.size() <= 1) {
            return argbColor(palette.getFirst());
        }
        final float position = index / (float) (length - 1);
        final float scaled = position * (palette.size() - 1);
        final int left = Math.min((int) Math.floor(scaled), palette.size() - 2);
        final float t = scaled - left;
        return lerpColor(argbColor(palette.get(left)), argbColor(palette.get(left + 1)), t);
    }

    /**
     * Returns the live list, not a copy, and may replace the field, so callers that clear and
     * refill it change the group itself.
     */
    public List<String> palette() {
        if (this.colors == null || this.colors.isEmpty()) {
            this.colors = new ArrayList<>();
            this.colors.add(this.primaryColor());
            this.colors.add(this.primaryColor());
        }
        return this.colors;
    }

    public String primaryColor() {
        return this.color == null || this.color.isBlank() ? "#FFFFFF" : this.color;
    }

    /**
     * Accepts an optional leading '#' and exactly six hex digits, and forces alpha to FF.
     * Three-digit or eight-digit forms and null all become opaque white.
     */
    private static int argbColor(final String value) {
        String normalized = value == null ? "" : value.trim();
        if (normalized.startsWith("#")) {
            normalized = normalized.substring(1);
        }
        if (!normalized.matches("[0-9a-fA-F]{6}")) {
            return 0xFFFFFFFF;
        }
        return 0xFF000000 | Integer.parseInt(normalized, 16);
    }

    /**
     * Blends each channel separately and truncates toward zero, so halfway between 0x00 and 0xFF
     * gives 0x7F. Input alpha is ignored and the result is always opaque.
     */
    private static int lerpColor(final int from, final int to, final float t) {
        final int r = (int) (((from >> 16) & 0xFF) * (1.0F - t) + ((to >> 16) & 0xFF) * t);
        final int g = (int) (((from >> 8) & 0xFF) * (1.0F - t) + ((to >> 8) & 0xFF) * t);
        final int b = (int) ((from & 0xFF) * (1.0F - t) + (to & 0xFF) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    public enum NameAlignment {
        LEFT("server-groups.align.left"),
        CENTER("server-groups.align.center"),
        RIGHT("server-groups.align.right"),
        CUSTOM("server-groups.align.custom");

        private final String translationKey;

        NameAlignment(final String translationKey) {
            this.translationKey = translationKey;
        }

        public String translationKey() {
            return this.translationKey;
        }
    }
}
