package fr.evbeno.dailybingo.core;

/**
 * Courbe d'XP.
 * Par défaut : xpToNext(level) = 100 + 60*(level - 1)  ->  L1=100, L50=3040, L100=6040.
 */
public final class LevelCurve {

    // Valeurs modifiables à l'exécution.
    public static int baseXp = 100;
    /**
     * Mutable statics shared across the JVM. Changes apply from the next xpToNext() call.
     */
    public static int perLevel = 60;

    private LevelCurve() {}

    public static int xpToNext(int level) {
        // Levels below 1 cost baseXp.
        return baseXp + Math.max(0, level - 1) * perLevel;
    }
}
