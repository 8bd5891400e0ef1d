// Stand-in for Minecraft 26.1's ServerData (see README): a server of the list. No pinging here: ping stays unknown (-1).
package net.minecraft.client.multiplayer;

import net.minecraft.network.chat.Component;

public class ServerData {
    public String name;
    public String ip;
    public Component motd;
    public long ping = -1L;
    private byte[] iconBytes;

    public ServerData(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }

    public byte[] getIconBytes() {
        return this.iconBytes;
    }

    public void setIconBytes(byte[] iconBytes) {
        this.iconBytes = iconBytes;
    }
}
