// Stand-in for Minecraft 1.21.1's TagParser (net.minecraft.nbt): reads the text NBT (SNBT) that Tag.toString() writes.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** parseTag throws IllegalArgumentException (with the position) on malformed text. */
public final class TagParser {
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern DOUBLE = Pattern.compile(
            "[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE_BARE = Pattern.compile(
            "[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern UNSUPPORTED = Pattern.compile(
            "[-+]?(?:0|[1-9][0-9]*)s|[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);

    private final String s;
    private int pos;

    private TagParser(String s) { this.s = s; }

    public static CompoundTag parseTag(String text) {
        TagParser p = new TagParser(text);
        p.skipWs();
        CompoundTag tag = p.readCompound();
        p.skipWs();
        if (p.pos != text.length()) throw p.error("Unexpected trailing data");
        return tag;
    }

    private IllegalArgumentException error(String msg) {
        return new IllegalArgumentException(msg + " at position " + pos);
    }

    private void skipWs() {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
    }

    private boolean canRead() { return pos < s.length(); }

    private char peek() {
        if (!canRead()) throw error("Unexpected end of text");
        return s.charAt(pos);
    }

    private void expect(char c) {
        skipWs();
        if (!canRead() || s.charAt(pos) != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private static boolean unquotedChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private String readUnquoted() {
        int start = pos;
        while (canRead() && unquotedChar(s.charAt(pos))) pos++;
        return s.substring(start, pos);
    }

    private String readQuoted() {
        char quote = s.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (true) {
            if (!canRead()) throw error("Unclosed quoted string");
            char c = s.charAt(pos++);
            if (c == '\\') {
                if (!canRead()) throw error("Unclosed quoted string");
                char e = s.charAt(pos++);
                if (e != quote && e != '\\') throw error("Invalid escape sequence '\\" + e + "'");
                sb.append(e);
            } else if (c == quote) {
                return sb.toString();
            } else {
                sb.append(c);
            }
        }
    }

    private String readKey() {
        skipWs();
        char c = peek();
        if (c == '"' || c == '\'') return readQuoted();
        String k = readUnquoted();
        if (k.isEmpty()) throw error("Expected key");
        return k;
    }

    private Tag readValue() {
        skipWs();
        char c = peek();
        if (c == '{') return readCompound();
        if (c == '[') return readListOrArray();
        if (c == '"' || c == '\'') return StringTag.valueOf(readQuoted());
        String word = readUnquoted();
        if (word.isEmpty()) throw error("Expected value");
        return typed(word);
    }

    private Tag typed(String w) {
        try {
            if (BYTE.matcher(w).matches()) return ByteTag.valueOf(Byte.parseByte(w.substring(0, w.length() - 1)));
            if (LONG.matcher(w).matches()) return LongTag.valueOf(Long.parseLong(w.substring(0, w.length() - 1)));
            if (INT.matcher(w).matches()) return IntTag.valueOf(Integer.parseInt(w));
            if (DOUBLE.matcher(w).matches()) return DoubleTag.valueOf(Double.parseDouble(w.substring(0, w.length() - 1)));
            if (DOUBLE_BARE.matcher(w).matches()) return DoubleTag.valueOf(Double.parseDouble(w));
        } catch (NumberFormatException e) {
            return StringTag.valueOf(w);
        }
        switch (w) {
            case "true": return ByteTag.valueOf(true);
            case "false": return ByteTag.valueOf(false);
            case "NaNd": return DoubleTag.valueOf(Double.NaN);
            case "Infinityd": return DoubleTag.valueOf(Double.POSITIVE_INFINITY);
            case "-Infinityd": return DoubleTag.valueOf(Double.NEGATIVE_INFINITY);
            default: break;
        }
        if (UNSUPPORTED.matcher(w).matches()) throw error("Short and float tags are not supported by the host: " + w);
        return StringTag.valueOf(w);
    }

    private CompoundTag readCompound() {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWs();
        if (canRead() && s.charAt(pos) == '}') {
            pos++;
            return tag;
        }
        while (true) {
            String key = readKey();
            expect(':');
            tag.put(key, readValue());
            skipWs();
            char c = peek();
            pos++;
            if (c == '}') return tag;
            if (c != ',') { pos--; throw error("Expected ',' or '}'"); }
        }
    }

    private Tag readListOrArray() {
        expect('[');
        // Only int arrays are recognised here. Minecraft's parser also reads byte arrays written
        // [B; and long arrays written [L;. This stub reads those as an ordinary list, takes the B
        // or L as a string value, then fails on the ';'.
        if (pos + 1 < s.length() && s.charAt(pos + 1) == ';' && s.charAt(pos) == 'I') {
            pos += 2;
            List<Integer> values = new ArrayList<>();
            skipWs();
            if (peek() == ']') { pos++; return new IntArrayTag(new int[0]); }
            while (true) {
                skipWs();
                int start = pos;
                if (!(readValue() instanceof IntTag it)) { pos = start; throw error("Int array holds a non-int value"); }
                values.add(it.getAsInt());
                skipWs();
                char c = peek();
                pos++;
                if (c == ']') break;
                if (c != ',') { pos--; throw error("Expected ',' or ']'"); }
            }
            int[] a = new int[values.size()];
            for (int i = 0; i < a.length; i++) a[i] = values.get(i);
            return new IntArrayTag(a);
        }
        ListTag list = new ListTag();
        skipWs();
        if (peek() == ']') { pos++; return list; }
        while (true) {
            skipWs();
            int start = pos;
            Tag t = readValue();
            if (!list.isEmpty() && t.getId() != list.getElementType()) {
                pos = start;
                throw error("Can't insert tag of type " + t.getId() + " into list of type " + list.getElementType());
            }
            list.add(t);
            skipWs();
            char c = peek();
            pos++;
            if (c == ']') return list;
            if (c != ',') { pos--; throw error("Expected ',' or ']'"); }
        }
    }
}
