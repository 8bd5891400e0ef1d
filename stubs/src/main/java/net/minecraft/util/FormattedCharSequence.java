// Stand-in for Minecraft 26.1's FormattedCharSequence (see README): one line of text as the font split it.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
