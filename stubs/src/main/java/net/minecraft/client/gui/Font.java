// Stand-in for Minecraft 26.1's Font (see README): 6 pixels a character, 9 a line.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        // Every character counts 6 pixels here, while the game's Font adds up each glyph's own
        // width.
        return text.length() * 6;
    }

    public int width(Component text) {
        return this.width(text.getString());
    }

    // Wraps the text at spaces into lines no wider than maxWidth (a longer word stands on its own line).
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            if (!line.isEmpty() && this.width(line + " " + word) > maxWidth) {
                lines.add(new FormattedCharSequence(line.toString()));
                line.setLength(0);
            }
            line.append(line.isEmpty() ? "" : " ").append(word);
        }
        if (!line.isEmpty()) {
            lines.add(new FormattedCharSequence(line.toString()));
        }
        return lines;
    }
}
