// Stand-in for Minecraft 1.21.1's FormattedCharSink (net.minecraft.util): receives styled code points one by one.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int index, Style style, int codePoint);
}
