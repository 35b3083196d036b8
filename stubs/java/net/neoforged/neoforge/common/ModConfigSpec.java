// Stand-in for NeoForge 21.1's ModConfigSpec (net.neoforged.neoforge.common): typed config values in TOML tables.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A spec is built once by a {@link Builder}; {@code ModConfig.load} binds it to a TOML file. Values live in
 * the bound night-config config: {@code get} reads it, {@code set} writes it in memory, {@link #save()}
 * writes the file.
 */
public class ModConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModConfigSpec");
    private final Map<List<String>, ConfigValue<?>> values = new LinkedHashMap<>();
    private final Map<List<String>, String> tableComments = new LinkedHashMap<>();
    private CommentedFileConfig config;

    private ModConfigSpec() {
    }

    /** Writes the current values (and the comments) to the file this spec was loaded from. */
    public void save() {
        requireLoaded().save();
    }

    // ── Host side, used by ModConfig ────────────────────────────────────────

    /** Host: checks the values read into {@code file}, replaces the invalid or missing ones by their
     *  default, drops unknown entries, rewrites in spec order with the builder's comments, binds the spec.
     *  Returns true when the content had to be corrected (the caller then writes the file). */
    public boolean bind(CommentedFileConfig file) {
        Map<List<String>, Object> kept = new LinkedHashMap<>();
        boolean changed = false;
        for (ConfigValue<?> v : values.values()) {
            Object raw = file.getRaw(v.path);
            if (raw != null && v.validator.test(raw)) {
                kept.put(v.path, v.normalize(raw));
            } else {
                if (raw != null) LOGGER.warn("Config value {} = {} is invalid, using the default", String.join(".", v.path), raw);
                kept.put(v.path, v.normalize(v.getDefault()));
                changed = true;
            }
        }
        if (countLeaves(file) != values.size()) changed = true; // unknown keys, or tables where values belong
        file.clear();
        file.clearComments();
        for (Map.Entry<List<String>, String> t : tableComments.entrySet()) {
            file.set(t.getKey(), file.createSubConfig());
        }
        for (Map.Entry<List<String>, Object> e : kept.entrySet()) {
            file.set(e.getKey(), e.getValue());
        }
        tableComments.forEach((path, comment) -> {
            if (comment != null) file.setComment(path, comment);
        });
        for (ConfigValue<?> v : values.values()) {
            if (v.comment != null) file.setComment(v.path, v.comment);
        }
        this.config = file;
        return changed;
    }

    private static int countLeaves(Config c) {
        int n = 0;
        for (Config.Entry e : c.entrySet()) n += e.getValue() instanceof Config sub ? countLeaves(sub) : 1;
        return n;
    }

    private CommentedFileConfig requireLoaded() {
        if (config == null) throw new IllegalStateException("Cannot use a config value before its config is loaded");
        return config;
    }

    // ── Values ──────────────────────────────────────────────────────────────

    public static class ConfigValue<T> {
        private final ModConfigSpec spec;
        private final List<String> path;
        private final Supplier<T> defaultSupplier;
        private final Predicate<Object> validator;
        private final String comment;

        ConfigValue(ModConfigSpec spec, List<String> path, Supplier<T> defaultSupplier,
                    Predicate<Object> validator, String comment) {
            this.spec = spec;
            this.path = path;
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
            this.comment = comment;
        }

        /** The value of the loaded config; throws IllegalStateException before the config is loaded. */
        @SuppressWarnings("unchecked")
        public T get() {
            return (T) spec.requireLoaded().get(path);
        }

        /** Sets the value in memory (no range check: the caller's problem); {@code spec.save()} writes it. */
        public void set(T value) {
            spec.requireLoaded().set(path, normalize(value));
        }

        /** The default, asked from the builder's supplier each time. */
        public T getDefault() {
            return defaultSupplier.get();
        }

        /** Stored form of a value: ints as Integer, lists as a fresh mutable copy. */
        Object normalize(Object value) {
            return value instanceof List<?> list ? new ArrayList<>(list) : value;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(ModConfigSpec spec, List<String> path, int def, Predicate<Object> validator, String comment) {
            super(spec, path, () -> def, validator, comment);
        }

        @Override
        Object normalize(Object value) {
            return ((Number) value).intValue();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(ModConfigSpec spec, List<String> path, boolean def, String comment) {
            super(spec, path, () -> def, o -> o instanceof Boolean, comment);
        }
    }

    // ── Builder ─────────────────────────────────────────────────────────────

    public static class Builder {
        /**
         * This builder has no build(), unlike NeoForge's, so configure is the only way to get the
         * finished spec.
         */
        private final ModConfigSpec spec = new ModConfigSpec();
        private final List<String> current = new ArrayList<>();
        private final Set<List<String>> tables = new HashSet<>();
        private String pendingComment;

        /** Comment for the next push or define (one array entry per line). */
        public Builder comment(String... lines) {
            StringBuilder sb = new StringBuilder();
            for (String line : lines) {
                if (sb.length() > 0) sb.append('\n');
                sb.append(' ').append(line);
            }
            pendingComment = sb.toString();
            return this;
        }

        /** Enters the table {@code name}; pushing an existing table again adds to that same table. */
        public Builder push(String name) {
            current.add(name);
            List<String> path = List.copyOf(current);
            if (spec.values.containsKey(path)) throw new IllegalArgumentException("Table " + path + " is already a value");
            tables.add(path);
            String c = takeComment();
            if (c != null) spec.tableComments.put(path, c);
            else spec.tableComments.putIfAbsent(path, null);
            return this;
        }

        public Builder pop() {
            if (current.isEmpty()) throw new IllegalStateException("pop() without a matching push()");
            current.remove(current.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(spec, key(List.of(path)), defaultValue, takeComment()));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return define(path, defaultValue, type::isInstance);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(spec, key(List.of(path)), () -> defaultValue,
                    o -> o != null && validator.test(o), takeComment()));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            Predicate<Object> inRange = o -> (o instanceof Integer || o instanceof Long)
                    && ((Number) o).longValue() >= min && ((Number) o).longValue() <= max;
            String c = takeComment();
            String range = " Range: " + min + " ~ " + max;
            return add(new IntValue(spec, key(List.of(path)), defaultValue, inRange, c == null ? range : c + "\n" + range));
        }

        /** The default supplier is only called when a default is needed (at load, or by getDefault()). */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path,
                Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            Predicate<Object> listOk = o -> o instanceof List<?> list && list.stream().allMatch(elementValidator);
            return add(new ConfigValue<>(spec, key(path), defaultSupplier, listOk, takeComment()));
        }

        /** Runs {@code consumer} on this builder and returns its result with the finished spec. */
        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T result = consumer.apply(this);
            if (!current.isEmpty()) throw new IllegalStateException("Missing pop() for " + current);
            return Pair.of(result, spec);
        }

        private List<String> key(List<String> relative) {
            List<String> full = new ArrayList<>(current);
            full.addAll(relative);
            List<String> path = Collections.unmodifiableList(full);
            if (spec.values.containsKey(path) || tables.contains(path)) {
                throw new IllegalArgumentException("Config key defined twice: " + String.join(".", path));
            }
            return path;
        }

        private String takeComment() {
            String c = pendingComment;
            pendingComment = null;
            return c;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            spec.values.put(((ConfigValue<?>) value).path, value);
            return value;
        }
    }
}
