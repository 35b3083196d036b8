// Stand-in for Minecraft 1.21.1's GuiGraphics (net.minecraft.client.gui): GUI drawing onto a Java2D canvas.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import javax.imageio.ImageIO;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Host: built on a {@code Graphics2D} in GUI coordinates ({@code guiWidth x guiHeight}); records every
 * string it draws ({@link #hostStrings()}). Sprites come from {@code assets/<ns>/textures/gui/sprites/<path>.png}
 * on the classpath, stretched; items are a blank placeholder box.
 */
public class GuiGraphics {
    private static final int NO_SPRITE = 0xFF8B8B8B;
    private static final Map<ResourceLocation, Optional<BufferedImage>> SPRITES = new HashMap<>();

    private final Graphics2D g;
    private final int guiWidth;
    private final int guiHeight;
    private final List<String> strings = new ArrayList<>();

    public GuiGraphics(Graphics2D g, int guiWidth, int guiHeight) {
        this.g = g;
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    }

    /** Host: the strings drawn so far, in order. */
    public List<String> hostStrings() {
        return List.copyOf(strings);
    }

    /** Fills the rectangle between the two corners with an ARGB colour. */
    public void fill(int x1, int y1, int x2, int y2, int colour) {
        int x = Math.min(x1, x2);
        int y = Math.min(y1, y2);
        int w = Math.abs(x2 - x1);
        int h = Math.abs(y2 - y1);
        if (w == 0 || h == 0) return;
        g.setColor(new Color(colour, true));
        g.fillRect(x, y, w, h);
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        Optional<BufferedImage> image = SPRITES.computeIfAbsent(sprite, GuiGraphics::loadSprite);
        if (image.isPresent()) {
            g.drawImage(image.get(), x, y, width, height, null);
        } else {
            fill(x, y, x + width, y + height, NO_SPRITE);
        }
    }

    private static Optional<BufferedImage> loadSprite(ResourceLocation id) {
        String path = "assets/" + id.getNamespace() + "/textures/gui/sprites/" + id.getPath() + ".png";
        try (InputStream in = GuiGraphics.class.getClassLoader().getResourceAsStream(path)) {
            // A missing sprite gives empty and is drawn as a flat grey box, where the game draws
            // its missing-texture sprite.
            return in == null ? Optional.empty() : Optional.ofNullable(ImageIO.read(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A 16x16 blank placeholder box (nothing for an empty stack). */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        fill(x, y, x + 16, y + 16, 0xFF6F6F6F);
        fill(x + 1, y + 1, x + 15, y + 15, 0xFFB4B4B4);
    }

    /** The stack's count at the bottom right of the slot, when it is not 1. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.isEmpty() || stack.getCount() == 1) return;
        String count = String.valueOf(stack.getCount());
        // Only the count is drawn; the game also draws the durability bar and the cooldown
        // overlay.
        text(font, count, x + 19 - 2 - font.width(count), y + 6 + 3, 0xFFFFFFFF, true);
    }

    /** Draws the text in the colour given, or in the style's colour where the text has one; returns the x after it. */
    public int drawString(Font font, Component text, int x, int y, int colour, boolean dropShadow) {
        String all = text.getString();
        if (!all.isBlank()) strings.add(all);
        // Runs of code points sharing a style, each drawn in its own colour.
        List<StringBuilder> runs = new ArrayList<>();
        List<Style> styles = new ArrayList<>();
        text.getVisualOrderText().accept((index, style, codePoint) -> {
            if (styles.isEmpty() || !styles.get(styles.size() - 1).equals(style)) {
                styles.add(style);
                runs.add(new StringBuilder());
            }
            runs.get(runs.size() - 1).appendCodePoint(codePoint);
            return true;
        });
        int cx = x;
        for (int i = 0; i < runs.size(); i++) {
            Integer rgb = styles.get(i).getColor();
            int c = rgb == null ? colour : (colour & 0xFF000000) | (rgb & 0xFFFFFF);
            cx = draw(font, runs.get(i).toString(), cx, y, c, dropShadow);
        }
        return cx + (dropShadow ? 1 : 0);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int colour) {
        drawString(font, text, centerX - font.width(text) / 2, y, colour, true);
    }

    /** A tooltip box of lines next to the mouse, kept on screen. */
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) return;
        int w = 0;
        for (Component line : lines) w = Math.max(w, font.width(line));
        int h = lines.size() == 1 ? 8 : 8 + 2 + (lines.size() - 1) * 10;
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + w + 4 > guiWidth) x = Math.max(4, mouseX - 16 - w);
        if (y + h + 4 > guiHeight) y = guiHeight - h - 4;
        if (y < 4) y = 4;
        fill(x - 3, y - 4, x + w + 3, y + h + 4, 0xF0100010);
        fill(x - 4, y - 3, x + w + 4, y + h + 3, 0xF0100010);
        fill(x - 3, y - 3, x + w + 3, y + h + 3, 0x505000FF);
        fill(x - 2, y - 2, x + w + 2, y + h + 2, 0xF0100010);
        int lineY = y;
        for (int i = 0; i < lines.size(); i++) {
            drawString(font, lines.get(i), x, lineY, 0xFFFFFFFF, true);
            lineY += i == 0 ? 12 : 10;
        }
    }

    private void text(Font font, String s, int x, int y, int colour, boolean dropShadow) {
        if (!s.isBlank()) strings.add(s);
        draw(font, s, x, y, colour, dropShadow);
    }

    /** Draws one string (top at y, baseline at y + 7); returns the x after it. */
    private int draw(Font font, String s, int x, int y, int colour, boolean dropShadow) {
        // A colour without alpha is drawn opaque, as the game's font does.
        if ((colour & 0xFC000000) == 0) colour |= 0xFF000000;
        g.setFont(font.hostAwtFont());
        if (dropShadow) {
            int shadow = (colour & 0xFF000000) | ((colour & 0xFCFCFC) >> 2);
            g.setColor(new Color(shadow, true));
            g.drawString(s, x + 1f, y + 8f);
        }
        g.setColor(new Color(colour, true));
        g.drawString(s, (float) x, y + 7f);
        return x + font.width(s);
    }
}
