// Stand-in for Minecraft 1.21.1's MutableComponent (net.minecraft.network.chat): a Component whose style and siblings can change.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSink;

public class MutableComponent implements Component {
    /** Literal text, or the translation key when args != null. */
    private final String text;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    static MutableComponent ofLiteral(String text) { return new MutableComponent(text, null); }

    static MutableComponent ofTranslatable(String key, Object[] args) {
        return new MutableComponent(key, args == null ? new Object[0] : args);
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        style = style.applyFormat(format);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    @Override public Style getStyle() { return style; }

    @Override public List<Component> getSiblings() { return siblings; }

    /** This component's own text, without siblings. */
    private String ownText() {
        if (args == null) return text;
        return format(Language.getInstance().getOrDefault(text), args);
    }

    /** %s, %N$s and %%; a pattern that does not fit its args is shown as it is. */
    static String format(String pattern, Object[] args) {
        StringBuilder sb = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            if (c != '%') { sb.append(c); i++; continue; }
            int j = i + 1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
            int index;
            if (j > i + 1) {
                if (j >= pattern.length() || pattern.charAt(j) != '$') return pattern;
                index = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                j++;
            } else {
                index = -1;
            }
            if (j >= pattern.length()) return pattern;
            char conv = pattern.charAt(j);
            if (conv == '%' && index < 0) {
                sb.append('%');
            } else if (conv == 's') {
                int k = index >= 0 ? index : next++;
                if (k < 0 || k >= args.length) return pattern;
                Object a = args[k];
                // A Component argument is flattened to its plain string here. Its own style and
                // its siblings' styles are lost in getVisualOrderText, where Minecraft keeps them.
                sb.append(a instanceof Component comp ? comp.getString() : String.valueOf(a));
            } else {
                return pattern;
            }
            i = j + 1;
        }
        return sb.toString();
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(ownText());
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, args);
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    /** Feeds c's text then its siblings' to the sink; index[0] counts code points. False once the sink stops. */
    static boolean visit(Component c, Style parent, FormattedCharSink sink, int[] index) {
        Style st = c.getStyle().applyTo(parent);
        String own = c instanceof MutableComponent m ? m.ownText() : "";
        for (int i = 0; i < own.length(); ) {
            int cp = own.codePointAt(i);
            if (!sink.accept(index[0]++, st, cp)) return false;
            i += Character.charCount(cp);
        }
        for (Component s : c.getSiblings()) {
            if (!visit(s, st, sink, index)) return false;
        }
        return true;
    }
}
