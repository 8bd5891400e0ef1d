// Stand-in for Minecraft 26.1's TextureManager (see README): holds uploaded images by location; no GPU here.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, NativeImage> textures = new HashMap<>();

    public void register(Identifier location, NativeImage image) {
        this.textures.put(location, image);
    }
}
