package fr.evbeno.dailybingo.client.ui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.evbeno.dailybingo.DailyBingo;

import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3270;
import net.minecraft.class_3298;
import net.minecraft.class_332;
import net.minecraft.class_3518;

/**
 * Draws 9-slice GUI sprites so any size keeps its corners crisp, slicing by
 * hand using the sprite's {@code gui.scaling.nine_slice} block.
 */
final class NineSlice {

    private NineSlice() {}

    private record Metrics(int width, int height, int left, int top, int right, int bottom, boolean nineSlice) {}

    /**
     * Each texture is read once and then served from here; clearCache() must run before changed
     * sprite metadata takes effect.
     */
    private static final Map<class_2960, Metrics> CACHE = new ConcurrentHashMap<>();

    static void clearCache() { CACHE.clear(); }

    /** Sprite id → texture path the resource manager serves it from. */
    static class_2960 texture(class_2960 sprite) {
        // For example, "ns:widget/button" maps to "ns:textures/gui/sprites/widget/button.png".
        return class_2960.method_60655(sprite.method_12836(), "textures/gui/sprites/" + sprite.method_12832() + ".png");
    }

    /** Draws a sprite to exactly w×h. Falls back to a single stretched blit when there is no usable nine_slice metadata. */
    static void blit(class_332 g, class_2960 sprite, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) return;
        class_2960 tex = texture(sprite);
        // read() never throws, so a missing or broken sprite caches its stretched fallback and
        // warns only once.
        Metrics m = CACHE.computeIfAbsent(tex, NineSlice::read);

        // Blending stays enabled after this returns; transparent sprite pixels let what is behind
        // show through.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        if (!m.nineSlice) {
            g.method_25293(tex, x, y, w, h, 0, 0, m.width, m.height, m.width, m.height);
            return;
        }

        // small cells can be narrower than the two borders combined. Clamping
        // each side on its own would paint the right border over the left —
        // scale the borders proportionally.
        int l = m.left, r = m.right, t = m.top, b = m.bottom;
        // For example, left 4, right 4 and w 6 give l = 6*4/8 = 3 and r = 3, so the two borders
        // meet without overlapping.
        if (l + r > w) { l = w * l / Math.max(1, l + r); r = w - l; }
        if (t + b > h) { t = h * t / Math.max(1, t + b); b = h - t; }

        // This is zero or negative when the borders cover the whole texture; tile() then draws
        // nothing.
        int cw = m.width - m.left - m.right;   // texture center
        int ch = m.height - m.top - m.bottom;
        // This is zero when scaled borders fill the cell, so the edges and centre are skipped.
        int dw = w - l - r;                    // destination center
        int dh = h - t - b;

        // corners are drawn 1:1
        part(g, tex, m, x, y, l, t, 0, 0, l, t);
        // A shrunk border copies the outermost r texels of the right side, so the outer edge of
        // the sprite is kept.
        part(g, tex, m, x + w - r, y, r, t, m.width - r, 0, r, t);
        part(g, tex, m, x, y + h - b, l, b, 0, m.height - b, l, b);
        part(g, tex, m, x + w - r, y + h - b, r, b, m.width - r, m.height - b, r, b);

        // edges and center repeat their texture slice instead of stretching
        tile(g, tex, m, x + l, y, dw, t, m.left, 0, cw, t);
        tile(g, tex, m, x + l, y + h - b, dw, b, m.left, m.height - b, cw, b);
        tile(g, tex, m, x, y + t, l, dh, 0, m.top, l, ch);
        tile(g, tex, m, x + w - r, y + t, r, dh, m.width - r, m.top, r, ch);
        tile(g, tex, m, x + l, y + t, dw, dh, m.left, m.top, cw, ch);
    }

    private static void part(class_332 g, class_2960 tex, Metrics m,
                             int x, int y, int w, int h, int u, int v, int uw, int vh) {
        if (w <= 0 || h <= 0 || uw <= 0 || vh <= 0) return;
        // Source and destination are given separately; callers pass equal sizes so texels map 1:1.
        g.method_25293(tex, x, y, w, h, u, v, uw, vh, m.width, m.height);
    }

    private static void tile(class_332 g, class_2960 tex, Metrics m,
                             int x, int y, int w, int h, int u, int v, int uw, int vh) {
        if (w <= 0 || h <= 0 || uw <= 0 || vh <= 0) return;
        // The last tile in each row and column is cut, with the source trimmed to match. For
        // example, w 20 and uw 8 give tiles 8, 8 and 4.
        for (int dy = 0; dy < h; dy += vh) {
            int th = Math.min(vh, h - dy);
            for (int dx = 0; dx < w; dx += uw) {
                int tw = Math.min(uw, w - dx);
                part(g, tex, m, x + dx, y + dy, tw, th, u, v, tw, th);
            }
        }
    }

    /** Metadata section type that hands back the raw "gui" JSON object. */
    private static final class_3270<JsonObject> GUI_SECTION = new class_3270<>() {
        @Override public String method_14420() { return "gui"; }
        // Hands the section back unparsed; read() picks the fields out itself.
        @Override public JsonObject method_14421(JsonObject json) { return json; }
    };

    /**
     * Reads "gui": {"scaling": {"type": "nine_slice", "width", "height",
     * "border": N | {left, top, right, bottom}}}. Any missing or malformed
     * field leaves the sprite drawn stretched rather than crashing the frame.
     */
    private static Metrics read(class_2960 tex) {
        // Used if pngSize is never reached, for example when the resource lookup throws.
        int[] size = {16, 16};
        try {
            Optional<class_3298> res = class_310.method_1551().method_1478().method_14486(tex);
            if (res.isEmpty()) {
                DailyBingo.LOGGER.warn("GUI sprite {} not found.", tex);
                return new Metrics(16, 16, 0, 0, 0, 0, false);
            }
            class_3298 resource = res.get();
            size = pngSize(resource);

            // missing metadata is normal — every non-nine-slice sprite lacks a
            // "gui" section.
            Optional<JsonObject> gui = resource.method_14481().method_43041(GUI_SECTION);
            if (gui.isPresent() && gui.get().has("scaling")) {
                JsonObject scaling = class_3518.method_15296(gui.get(), "scaling");
                // Any other scaling type, or a missing border, falls through to the stretched
                // fallback.
                if ("nine_slice".equals(class_3518.method_15253(scaling, "type", ""))) {
                    // Width and height default to the PNG size; drawing treats these as the
                    // texture size.
                    int w = class_3518.method_15282(scaling, "width", size[0]);
                    int h = class_3518.method_15282(scaling, "height", size[1]);
                    JsonElement border = scaling.get("border");
                    if (border != null && border.isJsonPrimitive()) {
                        // A non-numeric primitive throws here and is caught, so the sprite is
                        // drawn stretched.
                        int all = border.getAsInt();
                        return new Metrics(w, h, all, all, all, all, true);
                    }
                    if (border != null && border.isJsonObject()) {
                        JsonObject o = border.getAsJsonObject();
                        return new Metrics(w, h,
                                class_3518.method_15282(o, "left", 0),
                                class_3518.method_15282(o, "top", 0),
                                class_3518.method_15282(o, "right", 0),
                                class_3518.method_15282(o, "bottom", 0), true);
                    }
                }
            }
        } catch (Exception e) {
            DailyBingo.LOGGER.warn("GUI sprite {} has unreadable metadata ({}), drawn stretched.", tex, e.getClass().getSimpleName());
        }
        return new Metrics(size[0], size[1], 0, 0, 0, 0, false);
    }

    /** Width/height from the PNG IHDR chunk. */
    private static int[] pngSize(class_3298 resource) {
        try (InputStream in = resource.method_14482()) {
            // PNG layout: 8-byte signature, then the IHDR length and type, then big-endian width
            // at bytes 16–19 and height at 20–23.
            byte[] h = in.readNBytes(24);
            if (h.length == 24) {
                int w = (h[16] & 0xff) << 24 | (h[17] & 0xff) << 16 | (h[18] & 0xff) << 8 | (h[19] & 0xff);
                int ht = (h[20] & 0xff) << 24 | (h[21] & 0xff) << 16 | (h[22] & 0xff) << 8 | (h[23] & 0xff);
                // A size with the top bit set reads as negative and is rejected, like zero.
                if (w > 0 && ht > 0) return new int[]{w, ht};
            }
        } catch (Exception ignored) {}
        return new int[]{16, 16};
    }

}
