// Stand-in for the community site's ReCoin market API (POST /api/market/grant): a local server stand-in, not the real site.
package site;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Command line: {@code java -cp <classes>:<gson.jar> site.MarketSite --port N --key KEY
 * [--accounts uuid1,uuid2] [--accounts-file FILE] [--daily-cap N]}. Listens on 127.0.0.1 only.
 * Amounts must be positive whole numbers (the mod sends its int amount as a JSON number);
 * the daily cap counts ReCoin per account per UTC day.
 */
public final class MarketSite {

    private static final String ROUTE = "/api/market/grant";
    private static final String TOKEN_HEADER = "Azuriom-Link-Token";

    private final HttpServer server;
    private final byte[] key;
    private final Set<UUID> accounts;
    private final int dailyCap;
    private final Map<UUID, Long> balances = new HashMap<>();
    private final Set<String> paidKeys = new HashSet<>();
    private final Map<String, Long> dayTotals = new HashMap<>(); // "yyyy-MM-dd|uuid" -> ReCoin granted that day
    private int requests;
    private boolean failing;

    private MarketSite(HttpServer server, String key, Collection<UUID> accounts, int dailyCap) {
        this.server = server;
        this.key = key.getBytes(StandardCharsets.UTF_8);
        this.accounts = new LinkedHashSet<>(accounts);
        this.dailyCap = dailyCap;
    }

    /** Starts the site on 127.0.0.1:port (0 = any free port). */
    public static MarketSite start(int port, String key, Collection<UUID> accounts, int dailyCap) throws IOException {
        if (key == null || key.isBlank()) throw new IllegalArgumentException("a link key is required");
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        MarketSite site = new MarketSite(http, key, accounts, dailyCap);
        http.createContext("/", site::handle);
        http.start();
        return site;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public synchronized long balance(UUID uuid) { return balances.getOrDefault(uuid, 0L); }

    /** Number of requests answered so far. */
    public synchronized int requests() { return requests; }

    /** While true, every request is answered 500 {"status":"error"}. */
    public synchronized void setFailing(boolean failing) { this.failing = failing; }

    /** Sets the day used for the daily cap; null goes back to the system date in UTC. */
    private synchronized void handle(HttpExchange ex) throws IOException {
        String what = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
        int code;
        JsonObject reply = new JsonObject();
        try (InputStream in = ex.getRequestBody()) {
            byte[] raw = in.readNBytes(65536);
            if (failing) {
                code = 500;
                reply.addProperty("status", "error");
                reply.addProperty("message", "site failing (stand-in switch)");
            } else if (!ROUTE.equals(ex.getRequestURI().getPath())) {
                code = 404;
                reply.addProperty("status", "not_found");
                reply.addProperty("message", "no such route");
            } else if (!"POST".equals(ex.getRequestMethod())) {
                code = 405;
                reply.addProperty("status", "method_not_allowed");
                reply.addProperty("message", "use POST");
            } else {
                String token = ex.getRequestHeaders().getFirst(TOKEN_HEADER);
                if (token == null || !MessageDigest.isEqual(key, token.getBytes(StandardCharsets.UTF_8))) {
                    code = 403;
                    reply.addProperty("status", "forbidden");
                    reply.addProperty("message", token == null ? "missing link token" : "wrong link token");
                } else {
                    String[] w = {what};
                    code = grant(new String(raw, StandardCharsets.UTF_8), reply, w);
                    what = w[0];
                }
            }
        } catch (RuntimeException e) {
            code = 500;
            reply = new JsonObject();
            reply.addProperty("status", "error");
            reply.addProperty("message", e.getClass().getSimpleName());
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        requests++;
        System.out.println("[site] " + what + " -> " + reply.get("status").getAsString() + " (" + code + ")");
    }

    /** Applies one authorised grant; fills the reply, returns the HTTP code. */
    private int grant(String body, JsonObject reply, String[] what) {
        JsonObject o;
        try {
            JsonElement e = JsonParser.parseString(body);
            o = e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            o = null;
        }
        if (o == null) return invalid(reply, "body is not a JSON object");
        String uuidText = string(o, "uuid");
        String idem = string(o, "idempotency_key");
        JsonPrimitive amountJson = o.has("amount") && o.get("amount").isJsonPrimitive()
                && o.getAsJsonPrimitive("amount").isNumber() ? o.getAsJsonPrimitive("amount") : null;
        if (uuidText == null || uuidText.isBlank()) return invalid(reply, "missing uuid");
        if (amountJson == null) return invalid(reply, "missing or non-numeric amount");
        if (idem == null || idem.isBlank()) return invalid(reply, "missing idempotency_key");
        double amountD = amountJson.getAsDouble();
        what[0] = "grant " + uuidText + " " + amountJson + " key=" + idem;
        if (!(amountD > 0)) return invalid(reply, "amount must be positive");
        if (amountD != Math.rint(amountD) || amountD > Long.MAX_VALUE / 4) return invalid(reply, "amount must be a whole number");
        UUID uuid;
        try {
            uuid = UUID.fromString(uuidText);
        } catch (IllegalArgumentException e) {
            return invalid(reply, "uuid is not a UUID");
        }
        long amount = (long) amountD;

        if (paidKeys.contains(idem)) {
            reply.addProperty("status", "duplicate");
            return 200;
        }
        if (!accounts.contains(uuid)) {
            reply.addProperty("status", "unknown_user");
            reply.addProperty("message", "no site account for this uuid");
            return 404;
        }
        String dayKey = LocalDate.now(ZoneOffset.UTC) + "|" + uuid;
        long dayTotal = dayTotals.getOrDefault(dayKey, 0L);
        if (dayTotal + amount > dailyCap) {
            reply.addProperty("status", "grant_limit_reached");
            reply.addProperty("message", "daily cap reached (" + dayTotal + " of " + dailyCap + " granted today)");
            reply.addProperty("daily_cap", dailyCap);
            return 429;
        }
        long balance = balances.getOrDefault(uuid, 0L) + amount;
        balances.put(uuid, balance);
        dayTotals.put(dayKey, dayTotal + amount);
        paidKeys.add(idem);
        reply.addProperty("status", "ok");
        reply.addProperty("balance", balance);
        return 200;
    }

    private static int invalid(JsonObject reply, String message) {
        reply.addProperty("status", "invalid");
        reply.addProperty("message", message);
        return 400;
    }

    private static String string(JsonObject o, String field) {
        return o.has(field) && o.get(field).isJsonPrimitive() && o.getAsJsonPrimitive(field).isString()
                ? o.get(field).getAsString() : null;
    }

    public static void main(String[] args) throws IOException {
        int port = -1;
        int cap = 500;
        String key = null;
        List<UUID> accounts = new ArrayList<>();
        try {
            for (int i = 0; i < args.length; i++) {
                String opt = args[i];
                if (i + 1 >= args.length) throw new IllegalArgumentException("missing value for " + opt);
                String v = args[++i];
                switch (opt) {
                    case "--port" -> port = Integer.parseInt(v);
                    case "--key" -> key = v;
                    case "--daily-cap" -> cap = Integer.parseInt(v);
                    case "--accounts" -> {
                        for (String s : v.split(",")) if (!s.isBlank()) accounts.add(UUID.fromString(s.strip()));
                    }
                    case "--accounts-file" -> {
                        for (String line : Files.readAllLines(Path.of(v), StandardCharsets.UTF_8)) {
                            String s = line.replaceFirst("#.*", "").strip();
                            if (!s.isEmpty()) accounts.add(UUID.fromString(s));
                        }
                    }
                    default -> throw new IllegalArgumentException("unknown option " + opt);
                }
            }
            if (port < 0 || port > 65535) throw new IllegalArgumentException("--port N is required (0 = any free port)");
            if (key == null || key.isBlank()) throw new IllegalArgumentException("--key KEY is required");
            if (cap < 0) throw new IllegalArgumentException("--daily-cap must be >= 0");
        } catch (IllegalArgumentException | IOException e) {
            System.err.println("[site] " + e.getMessage());
            System.err.println("usage: site.MarketSite --port N --key KEY [--accounts uuid,...] [--accounts-file FILE] [--daily-cap N]");
            System.exit(2);
            return;
        }
        MarketSite site = start(port, key, accounts, cap);
        System.out.println("[site] market site stand-in on http://127.0.0.1:" + site.port() + " (port " + site.port()
                + ", " + site.accounts.size() + " accounts, daily cap " + cap + ")");
    }
}
