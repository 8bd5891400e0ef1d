// Stand-in for Minecraft 26.1's ObjectSelectionList and AbstractSelectionList (see README): entries laid out
// top-down from the list's top, rows centred; a click selects and focuses the entry under the mouse and is
// passed on to it; keys and typed characters go to the focused entry.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    protected final Minecraft minecraft;
    private final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private E selected;
    private GuiEventListener focusedEntry;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    public List<E> children() {
        return this.children;
    }

    public E getSelected() {
        return this.selected;
    }

    public void setSelected(E entry) {
        this.selected = entry;
    }

    public void setFocused(GuiEventListener entry) {
        this.focusedEntry = entry;
    }

    protected void clearEntries() {
        this.children.clear();
        this.selected = null;
        this.focusedEntry = null;
    }

    protected void addEntry(E entry) {
        this.addEntry(entry, this.itemHeight);
    }

    protected void addEntry(E entry, int height) {
        entry.setX(this.getRowLeft());
        entry.setY(this.children.isEmpty() ? this.getY() : this.children.getLast().getY() + this.children.getLast().getHeight());
        entry.setWidth(this.getRowWidth());
        entry.setHeight(height);
        this.children.add(entry);
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return this.getX() + this.width / 2 - this.getRowWidth() / 2;
    }

    protected E getEntryAtPosition(double x, double y) {
        if (x < this.getRowLeft() || x >= this.getRowLeft() + this.getRowWidth() || y < this.getY() || y >= this.getBottom()) {
            return null;
        }
        for (E entry : this.children) {
            if (y >= entry.getY() && y < entry.getY() + entry.getHeight()) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        E entry = this.getEntryAtPosition(event.x(), event.y());
        if (entry == null) {
            return false;
        }
        this.setSelected(entry);
        this.setFocused(entry);
        entry.mouseClicked(event, doubleClick);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        return this.focusedEntry != null && this.focusedEntry.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return this.focusedEntry != null && this.focusedEntry.charTyped(event);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        for (E entry : this.children) {
            // There is no scrolling here: rows below the list's bottom are never drawn or reached
            // by the mouse, while Minecraft's list scrolls them into view and shows a scroll bar.
            if (entry.getY() + entry.getHeight() > this.getY() && entry.getY() < this.getBottom()) {
                this.extractItem(graphics, mouseX, mouseY, a, entry);
            }
        }
    }

    protected void extractItem(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a, E entry) {
        entry.extractContent(graphics, mouseX, mouseY, this.getEntryAtPosition(mouseX, mouseY) == entry, a);
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        private int x;
        private int y;
        private int width;
        private int height;

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick);

        public abstract Component getNarration();

        public int getX() {
            return this.x;
        }

        public int getY() {
            return this.y;
        }

        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getContentX() {
            return this.x + 2;
        }

        public int getContentY() {
            return this.y + 2;
        }

        public int getContentWidth() {
            return this.width - 4;
        }

        public int getContentRight() {
            return this.getContentX() + this.getContentWidth();
        }

        public int getContentXMiddle() {
            return this.getContentX() + this.getContentWidth() / 2;
        }

        public int getContentYMiddle() {
            return this.getContentY() + (this.height - 4) / 2;
        }
    }
}
