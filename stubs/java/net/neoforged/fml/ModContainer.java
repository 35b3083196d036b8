// Stand-in for FML's ModContainer (net.neoforged.fml): one loaded mod, holding the configs it registers.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.add(new ModConfig(type, spec, modId));
    }

    /** Host: the configs registered so far, loaded by {@code ModLoader}. */
    public List<ModConfig> configs() {
        return List.copyOf(configs);
    }
}
