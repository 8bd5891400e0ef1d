// Stand-in for Minecraft 26.1's EditBox (see README): one line of text, edited at its end while focused;
// the responder hears every change.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private int textColor = 0xFFE0E0E0;
    private Consumer<String> responder = value -> { };

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        this.setValue(this.value);
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        String limited = value.length() > this.maxLength ? value.substring(0, this.maxLength) : value;
        if (!limited.equals(this.value)) {
            this.value = limited;
            this.responder.accept(limited);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return this.isMouseOver(event.x(), event.y());
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only Backspace is handled here; Minecraft's box also takes Delete, the arrow keys, Home,
        // End and its copy, cut, paste and select-all shortcuts.
        if (!this.visible || !this.focused || event.key() != GLFW.GLFW_KEY_BACKSPACE) {
            return false;
        }
        if (!this.value.isEmpty()) {
            this.setValue(this.value.substring(0, this.value.offsetByCodePoints(this.value.length(), -1)));
        }
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!this.visible || !this.focused || Character.isISOControl(event.codepoint())) {
            return false;
        }
        this.setValue(this.value + Character.toString(event.codepoint()));
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (this.bordered) {
            graphics.fill(this.x - 1, this.y - 1, this.x + this.width + 1, this.getBottom() + 1, this.focused ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(this.x, this.y, this.x + this.width, this.getBottom(), 0xFF000000);
        }
        int textX = this.bordered ? this.x + 4 : this.x;
        int textY = this.bordered ? this.y + (this.height - 8) / 2 : this.y;
        // The whole value is drawn with no cursor and no scrolling, unlike Minecraft's box.
        graphics.text(this.font, Component.literal(this.value), textX, textY, this.textColor);
    }
}
