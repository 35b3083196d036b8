// Stand-in for Minecraft 1.21.1's Style (net.minecraft.network.chat): colour, bold and italic of a piece of text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Immutable. getColor() is the host's simplification: the RGB Integer (null = unset) instead of a TextColor. */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null);

    private final Integer color;
    private final Boolean bold;
    private final Boolean italic;

    private Style(Integer color, Boolean bold, Boolean italic) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
    }

    public Integer getColor() { return color; }

    /** A colour replaces the colour, BOLD/ITALIC set their flag, RESET clears everything. */
    public Style applyFormat(ChatFormatting f) {
        if (f == ChatFormatting.RESET) return EMPTY;
        if (f == ChatFormatting.BOLD) return new Style(color, true, italic);
        if (f == ChatFormatting.ITALIC) return new Style(color, bold, true);
        return new Style(f.getColor(), bold, italic);
    }

    /** This style with its unset parts taken from {@code parent}. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && java.util.Objects.equals(color, s.color)
                && java.util.Objects.equals(bold, s.bold) && java.util.Objects.equals(italic, s.italic);
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(color, bold, italic); }
}
