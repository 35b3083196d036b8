// Stand-in for NeoForge 21.1's RegisterKeyMappingsEvent (net.neoforged.neoforge.client.event): mods register key mappings.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    /** The mappings of the latest posting; a new event starts a new list (the host may boot twice). */
    private static final List<KeyMapping> MAPPINGS = new ArrayList<>();

    public RegisterKeyMappingsEvent() {
        MAPPINGS.clear();
    }

    public void register(KeyMapping mapping) {
        MAPPINGS.add(mapping);
    }

    /** Host: the registered mappings. */
    public static List<KeyMapping> hostMappings() {
        return List.copyOf(MAPPINGS);
    }
}
