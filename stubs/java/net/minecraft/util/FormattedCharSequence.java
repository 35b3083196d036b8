// Stand-in for Minecraft 1.21.1's FormattedCharSequence (net.minecraft.util): styled text fed to a sink, stopping when it returns false.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    boolean accept(FormattedCharSink sink);
}
