/*
 * Sends reward grants as JSON POSTs to a site's market API, using a site URL and link token read
 * from a JSON config file. load() fills three shared volatile fields together, and ready() needs
 * all three set, so grant() must come after a successful load(). grant() builds the request body,
 * post() sends it asynchronously, and parse() turns the response text into a Reply. Reply's
 * accessors fall back to "" or 0, so callers can branch on status() without null checks.
 */
package fr.evbeno.dailybingo.market;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evbeno.dailybingo.DailyBingo;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.neoforged.fml.loading.FMLPaths;

public final class AzuriomClient {

    private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(5);
    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(10);

    /** Largest amount a single reward may pay. */
    public static final double MAX_REWARD = 50000.0;

    private static volatile String siteUrl;
    private static volatile String siteKey;
    private static volatile HttpClient client;

    private AzuriomClient() {}

    public record Reply(int code, JsonObject body) {
        public String status() {
            // Gives "" when the body lacks the field or holds it as an object or array, so callers
            // branching on status never see null.
            return body != null && body.has("status") && body.get("status").isJsonPrimitive()
                    ? body.get("status").getAsString() : "";
        }
        public String message() {
            return body != null && body.has("message") && body.get("message").isJsonPrimitive()
                    ? body.get("message").getAsString() : "";
        }
        /** Numeric field of the reply, or 0 when absent. */
        public double number(String key) {
            return body != null && body.has(key) && body.get(key).isJsonPrimitive()
                    ? body.get(key).getAsDouble() : 0;
        }
    }

    /** Reads the site URL and link token from AzLink's config. */
    public static synchronized void load() {
        // Cleared first so that any early return below leaves payouts disabled instead of keeping
        // the previous link.
        siteUrl = null;
        siteKey = null;
        client = null;

        Path path = FMLPaths.CONFIGDIR.get().resolve("azlink").resolve("config.json");
        if (!Files.isRegularFile(path)) {
            DailyBingo.LOGGER.warn("AzLink config not found ({}), ReCoin payouts disabled.", path);
            return;
        }

        try {
            String raw = Files.readString(path, StandardCharsets.UTF_8);
            JsonObject o = JsonParser.parseString(raw).getAsJsonObject();

            String url = o.has("siteUrl") ? o.get("siteUrl").getAsString() : "";
            String key = o.has("siteKey") ? o.get("siteKey").getAsString() : "";
            if (url.isBlank() || key.isBlank()) {
                DailyBingo.LOGGER.warn("AzLink config has no siteUrl/siteKey, ReCoin payouts disabled.");
                return;
            }

            // Strips one trailing slash so the route built in post() has a single slash, e.g.
            // "site/" becomes "site".
            siteUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
            siteKey = key;
            // Created last, after URL and key are valid, because ready() treats a null client as
            // not configured.
            client = HttpClient.newBuilder().connectTimeout(CONNECT_TIMEOUT).build();
            DailyBingo.LOGGER.info("ReCoin payouts linked to {}.", siteUrl);
        } catch (Exception e) {
            // Logs only the exception class, not its message or the file contents.
            DailyBingo.LOGGER.error("AzLink config unreadable ({}), ReCoin payouts disabled.", e.getClass().getSimpleName());
        }
    }

    public static boolean ready() {
        return siteUrl != null && siteKey != null && client != null;
    }

    public static String site() {
        // Placeholder text for diagnostic output when load() found no usable config.
        return siteUrl == null ? "(non configure)" : siteUrl;
    }

    public static CompletableFuture<Reply> grant(UUID uuid, double amount, String reference, String label, String idempotencyKey) {
        JsonObject body = new JsonObject();
        body.addProperty("uuid", uuid.toString());
        body.addProperty("amount", amount);
        // Reference and label are cut to 191 characters, and null becomes "".
        body.addProperty("reference", clamp(reference, 191));
        body.addProperty("label", clamp(label, 191));
        body.addProperty("idempotency_key", idempotencyKey);
        return post("grant", body);
    }

    private static CompletableFuture<Reply> post(String route, JsonObject body) {
        if (!ready()) {
            // Returned as a failed future rather than thrown, so callers handle a missing config
            // on the same completion path as a network failure.
            return CompletableFuture.failedFuture(new IllegalStateException("ReCoin payouts not configured"));
        }

        HttpRequest request;
        try {
            request = HttpRequest.newBuilder()
                    .uri(URI.create(siteUrl + "/api/market/" + route))
                    .timeout(REQUEST_TIMEOUT)
                    .header("Azuriom-Link-Token", siteKey)
                    .header("Content-Type", "application/json")
                    .header("Accept", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8))
                    .build();
        } catch (IllegalArgumentException e) {
            // A malformed site URL fails the future like an unreachable site, so the caller frees
            // the reward key and retries after its cooldown.
            return CompletableFuture.failedFuture(e);
        }

        // Any HTTP status completes the future normally with its code in the Reply; only transport
        // errors or timeouts fail it.
        return client.sendAsync(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
                .thenApply(response -> new Reply(response.statusCode(), parse(response.body())));
    }

    private static JsonObject parse(String raw) {
        try {
            return JsonParser.parseString(raw).getAsJsonObject();
        } catch (Exception e) {
            // A body that is not a JSON object, such as an HTML error page, becomes an empty
            // object, so status() returns "".
            return new JsonObject();
        }
    }

    private static String clamp(String s, int max) {
        if (s == null) return "";
        // Length counts UTF-16 chars: a 200-char string keeps its first 191, a 191-char one is
        // returned unchanged.
        return s.length() <= max ? s : s.substring(0, max);
    }
}
