// Stand-in for Minecraft 26.1's ServerSelectionList (see README): the saved servers, then the LAN header and
// the LAN servers (no LAN discovery here: networkServers stays empty).
package net.minecraft.client.gui.screens.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class ServerSelectionList extends ObjectSelectionList<ServerSelectionList.Entry> {
    private final JoinMultiplayerScreen screen;
    private final List<OnlineServerEntry> onlineServers = new ArrayList<>();
    private final Entry lanHeader = new LANHeader();
    private final List<NetworkServerEntry> networkServers = new ArrayList<>();

    public ServerSelectionList(JoinMultiplayerScreen screen, Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(minecraft, width, height, y, itemHeight);
        this.screen = screen;
    }

    public void updateOnlineServers(List<ServerData> servers) {
        this.onlineServers.clear();
        for (ServerData server : servers) {
            this.onlineServers.add(new OnlineServerEntry(this.screen, server));
        }
        this.refreshEntries();
    }

    // Rebuilds the entries; the entry that matches the one selected before stays selected.
    private void refreshEntries() {
        Entry previous = this.getSelected();
        this.clearEntries();
        this.onlineServers.forEach(this::addEntry);
        this.addEntry(this.lanHeader);
        this.networkServers.forEach(this::addEntry);
        if (previous != null) {
            this.setSelected(this.children().stream().filter(entry -> entry.matches(previous)).findFirst().orElse(null));
        }
    }

    @Override
    public void setSelected(Entry entry) {
        super.setSelected(entry);
        this.screen.onSelectedChange();
    }

    // Declared here so that a mixin into this list can replace how its entries are drawn: the list above
    // calls the generic form, which reaches this one through this class's bridge method.
    @Override
    protected void extractItem(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a, Entry entry) {
        super.extractItem(graphics, mouseX, mouseY, a, entry);
    }

    @Override
    public int getRowWidth() {
        return 305;
    }

    public abstract static class Entry extends ObjectSelectionList.Entry<Entry> {
        public abstract void join();

        protected abstract boolean matches(Entry other);
    }

    /**
     * A click on this entry only selects it; in Minecraft a double click joins the server, and
     * Shift with an arrow key moves it in the list.
     */
    public static class OnlineServerEntry extends Entry {
        private final JoinMultiplayerScreen screen;
        private final ServerData serverData;

        public OnlineServerEntry(JoinMultiplayerScreen screen, ServerData serverData) {
            this.screen = screen;
            this.serverData = serverData;
        }

        public ServerData getServerData() {
            return this.serverData;
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            Minecraft minecraft = Minecraft.getInstance();
            // Only the name and at most two MOTD lines are drawn; Minecraft's entry also draws the
            // icon, the ping and the player count.
            graphics.text(minecraft.font, Component.literal(this.serverData.name), this.getContentX() + 35, this.getContentY() + 1, 0xFFFFFFFF);
            if (this.serverData.motd != null) {
                List<FormattedCharSequence> lines = minecraft.font.split(this.serverData.motd, this.getContentWidth() - 35);
                for (int i = 0; i < Math.min(2, lines.size()); i++) {
                    graphics.text(minecraft.font, lines.get(i), this.getContentX() + 35, this.getContentY() + 12 + 9 * i, 0xFF808080);
                }
            }
        }

        @Override
        public Component getNarration() {
            return Component.literal(this.serverData.name);
        }

        @Override
        public void join() {
            this.screen.join(this.serverData);
        }

        @Override
        protected boolean matches(Entry other) {
            return other instanceof OnlineServerEntry entry && entry.serverData == this.serverData;
        }
    }

    public static class LANHeader extends Entry {
        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            graphics.centeredText(Minecraft.getInstance().font, this.getNarration(), this.getContentXMiddle(), this.getContentYMiddle() - 4, 0xFFFFFFFF);
        }

        @Override
        public Component getNarration() {
            return Component.translatable("lanServer.scanning");
        }

        @Override
        public void join() {
        }

        @Override
        protected boolean matches(Entry other) {
            return other == this;
        }
    }

    // A server found on the local network; there is no LAN discovery here, so none is ever made.
    public abstract static class NetworkServerEntry extends Entry {
    }
}
