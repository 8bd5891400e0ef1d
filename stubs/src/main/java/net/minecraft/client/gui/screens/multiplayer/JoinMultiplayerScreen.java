// Stand-in for Minecraft 26.1's JoinMultiplayerScreen (see README): the server list of servers.txt in the game
// directory (one server a line: name TAB address, optionally TAB MOTD and TAB the path of a PNG icon) under a
// header, with Join, Edit, Delete and Back buttons.
package net.minecraft.client.gui.screens.multiplayer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;

public class JoinMultiplayerScreen extends Screen {
    private static final int FOOTER_HEIGHT = 64;

    private final int headerHeight;
    private final List<ServerData> servers = new ArrayList<>();
    protected ServerSelectionList serverSelectionList;
    private Button selectButton;
    private Button editButton;
    private Button deleteButton;

    public JoinMultiplayerScreen() {
        super(Component.translatable("multiplayer.title"));
        this.headerHeight = 33;
    }

    @Override
    protected void init() {
        this.loadServers();
        this.serverSelectionList = this.addRenderableWidget(new ServerSelectionList(this, this.minecraft, this.width, this.height - this.headerHeight - FOOTER_HEIGHT, this.headerHeight, 36));
        this.serverSelectionList.updateOnlineServers(this.servers);
        // Minecraft's screen also has Direct Connection, Add Server and Refresh buttons.
        int rowY = this.height - 52;
        this.selectButton = this.addRenderableWidget(Button.builder(Component.translatable("selectServer.select"), button -> this.serverSelectionList.getSelected().join())
                .bounds(this.width / 2 - 154, rowY, 100, 20).build());
        this.editButton = this.addRenderableWidget(Button.builder(Component.translatable("selectServer.edit"), button -> System.out.println("Editing a server is not part of this stand-in"))
                .bounds(this.width / 2 - 50, rowY, 100, 20).build());
        this.deleteButton = this.addRenderableWidget(Button.builder(Component.translatable("selectServer.delete"), button -> this.deleteSelectedServer())
                .bounds(this.width / 2 + 54, rowY, 100, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.back"), button -> this.onClose())
                .bounds(this.width / 2 - 50, rowY + 24, 100, 20).build());
        this.onSelectedChange();
    }

    @Override
    protected void repositionElements() {
        this.serverSelectionList.setRectangle(this.width, this.height - this.headerHeight - FOOTER_HEIGHT, 0, this.headerHeight);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Keys pass straight on; Minecraft's screen also refreshes the list on F5 and joins the
        // selected server on Enter.
        return super.keyPressed(event);
    }

    public void onSelectedChange() {
        ServerSelectionList.Entry selected = this.serverSelectionList.getSelected();
        this.selectButton.active = selected != null && !(selected instanceof ServerSelectionList.LANHeader);
        this.editButton.active = selected instanceof ServerSelectionList.OnlineServerEntry;
        this.deleteButton.active = selected instanceof ServerSelectionList.OnlineServerEntry;
    }

    public void join(ServerData server) {
        System.out.println("Connecting to " + server.ip + " (no server is joined in this stand-in)");
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(this.font, this.title, this.width / 2, (this.headerHeight - this.font.lineHeight) / 2, 0xFFFFFFFF);
    }

    /**
     * The server is removed at once and only in memory; Minecraft asks for confirmation first and
     * saves the list.
     */
    private void deleteSelectedServer() {
        if (this.serverSelectionList.getSelected() instanceof ServerSelectionList.OnlineServerEntry entry) {
            this.servers.remove(entry.getServerData());
            this.serverSelectionList.updateOnlineServers(this.servers);
        }
    }

    /**
     * Minecraft's screen reads servers.dat through its ServerList instead and pings each server.
     */
    private void loadServers() {
        Path directory = this.minecraft.gameDirectory.toPath();
        Path file = directory.resolve("servers.txt");
        try {
            if (!Files.exists(file)) {
                return;
            }
            for (String line : Files.readAllLines(file)) {
                String[] fields = line.split("\t");
                if (fields.length < 2) {
                    continue;
                }
                ServerData server = new ServerData(fields[0], fields[1]);
                if (fields.length > 2 && !fields[2].isEmpty()) {
                    server.motd = Component.literal(fields[2]);
                }
                if (fields.length > 3 && !fields[3].isEmpty()) {
                    server.setIconBytes(Files.readAllBytes(directory.resolve(fields[3])));
                }
                this.servers.add(server);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
