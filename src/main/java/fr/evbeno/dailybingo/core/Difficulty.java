/*
 * Six cell difficulty tiers ordered from easiest to hardest, each with an ARGB colour and a chat
 * colour; fromDepth maps a relative depth to a tier and byOrdinal turns a stored ordinal back into
 * a constant.
 */
package fr.evbeno.dailybingo.core;

import net.minecraft.ChatFormatting;

/**
 * Difficulté d'une case d'obtention, du moins au plus dur.
 */
public enum Difficulty {
    TRIVIAL (0xFF9E9E9E, ChatFormatting.GRAY),
    EASY    (0xFF57C84D, ChatFormatting.GREEN),
    MEDIUM  (0xFFF2C14E, ChatFormatting.YELLOW),
    HARD    (0xFFF78C3B, ChatFormatting.GOLD),
    VERY_HARD(0xFFE5484D, ChatFormatting.RED),
    INSANE  (0xFFB14AED, ChatFormatting.LIGHT_PURPLE);

    public final int argb;
    public final ChatFormatting chatColor;

    Difficulty(int argb, ChatFormatting chatColor) {
        this.argb = argb;
        this.chatColor = chatColor;
    }

    public int rgb() {
        // The mask drops the alpha byte and keeps the colour channels.
        return argb & 0xFFFFFF;
    }

    /**
     * Difficulté pour la profondeur {@code depth} sur {@code maxDepth}, par paliers fixes
     * du ratio depth / maxDepth.
     */
    public static Difficulty fromDepth(int depth, int maxDepth) {
        // A maximum depth of 0 or 1 gives no useful ratio, so only depth ≤ 0 versus positive is
        // distinguished.
        if (maxDepth <= 1) return depth <= 0 ? TRIVIAL : EASY;
        // Each threshold is exclusive, e.g. depth 3 of 10 gives 0.30, which is not below 0.30, so
        // the result is MEDIUM.
        double t = depth / (double) maxDepth;
        if (t < 0.10) return TRIVIAL;
        if (t < 0.30) return EASY;
        if (t < 0.50) return MEDIUM;
        if (t < 0.70) return HARD;
        if (t < 0.88) return VERY_HARD;
        return INSANE;
    }

    public static Difficulty byOrdinal(int ordinal) {
        Difficulty[] v = values();
        // floorMod wraps any integer into range, e.g. 7 gives EASY and -1 gives INSANE.
        return v[Math.floorMod(ordinal, v.length)];
    }
}
