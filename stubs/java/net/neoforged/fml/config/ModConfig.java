// Stand-in for NeoForge 21.1's ModConfig (net.neoforged.fml.config): one mod config file bound to its spec.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModConfig");

    /**
     * Only three types here; NeoForge 21.1 also has STARTUP.
     */
    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final ModConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ModConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public Type getType() {
        return type;
    }

    /** {@code <modid>-<type>.toml}, e.g. dailybingo-common.toml. */
    public String getFileName() {
        return modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    /**
     * Host: reads {@code <configDir>/<fileName>} (written with the defaults and comments when absent),
     * corrects invalid values to their default and writes the corrected file back, then binds the spec.
     * A file that is not valid TOML is kept as {@code <fileName>.bak} and replaced by the defaults.
     */
    public void load(Path configDir) {
        Path file = configDir.resolve(getFileName());
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        boolean existed = Files.exists(file);
        CommentedFileConfig cfg = open(file);
        if (existed) {
            try {
                cfg.load();
            } catch (ParsingException e) {
                LOGGER.warn("Config file {} is not valid TOML ({}); keeping it as .bak and using defaults", file, e.getMessage());
                try {
                    Files.move(file, file.resolveSibling(getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException io) {
                    throw new UncheckedIOException(io);
                }
                existed = false;
                cfg = open(file);
            }
        }
        boolean corrected = spec.bind(cfg);
        if (!existed || corrected) {
            if (existed) LOGGER.warn("Config file {} had invalid or unknown entries; corrected and rewritten", file);
            cfg.save();
        }
        LOGGER.debug("Loaded {} config {}", type, file);
    }

    private static CommentedFileConfig open(Path file) {
        return CommentedFileConfig.builder(file, TomlFormat.instance())
                .charset(StandardCharsets.UTF_8)
                .writingMode(WritingMode.REPLACE)
                .preserveInsertionOrder()
                .sync()
                .build();
    }
}
