// Stand-in for Minecraft 26.1's InputWithModifiers (see README): a key or mouse button input.
package net.minecraft.client.input;

public interface InputWithModifiers {
}
