// Stand-in for Minecraft 26.1's CharacterEvent (see README): a typed character.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint) {
}
