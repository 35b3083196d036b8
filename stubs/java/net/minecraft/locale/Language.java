// Stand-in for Minecraft 1.21.1's Language (net.minecraft.locale): en_us translations from every classpath assets/<ns>/lang/en_us.json.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Scans each java.class.path entry (directories and jars, following a jar manifest's Class-Path). */
public final class Language {
    private static final Logger LOGGER = LoggerFactory.getLogger(Language.class);
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static Language instance;

    private final Map<String, String> table;

    private Language(Map<String, String> table) { this.table = table; }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language(load());
        return instance;
    }

    /** The translation, or the key itself when there is none. */
    public String getOrDefault(String key) { return table.getOrDefault(key, key); }

    private static Map<String, String> load() {
        Map<String, String> table = new HashMap<>();
        Set<Path> seen = new HashSet<>();
        List<Path> entries = new ArrayList<>();
        for (String e : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!e.isEmpty()) entries.add(Path.of(e).toAbsolutePath().normalize());
        }
        for (int i = 0; i < entries.size(); i++) {
            Path p = entries.get(i);
            if (!seen.add(p)) continue;
            try {
                if (Files.isDirectory(p)) {
                    Path assets = p.resolve("assets");
                    if (!Files.isDirectory(assets)) continue;
                    try (Stream<Path> ns = Files.list(assets)) {
                        for (Path dir : (Iterable<Path>) ns::iterator) {
                            Path f = dir.resolve("lang/en_us.json");
                            if (Files.isRegularFile(f)) {
                                try (InputStream in = Files.newInputStream(f)) { read(in, table); }
                            }
                        }
                    }
                } else if (Files.isRegularFile(p)) {
                    try (JarFile jar = new JarFile(p.toFile())) {
                        for (Enumeration<? extends ZipEntry> en = jar.entries(); en.hasMoreElements(); ) {
                            ZipEntry z = en.nextElement();
                            if (LANG_FILE.matcher(z.getName()).matches()) {
                                try (InputStream in = jar.getInputStream(z)) { read(in, table); }
                            }
                        }
                        Manifest mf = jar.getManifest();
                        String cp = mf == null ? null : mf.getMainAttributes().getValue("Class-Path");
                        if (cp != null) {
                            for (String ref : cp.trim().split("\\s+")) {
                                if (ref.isEmpty()) continue;
                                try {
                                    entries.add(Path.of(p.getParent().toUri().resolve(ref)).normalize());
                                } catch (RuntimeException ignored) {
                                    // not a local file reference
                                }
                            }
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Could not read language files from {}: {}", p, e.toString());
            }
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
