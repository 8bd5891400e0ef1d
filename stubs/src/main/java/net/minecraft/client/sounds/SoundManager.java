// Stand-in for Minecraft 26.1's SoundManager (see README): a sound device; it plays nothing here.
package net.minecraft.client.sounds;

public class SoundManager {
}
