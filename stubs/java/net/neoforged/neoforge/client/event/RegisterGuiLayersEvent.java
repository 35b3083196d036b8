// Stand-in for NeoForge 21.1's RegisterGuiLayersEvent (net.neoforged.neoforge.client.event): mods add HUD layers.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterGuiLayersEvent extends Event {
    /** The layers of the latest posting, bottom to top; a new event starts a new list (the host may boot twice). */
    private static final Map<ResourceLocation, LayeredDraw.Layer> LAYERS = new LinkedHashMap<>();

    public RegisterGuiLayersEvent() {
        LAYERS.clear();
    }

    /** Adds a layer drawn above every layer registered so far. */
    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        LAYERS.remove(id);
        LAYERS.put(id, layer);
    }

    /** Host: the registered layers, bottom to top. */
    public static List<LayeredDraw.Layer> hostLayers() {
        return new ArrayList<>(LAYERS.values());
    }
}
