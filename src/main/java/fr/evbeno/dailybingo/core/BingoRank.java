/*
 * Ranks unlocked by minimum level, each with a display title and chat colour; forLevel picks the
 * highest rank whose threshold the level meets.
 */
package fr.evbeno.dailybingo.core;

import net.minecraft.ChatFormatting;

/** Rangs du mode Bingo, déverrouillés par le niveau. */
public enum BingoRank {
    NOVICE(1, "Novice", ChatFormatting.GRAY),
    APPRENTI(5, "Apprenti", ChatFormatting.WHITE),
    ARTISAN(10, "Artisan", ChatFormatting.GREEN),
    EXPERT(20, "Expert", ChatFormatting.AQUA),
    MAITRE(35, "Maitre", ChatFormatting.BLUE),
    VIRTUOSE(50, "Virtuose", ChatFormatting.LIGHT_PURPLE),
    LEGENDE(75, "Legende", ChatFormatting.GOLD),
    MYTHIQUE(100, "Mythique", ChatFormatting.RED);

    public final int minLevel;
    public final String title;
    public final ChatFormatting color;

    BingoRank(int minLevel, String title, ChatFormatting color) {
        this.minLevel = minLevel;
        this.title = title;
        this.color = color;
    }

    /**
     * The scan keeps the last matching constant, which relies on declaration order rising by
     * minLevel. Level 42 gives MAITRE (35 ≤ 42 < 50); levels below 1 stay NOVICE.
     */
    public static BingoRank forLevel(int level) {
        BingoRank best = NOVICE;
        for (BingoRank r : values()) {
            if (level >= r.minLevel) best = r;
        }
        return best;
    }
}
