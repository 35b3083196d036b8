// Stand-in for Minecraft 1.21.1's Language (net.minecraft.locale): en_us translations from every assets/<ns>/lang/en_us.json the game's class loader serves.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Finds each "assets" folder through the class loader that loaded the game (getResources), in directories and jars. */
public final class Language {
    private static final Logger LOGGER = LoggerFactory.getLogger(Language.class);
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static Language instance;

    private final Map<String, String> table;

    private Language(Map<String, String> table) { this.table = table; }

    /**
     * Built on first call and then kept for good; the game's Language loads its default eagerly
     * and can swap it through inject.
     */
    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language(load());
        return instance;
    }

    /** The translation, or the key itself when there is none. */
    public String getOrDefault(String key) { return table.getOrDefault(key, key); }

    /**
     * Merges every namespace's en_us.json found in directories and jars into one map, a later file
     * replacing keys an earlier one set, and logs failures instead of throwing; the game's default
     * loader reads only the minecraft namespace's file.
     */
    private static Map<String, String> load() {
        Map<String, String> table = new HashMap<>();
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                try {
                    if ("jar".equals(url.getProtocol())) {
                        JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                        for (Enumeration<? extends ZipEntry> en = jar.entries(); en.hasMoreElements(); ) {
                            ZipEntry z = en.nextElement();
                            if (LANG_FILE.matcher(z.getName()).matches()) {
                                try (InputStream in = jar.getInputStream(z)) { read(in, table); }
                            }
                        }
                    } else {
                        try (Stream<Path> ns = Files.list(Path.of(url.toURI()))) {
                            for (Path dir : (Iterable<Path>) ns::iterator) {
                                Path f = dir.resolve("lang/en_us.json");
                                if (Files.isRegularFile(f)) {
                                    try (InputStream in = Files.newInputStream(f)) { read(in, table); }
                                }
                            }
                        }
                    }
                } catch (IOException | URISyntaxException | RuntimeException e) {
                    LOGGER.warn("Could not read language files from {}: {}", url, e.toString());
                }
            }
        } catch (IOException e) {
            LOGGER.warn("Could not list language files: {}", e.toString());
        }
        return table;
    }

    private static void read(InputStream in, Map<String, String> table) throws IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (e.getValue().isJsonPrimitive()) table.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
