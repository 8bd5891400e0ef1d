/*
 * Draws a server's favicon as a square of the given size. It keeps one uploaded texture per server
 * key and uploads again only when the hash of the icon bytes changes. Servers with no icon bytes,
 * or whose icon fails to decode or upload, get the built-in unknown-server image.
 */
package com.renmebex.servergroups.client.servergroups;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.FaviconTexture;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class ServerIconRenderer {
    private static final Identifier UNKNOWN_SERVER = Identifier.withDefaultNamespace("textures/misc/unknown_server.png");
    private static final Map<String, CachedIcon> ICONS = new HashMap<>();

    private ServerIconRenderer() {
    }

    public static void render(final GuiGraphicsExtractor graphics, final ServerData server, final int x, final int y, final int size) {
        byte[] iconBytes = server.getIconBytes();
        if (iconBytes != null) {
            String key = ServerGroupStorage.serverKey(server);
            // Hashes the content of the bytes, not the array reference, so a new array with the
            // same icon reuses the texture.
            int hash = Arrays.hashCode(iconBytes);
            CachedIcon cachedIcon = ICONS.get(key);
            // Re-upload only when the icon bytes changed
            if (cachedIcon == null || cachedIcon.hash != hash) {
                try {
                    // The texture is looked up by the server's address.
                    FaviconTexture icon = FaviconTexture.forServer(Minecraft.getInstance().getTextureManager(), server.ip);
                    icon.upload(NativeImage.read(iconBytes));
                    cachedIcon = new CachedIcon(hash, icon);
                    ICONS.put(key, cachedIcon);
                } catch (Throwable ignored) {
                    // A failure leaves any older entry in the cache. The hash still differs, so
                    // the upload is tried again on the next render.
                    cachedIcon = null;
                }
            }
            if (cachedIcon != null) {
                // Stretches the whole texture (UV 0 to 1) over the square from x,y to
                // x+size,y+size.
                graphics.blit(cachedIcon.icon.textureLocation(), x, y, x + size, y + size, 0.0F, 1.0F, 0.0F, 1.0F);
                return;
            }
        }
        // Scales the 32×32 fallback image down or up to size×size.
        graphics.blit(RenderPipelines.GUI_TEXTURED, UNKNOWN_SERVER, x, y, 0.0F, 0.0F, size, size, 32, 32);
    }

    private record CachedIcon(int hash, FaviconTexture icon) {
    }
}
