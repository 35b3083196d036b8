// Stand-in for Minecraft 1.21.1's Font (net.minecraft.client.gui): text measured and wrapped with an AWT font.
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Glyphs are DejaVu/SansSerif at 9 GUI pixels; a line's top is at y and its baseline at y + 7. */
public class Font {
    public final int lineHeight = 9;
    /**
     * Widths come from this AWT sans-serif font, not the game's glyph widths, so they can differ
     * from in-game widths.
     */
    private static final java.awt.Font AWT = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    public int width(String text) {
        if (text == null || text.isEmpty()) return 0;
        return (int) Math.ceil(AWT.getStringBounds(text, FRC).getWidth());
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** Word-wraps the text to lines at most {@code maxWidth} wide (a word longer than that is cut). */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        Style style = text.getStyle();
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (width(candidate) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (line.length() > 0) out.add(sequence(line.toString(), style));
                line.setLength(0);
                // A word wider than a line is cut into pieces that fit.
                for (int cp : word.codePoints().toArray()) {
                    String next = line + Character.toString(cp);
                    if (line.length() > 0 && width(next) > maxWidth) {
                        out.add(sequence(line.toString(), style));
                        line.setLength(0);
                    }
                    line.appendCodePoint(cp);
                }
            }
            out.add(sequence(line.toString(), style));
        }
        return out;
    }

    private static FormattedCharSequence sequence(String s, Style style) {
        return sink -> {
            int[] cps = s.codePoints().toArray();
            for (int i = 0; i < cps.length; i++) {
                if (!sink.accept(i, style, cps[i])) return false;
            }
            return true;
        };
    }

    /** Host: the AWT font text is drawn with. */
    public java.awt.Font hostAwtFont() {
        return AWT;
    }
}
