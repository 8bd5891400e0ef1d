// Stand-in for Minecraft 26.1's KeyEvent (see README): a pressed key, by its GLFW key code.
package net.minecraft.client.input;

public record KeyEvent(int key) implements InputWithModifiers {
}
