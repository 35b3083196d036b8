// Stand-in for Minecraft 1.21.1's Style (net.minecraft.network.chat): the colour of a piece of text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Immutable. getColor() is the host's simplification: the RGB Integer (null = unset) instead of a TextColor; formats other than colours are not kept. */
public final class Style {
    public static final Style EMPTY = new Style(null);

    private final Integer color;

    private Style(Integer color) {
        this.color = color;
    }

    public Integer getColor() { return color; }

    /** A colour replaces the colour, RESET clears it, other formats leave it. */
    public Style applyFormat(ChatFormatting f) {
        if (f == ChatFormatting.RESET) return EMPTY;
        return f.getColor() != null ? new Style(f.getColor()) : this;
    }

    /** This style with its unset colour taken from {@code parent}. */
    public Style applyTo(Style parent) {
        return color != null ? this : parent;
    }
}
