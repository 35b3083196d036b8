package fr.evbeno.dailybingo.market;

import fr.evbeno.dailybingo.BingoConfig;
import fr.evbeno.dailybingo.DailyBingo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

/**
 * Resolves the current season id, from the config override or else from the season file.
 * When neither yields one, ReCoin payouts stay disabled.
 */
public final class SeasonResolver {

    /** File read when no override is configured. */
    private static final Path SEASON_FILE = Path.of("/etc/evbeno-playtime.conf");

    // Accepted season id: "s" followed by one to three digits.
    private static final String SEASON_PATTERN = "s\\d{1,3}";

    private static volatile String season;

    private SeasonResolver() {}

    /** Resolves the season from the override, else from the season file, and logs the result. */
    public static synchronized void load() {
        // Reset first so a failed reload leaves payouts disabled instead of keeping the old
        // season.
        season = null;

        // A blank override falls through to the file. An invalid override is logged and also falls
        // through.
        String override = BingoConfig.COMMON.seasonOverride.get().trim();
        if (!override.isBlank()) {
            if (override.matches(SEASON_PATTERN)) {
                season = override;
                DailyBingo.LOGGER.info("Season forced by config: {}.", season);
            } else {
                DailyBingo.LOGGER.error("seasonOverride '{}' is not a season id (expected s9), ignored.", override);
            }
            if (season != null) return;
        }

        if (!Files.isRegularFile(SEASON_FILE)) {
            DailyBingo.LOGGER.warn("Season file not found ({}), ReCoin payouts disabled. "
                    + "Set seasonOverride in the config to force it.", SEASON_FILE);
            return;
        }

        try {
            String found = parse(Files.readString(SEASON_FILE, StandardCharsets.UTF_8));
            if (found == null) {
                DailyBingo.LOGGER.error("No season id found in {}, ReCoin payouts disabled. "
                        + "Set seasonOverride in the config to force it.", SEASON_FILE);
                return;
            }
            season = found;
            DailyBingo.LOGGER.info("Season read from {}: {}.", SEASON_FILE, season);
        } catch (Exception e) {
            DailyBingo.LOGGER.error("Season file unreadable, ReCoin payouts disabled: {}", e.toString());
        }
    }

    /**
     * Finds a season id: a value on a season-named line wins, then the first id on any other
     * key line, then the first id standing alone on a line.
     */
    static String parse(String raw) {
        String keyed = null;
        String bare = null;

        // \R splits on any line ending, so CRLF and LF files parse alike.
        for (String line : raw.split("\\R")) {
            String s = line.trim();
            if (s.isEmpty() || s.startsWith("#") || s.startsWith(";") || s.startsWith("//")) continue;

            int sep = indexOfSeparator(s);
            // sep > 0 needs a non-empty name before the separator. A line starting with '=' or ':'
            // is handled as a bare line.
            if (sep > 0) {
                String name = clean(s.substring(0, sep)).toLowerCase(Locale.ROOT);
                String value = clean(s.substring(sep + 1)).toLowerCase(Locale.ROOT);
                // The first matching season-named line wins at once, wherever it sits. Values are
                // lowercased, so "S12" is accepted as "s12".
                if (name.contains("season") || name.contains("saison")) {
                    if (value.matches(SEASON_PATTERN)) return value;
                } else if (keyed == null && value.matches(SEASON_PATTERN)) {
                    keyed = value;
                }
            } else {
                String value = clean(s).toLowerCase(Locale.ROOT);
                if (bare == null && value.matches(SEASON_PATTERN)) bare = value;
            }
        }

        // A keyed id beats a bare one even when the bare line comes earlier.
        return keyed != null ? keyed : bare;
    }

    private static int indexOfSeparator(String s) {
        int eq = s.indexOf('=');
        int colon = s.indexOf(':');
        if (eq < 0) return colon;
        if (colon < 0) return eq;
        // The earliest separator wins, so "a=b:c" splits at '=' into "a" and "b:c".
        return Math.min(eq, colon);
    }

    // Strips a leading quote and trailing quotes or commas, e.g. `key = "value",`.
    private static String clean(String s) {
        // Example: `"s9",` becomes s9. Only one leading quote is stripped, but any run of trailing
        // quotes and commas.
        return s.trim().replaceAll("^[\"']|[\"',]+$", "").trim();
    }

    /** The resolved season, or null when none was found. */
    public static String season() {
        return season;
    }

    public static boolean ready() {
        return season != null;
    }
}
