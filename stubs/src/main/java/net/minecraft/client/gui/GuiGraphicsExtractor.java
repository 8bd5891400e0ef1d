// Stand-in for Minecraft 26.1's GuiGraphicsExtractor, the renderer (see README): it draws nothing and
// records each fill, text, blit and tooltip line of a frame, in drawing order.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphicsExtractor {
    private final List<String> frame = new ArrayList<>();

    public List<String> frame() {
        return this.frame;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        this.frame.add(String.format("fill %d %d %d %d #%08X", x0, y0, x1, y1, color));
    }

    public void text(Font font, Component text, int x, int y, int color) {
        this.text(x, y, color, text.getString());
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        this.text(x, y, color, text.text());
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        this.text(font, text, x - font.width(text) / 2, y, color);
    }

    /**
     * The UV arguments are ignored, unlike the game, which samples that texture region; only the
     * target rectangle and texture are recorded.
     */
    public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
        this.frame.add(String.format("blit %d %d %d %d %s", x0, y0, x1 - x0, y1 - y0, texture));
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        this.frame.add(String.format("blit %d %d %d %d %s", x, y, width, height, texture));
    }

    /**
     * Recorded at once in call order, whereas the game draws tooltips last, over the rest of the
     * frame.
     */
    public void setTooltipForNextFrame(Component text, int x, int y) {
        this.frame.add(String.format("tooltip %d %d \"%s\"", x, y, text.getString()));
    }

    public void setTooltipForNextFrame(List<FormattedCharSequence> lines, int x, int y) {
        lines.forEach(line -> this.frame.add(String.format("tooltip %d %d \"%s\"", x, y, line.text())));
    }

    private void text(int x, int y, int color, String text) {
        this.frame.add(String.format("text %d %d #%08X \"%s\"", x, y, color, text));
    }
}
