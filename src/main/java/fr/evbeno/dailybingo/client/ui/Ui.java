/*
 * Stateless drawing helpers shared by the mod's screens. It holds ARGB colour constants, sprite
 * locations in the dailybingo namespace, and static methods that draw panels, slots, tabs,
 * buttons, bars, scrollbars, tooltips and labels straight into the supplied GuiGraphics at the
 * given coordinates.
 */
package fr.evbeno.dailybingo.client.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public final class Ui {
    /**
     * Colours are packed as 0xAARRGGBB: FF alpha is opaque, while SCRIM (B0) and HIGHLIGHT (80)
     * are translucent overlays.
     */
    public static final int TEXT = 0xFFF0F0F0;
    public static final int TEXT_DIM = 0xFFA0A0A0;
    public static final int TEXT_MUTED = 0xFF6E6878;
    public static final int SUNKEN = 0xFF120F18;
    public static final int SCRIM = 0xB0000000;
    public static final int HIGHLIGHT = 0x80FFFFFF;
    public static final int RULE = 0xFF332C40;

    private Ui() {}

    private static ResourceLocation sprite(String name) {
        return ResourceLocation.fromNamespaceAndPath("dailybingo", name);
    }

    private static final ResourceLocation PANEL = sprite("panel");
    private static final ResourceLocation INSET = sprite("inset");
    private static final ResourceLocation SLOT = sprite("slot");
    private static final ResourceLocation TAB = sprite("tab");
    private static final ResourceLocation TAB_SELECTED = sprite("tab_selected");
    private static final ResourceLocation BUTTON = sprite("button");
    private static final ResourceLocation BUTTON_HOVER = sprite("button_hover");
    private static final ResourceLocation BUTTON_DISABLED = sprite("button_disabled");
    private static final ResourceLocation BAR_TRACK = sprite("bar_track");
    private static final ResourceLocation SCROLL_TRACK = sprite("scroll_track");
    private static final ResourceLocation SCROLL_THUMB = sprite("scroll_thumb");
    private static final ResourceLocation DIVIDER = sprite("divider");

    /**
     * slot and slotHighlight both use this edge length, so changing it resizes both together.
     */
    public static final int SLOT_SIZE = 18;

    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.blitSprite(PANEL, x, y, w, h);
    }

    public static void inset(GuiGraphics g, int x, int y, int w, int h) {
        g.blitSprite(INSET, x, y, w, h);
    }

    public static void slot(GuiGraphics g, int x, int y) {
        g.blitSprite(SLOT, x, y, SLOT_SIZE, SLOT_SIZE);
    }

    public static void slotHighlight(GuiGraphics g, int x, int y) {
        // Inset by 1 px on each side, so an 18 px slot gets a 16 px highlight that leaves the
        // sprite's border visible.
        g.fill(x + 1, y + 1, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, HIGHLIGHT);
    }

    public static void tab(GuiGraphics g, int x, int y, int w, int h, boolean selected) {
        g.blitSprite(selected ? TAB_SELECTED : TAB, x, y, w, h);
    }

    public static void button(GuiGraphics g, int x, int y, int w, int h, boolean hovered, boolean enabled) {
        // Disabled takes priority over hover, so a disabled button never shows the hover sprite.
        g.blitSprite(!enabled ? BUTTON_DISABLED : (hovered ? BUTTON_HOVER : BUTTON), x, y, w, h);
    }

    /** Progress bar: the track sprite, filled inside its 1px border to {@code frac} with {@code colour}. */
    public static void bar(GuiGraphics g, int x, int y, int w, int h, float frac, int colour) {
        g.blitSprite(BAR_TRACK, x, y, w, h);
        // frac is clamped to [0,1] and scaled to the inner width w - 2; for example, w = 102 and
        // frac = 0.5 fill 50 px. A result of 0 skips the fill.
        int filled = Math.round((w - 2) * Math.max(0f, Math.min(1f, frac)));
        if (filled > 0) g.fill(x + 1, y + 1, x + 1 + filled, y + h - 1, colour);
    }

    public static void divider(GuiGraphics g, int x, int y, int w) {
        g.blitSprite(DIVIDER, x, y, w, 2);
    }

    /** Vertical scrollbar track + thumb; {@code frac} ∈ [0,1] positions the thumb. */
    public static void scrollbar(GuiGraphics g, int x, int y, int w, int h, float frac, int thumbH) {
        g.blitSprite(SCROLL_TRACK, x, y, w, h);
        // The thumb height is clamped to at most h and at least 8 px.
        int th = Math.max(8, Math.min(h, thumbH));
        // The thumb's top moves across h - th; for example, h = 100, th = 20 and frac = 0.25 place
        // it 20 px below y.
        int ty = y + Math.round((h - th) * Math.max(0f, Math.min(1f, frac)));
        g.blitSprite(SCROLL_THUMB, x, ty, w, th);
    }

    /**
     * A tooltip: {@code title}, a dark gray italic {@code command} line, and a wrapped
     * {@code description}. A null or blank command or description is omitted.
     */
    public static void tooltip(GuiGraphics g, Font font, Component title, String command, String description,
                               int mouseX, int mouseY) {
        List<Component> lines = new ArrayList<>(6);
        lines.add(title);
        if (command != null && !command.isBlank()) {
            lines.add(Component.literal(command).withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
        if (description != null && !description.isBlank()) {
            // An empty component puts a blank line between the command or title and the
            // description.
            lines.add(Component.empty());
            // The description is wrapped at 170 px, and each wrapped line becomes its own tooltip
            // line.
            for (FormattedCharSequence l : font.split(Component.literal(description), 170)) {
                lines.add(fromSequence(l));
            }
        }
        g.renderComponentTooltip(font, lines, mouseX, mouseY);
    }

    /**
     * Rebuilds a plain string from the sequence's code points, dropping its per-character style,
     * because renderComponentTooltip takes Components. Every description line then comes out gray.
     */
    private static Component fromSequence(FormattedCharSequence seq) {
        StringBuilder sb = new StringBuilder();
        seq.accept((i, style, cp) -> { sb.appendCodePoint(cp); return true; });
        return Component.literal(sb.toString()).withStyle(ChatFormatting.GRAY);
    }

    /** Drop-shadowed UI text. */
    public static void label(GuiGraphics g, Font font, Component text, int x, int y, int colour) {
        // The final true enables the drop shadow.
        g.drawString(font, text, x, y, colour, true);
    }

    public static void labelCentered(GuiGraphics g, Font font, Component text, int cx, int y, int colour) {
        // The text is centred horizontally on cx rather than starting at it.
        g.drawCenteredString(font, text, cx, y, colour);
    }
}
