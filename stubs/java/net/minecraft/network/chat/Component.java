// Stand-in for Minecraft 1.21.1's Component (net.minecraft.network.chat): chat text (literal or translatable) with style and siblings.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.util.FormattedCharSequence;

public interface Component {

    static MutableComponent literal(String text) { return MutableComponent.ofLiteral(text); }

    static MutableComponent empty() { return MutableComponent.ofLiteral(""); }

    /** Text from Language (the key itself when unknown), with %s / %1$s filled from args. */
    static MutableComponent translatable(String key, Object... args) { return MutableComponent.ofTranslatable(key, args); }

    Style getStyle();

    List<Component> getSiblings();

    /** Own text followed by the siblings' text; § codes in literal text are kept. */
    String getString();

    MutableComponent copy();

    /** Every code point of this text and its siblings, with the style it is drawn in (siblings inherit). */
    default FormattedCharSequence getVisualOrderText() {
        // Here § codes reach the sink as plain characters; Minecraft applies them as styles and
        // leaves them out.
        return sink -> MutableComponent.visit(this, Style.EMPTY, sink, new int[1]);
    }
}
