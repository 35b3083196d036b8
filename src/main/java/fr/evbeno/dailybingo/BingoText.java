package fr.evbeno.dailybingo;

import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

/** Styled player-facing text (bold accent bang for info messages, body text with key marks). */
public final class BingoText {
    /** Colors: bang / body text / marked keys. */
    public static final class_5251 BANG = class_5251.method_27717(0xE03C3C);
    public static final class_5251 BODY = class_5251.method_27717(0xB266FF);
    public static final class_5251 KEY = class_5251.method_27718(class_124.field_1054);

    private BingoText() {}

    /** Info message with a leading accent bang: "! [text]". */
    public static class_5250 info(String lang, String marked) {
        // Only a whole string shaped like "<lowercase>.dailybingo.<key>" counts as a bare key;
        // anything else is shown as already-translated marked text.
        if (marked.matches("[a-z]+[.]dailybingo[.][a-z_]+"))
            marked = BingoI18n.get(lang, marked); // a bare translation key is resolved first
        return class_2561.method_43473()
                .method_10852(class_2561.method_43470("!").method_27696(class_2583.field_24360.method_27703(BANG).method_10982(true)))
                .method_10852(class_2561.method_43470(" ").method_27696(class_2583.field_24360.method_10982(false)))
                .method_10852(body(lang, marked));
    }

    public static class_5250 info(String lang, String key, Object... args) {
        // The formatted translation may itself carry {...} marks, which the other overload then
        // renders.
        return info(lang, BingoI18n.get(lang, key, args));
    }

    /**
     * Marked body text: {...} spans rendered in the key color (commands become clickable/hoverable);
     * the rest uses the body color.
     */
    public static class_5250 body(String lang, String marked) {
        class_5250 out = class_2561.method_43473();
        int i = 0;
        while (i < marked.length()) {
            int open = marked.indexOf('{', i);
            // The close brace is searched only after the open one, so a stray "}" before any "{"
            // stays plain text.
            int close = open < 0 ? -1 : marked.indexOf('}', open + 1);
            // An unmatched "{" and everything after it are emitted as plain body text.
            if (open < 0 || close < 0) { plain(out, marked.substring(i)); break; }
            plain(out, marked.substring(i, open));
            out.method_10852(key(lang, marked.substring(open + 1, close)));
            i = close + 1;
        }
        return out;
    }

    public static class_5250 key(String lang, String text) {
        class_2583 style = class_2583.field_24360.method_27703(KEY);
        if (text.startsWith("/")) {
            // commands ending in a space or showing "<arg>" are suggested, others run on click
            boolean takesArgs = text.endsWith(" ") || text.contains("<");
            // For "/cmd <arg>" the suggestion stops before "<", leaving "/cmd " ready to type; a
            // command with only a trailing space is suggested whole.
            String value = takesArgs && text.contains("<") ? text.substring(0, text.indexOf('<')) : text;
            style = style
                    .method_10958(new class_2558(takesArgs
                            ? class_2558.class_2559.field_11745
                            : class_2558.class_2559.field_11750, value))
                    .method_10949(new class_2568(class_2568.class_5247.field_24342,
                            class_2561.method_43470(BingoI18n.get(lang,
                                    takesArgs ? "text.dailybingo.hover_suggest" : "text.dailybingo.hover_run", text.trim()))
                                    .method_27696(class_2583.field_24360.method_27703(BODY))));
        }
        // Trailing spaces only steer click behaviour and are never displayed.
        return class_2561.method_43470(text.stripTrailing()).method_27696(style);
    }

    /**
     * Bridge for legacy strings carrying §-codes: a leading §7 makes a plain body line, anything else an
     * info message. Color codes become {...} marks (§7 closes one); without inner codes, the value after
     * " = " (up to " (") is marked as a key.
     */
    public static class_5250 legacy(String s) {
        boolean detail = s.startsWith("§7");
        // Only the first color code is stripped here; later ones are handled as marks below.
        String t = s.length() >= 2 && s.charAt(0) == '§' ? s.substring(2) : s;
        if (t.indexOf('§') < 0) {
            int eq = t.indexOf(" = ");
            if (eq > 0) {
                int end = t.indexOf(" (", eq);
                if (end < 0) end = t.length();
                // Example: "Seed = 1234 (daily)" becomes "Seed = {1234} (daily)"; with no " (" the
                // mark runs to the end.
                t = t.substring(0, eq + 3) + "{" + t.substring(eq + 3, end) + "}" + t.substring(end);
            }
        } else {
            // §7 returns to body color, so it closes a mark; any other color or format code opens
            // one.
            t = t.replace("§7", "}").replaceAll("§[0-9a-fk-or]", "{");
        }
        String marked = balance(t);
        // Legacy strings are always resolved in "fr", whatever the player's language.
        return detail ? body("fr", marked) : info("fr", marked);
    }

    /** Close every opened {} mark (malformed colored names must not swallow the rest of the message). */
    public static String balance(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 2);
        boolean open = false;
        for (char ch : s.toCharArray()) {
            // A second "{" while one is open first closes the previous mark, so marks never nest.
            if (ch == '{') { if (open) sb.append('}'); sb.append('{'); open = true; }
            else if (ch == '}') { if (open) sb.append('}'); open = false; }
            else sb.append(ch);
        }
        if (open) sb.append('}');
        // Empty marks produced by back-to-back codes are dropped.
        return sb.toString().replace("{}", "");
    }

    private static void plain(class_5250 out, String s) {
        if (!s.isEmpty()) out.method_10852(class_2561.method_43470(s).method_27696(class_2583.field_24360.method_27703(BODY)));
    }
}
