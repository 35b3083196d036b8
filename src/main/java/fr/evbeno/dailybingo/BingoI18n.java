/*
 * Holds the translation strings for French and English in in-memory maps, filled once by the
 * static initializer, where each key gets both texts in a single call. get resolves the map for a
 * language code, looks the key up with French as fallback and then formats it with String.format
 * when arguments are given. component wraps that already-resolved text in a literal chat
 * component, so the wording depends only on the language passed in, not on the client's own
 * setting. isSupported and supported answer which codes are accepted, from LANGS and a fixed list
 * respectively.
 */
package fr.evbeno.dailybingo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Shared server/client translation helper.
 *
 * Translations are kept in hardcoded maps rather than {@code lang/*.json}; the
 * language is chosen per call, independently of Minecraft's client setting.
 *
 * French ({@code fr}) is the master language and the fallback for any missing key.
 */
public final class BingoI18n {

    /**
     * Used by get when the language is null; it must be one of the codes registered in LANGS.
     */
    public static final String DEFAULT_LANG = "fr";

    /**
     * Kept apart from LANGS: adding a language means extending put, this list and the
     * registrations at the end of the static block. List.of makes it immutable, so returning it
     * directly is fine.
     */
    private static final List<String> SUPPORTED = List.of("fr", "en");

    /**
     * French is the fallback map in get, so every key must exist here; put guarantees that by
     * writing both maps together.
     */
    private static final Map<String, String> FR = new HashMap<>();
    private static final Map<String, String> EN = new HashMap<>();
    /**
     * Keys are lowercase codes because get and isSupported lowercase their input before looking
     * them up.
     */
    private static final Map<String, Map<String, String>> LANGS = new HashMap<>();

    static {
        // ---- UI ----
        put("screen.dailybingo.title", "Bingo journalier", "Daily Bingo");
        put("screen.dailybingo.loading", "Chargement...", "Loading...");
        put("screen.dailybingo.empty", "Pas encore de grille — reviens dans un instant !", "No grid yet — come back in a moment!");
        put("screen.dailybingo.level", "Niveau %s", "Level %s");
        // Positional arguments: the first is the completed count and the second the total.
        put("screen.dailybingo.progress", "%1$s / %2$s cases", "%1$s / %2$s cells");
        // BingoHud passes completedCount then total, so 3 of 25 renders as "Bingo 3/25" in both
        // languages.
        put("hud.dailybingo.title", "Bingo %1$s/%2$s", "Bingo %1$s/%2$s");
        put("screen.dailybingo.solo", "Mode solo — serveur sans le mod", "Solo mode — server without the mod");
        put("tooltip.dailybingo.difficulty", "Difficulté : %s", "Difficulty: %s");
        put("tooltip.dailybingo.required", "Requis : %s", "Required: %s");
        put("tooltip.dailybingo.done", "✔ Obtenu", "✔ Obtained");
        put("tooltip.dailybingo.todo", "✗ À crafter", "✗ To craft");
        put("tooltip.dailybingo.reroll", "Clic droit : relancer (%s restant)", "Right-click: re-roll (%s left)");
        put("tooltip.dailybingo.jei", "Clic gauche : voir la recette (JEI)", "Left-click: view recipe (JEI)");

        // ---- Difficulty labels ----
        put("difficulty.dailybingo.trivial", "Triviale", "Trivial");
        put("difficulty.dailybingo.easy", "Facile", "Easy");
        put("difficulty.dailybingo.medium", "Moyenne", "Medium");
        put("difficulty.dailybingo.hard", "Difficile", "Hard");
        put("difficulty.dailybingo.very_hard", "Très difficile", "Very hard");
        put("difficulty.dailybingo.insane", "Démentielle", "Insane");

        // ---- Chat notifications ----
        put("msg.dailybingo.welcome", "Un nouveau bingo journalier t'attend !", "A new daily bingo is waiting for you!");
        put("msg.dailybingo.welcome_detail", "%s case(s) restante(s). Appuie sur B ou tape /bingo.", "%s cell(s) left. Press B or type /bingo.");
        put("msg.dailybingo.streak", "Série en cours : %s jour(s) — continue comme ça !", "Current streak: %s day(s) — keep it going!");
        put("msg.dailybingo.new_day", "Une nouvelle grille de bingo est disponible — bon craft !", "A fresh bingo grid is available — happy crafting!");
        put("msg.dailybingo.no_reroll", "Plus de relance disponible aujourd'hui.", "No re-roll left for today.");
        put("msg.dailybingo.first_finish_chat", "%s est le premier à compléter le bingo du jour !", "%s is the first to complete today's bingo!");
        // Takes no argument: each language's text names itself, so it confirms whichever language
        // the player picked.
        put("msg.dailybingo.lang_set", "Langue du bingo : Français.", "Bingo language: English.");
        // Two arguments in order: the streak length in days, then the XP granted.
        put("msg.dailybingo.streak_reward", "✦ Palier de série %1$s jours atteint ! +%2$s XP bingo", "✦ Streak milestone reached: %1$s days! +%2$s bingo XP");
        put("msg.dailybingo.streak_reward_generic", "✦ Palier de série %s jours atteint ! Récompense débloquée 🎉", "✦ Streak milestone reached: %s days! Reward unlocked 🎉");
        put("msg.dailybingo.weekly_done", "🏆 Tu as complété le méga-bingo hebdomadaire ! +%s XP", "🏆 You completed the weekly mega-bingo! +%s XP");

        // ---- ReCoin feedback ----
        put("msg.dailybingo.recoin_paid", "+%1$s ReCoin — %2$s", "+%1$s ReCoin — %2$s");
        put("msg.dailybingo.recoin_capped", "Plafond de ReCoin atteint pour aujourd'hui (%s). Ta récompense sera à reprendre plus tard.", "You have hit today's ReCoin cap (%s). Your reward will have to wait.");
        put("msg.dailybingo.recoin_no_account", "Aucun compte Re:Craft lié à ton pseudo : crée-le sur bingo-portal.example pour toucher tes ReCoin.", "No Re:Craft account linked to your name: create one on bingo-portal.example to earn ReCoin.");
        put("msg.dailybingo.recoin_unreachable", "Le site n'a pas répondu, tes ReCoin seront crédités plus tard.", "The site did not answer; your ReCoin will be credited later.");
        put("msg.dailybingo.recoin_failed", "Tes ReCoin n'ont pas pu être crédités. Préviens un administrateur.", "Your ReCoin could not be credited. Please tell an administrator.");

        // ---- Tabs + Progression ----
        put("tab.dailybingo.bingo", "Bingo", "Bingo");
        put("tab.dailybingo.stats", "Stats", "Stats");
        put("tab.dailybingo.weekly", "Hebdo", "Weekly");
        put("tab.dailybingo.rewards", "Récompenses", "Rewards");
        put("screen.dailybingo.weekly_inactive", "Le méga-bingo hebdo arrive le week-end !", "The weekly mega-bingo unlocks on the weekend!");
        put("screen.dailybingo.weekly_done", "Méga-bingo hebdo complété ! 🏆", "Weekly mega-bingo complete! 🏆");
        put("stat.dailybingo.level", "Niveau bingo", "Bingo level");
        put("stat.dailybingo.xp", "XP totale", "Lifetime XP");
        put("stat.dailybingo.streak", "Série actuelle", "Current streak");
        put("stat.dailybingo.best_streak", "Meilleure série", "Best streak");
        put("stat.dailybingo.cells", "Cases totales", "Total cells");
        put("stat.dailybingo.bingos", "Bingos complétés", "Bingos completed");
        put("stat.dailybingo.first_finishes", "Premiers à finir", "First finishes");
        put("stat.dailybingo.rank", "Rang", "Rank");
        put("rewards.dailybingo.title", "Paliers de série", "Streak milestones");
        put("rewards.dailybingo.claimed", "Réclamé", "Claimed");
        put("rewards.dailybingo.days", "%s jours", "%s days");
        put("broadcast.dailybingo.first_finish_sub", "a complété son bingo en premier !", "completed their bingo first!");

        // Runs after every put, so both maps are complete before any lookup can happen.
        LANGS.put("fr", FR);
        LANGS.put("en", EN);
    }

    private BingoI18n() {}

    /**
     * A repeated key silently replaces the earlier texts in both maps, since HashMap.put
     * overwrites.
     */
    private static void put(String key, String fr, String en) {
        FR.put(key, fr);
        EN.put(key, en);
    }

    public static boolean isSupported(String lang) {
        // Case-insensitive: "EN" and "Fr" are accepted, and null is rejected without throwing.
        return lang != null && LANGS.containsKey(lang.toLowerCase());
    }

    public static List<String> supported() {
        return SUPPORTED;
    }

    /**
     * Translate {@code key} for {@code lang}, formatting the result with {@code args}
     * ({@code %s} / {@code %1$s} styles). Falls back to French, then to the key itself.
     */
    public static String get(String lang, String key, Object... args) {
        // An unknown code such as "de" falls back to the French map through getOrDefault; null
        // goes to DEFAULT_LANG.
        Map<String, String> map = LANGS.getOrDefault(lang == null ? DEFAULT_LANG : lang.toLowerCase(), FR);
        String pattern = map.get(key);
        // Second chance in French if the key is absent from the chosen map.
        if (pattern == null) pattern = FR.get(key);
        // Returning the key itself shows a missing entry on screen as its raw key instead of
        // failing.
        if (pattern == null) return key;
        // Without arguments the pattern is returned unformatted, so a "%s" placeholder stays
        // visible as is.
        if (args == null || args.length == 0) return pattern;
        try {
            return String.format(pattern, args);
        } catch (Exception e) {
            // Too few or mismatched arguments make String.format throw; the raw pattern is shown
            // instead. Extra arguments are simply ignored by String.format.
            return pattern;
        }
    }

    public static MutableComponent component(String lang, String key, Object... args) {
        // A literal, not a translatable component, so the receiving client displays exactly this
        // resolved string.
        return Component.literal(get(lang, key, args));
    }
}
