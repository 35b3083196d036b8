/*
 * Declares the mod's six sound events in a deferred register under the "dailybingo" namespace.
 * Each holder is created at class load, but its event is built only when the register fires.
 * SOUNDS has to be registered on the mod event bus before any holder can be resolved.
 */
package fr.evbeno.dailybingo.registry;

import fr.evbeno.dailybingo.DailyBingo;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {

    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "dailybingo");

    public static final DeferredHolder<SoundEvent, SoundEvent> CELL_CHECK     = register("cell_check");
    public static final DeferredHolder<SoundEvent, SoundEvent> LINE_COMPLETE   = register("line_complete");
    public static final DeferredHolder<SoundEvent, SoundEvent> BINGO_COMPLETE  = register("bingo_complete");
    public static final DeferredHolder<SoundEvent, SoundEvent> LEVEL_UP        = register("level_up");
    public static final DeferredHolder<SoundEvent, SoundEvent> GUI_OPEN        = register("gui_open");
    public static final DeferredHolder<SoundEvent, SoundEvent> REROLL          = register("reroll");

    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        // Deferred by the supplier. The registry name is the plain name in the "dailybingo"
        // namespace.
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(DailyBingo.rl(name)));
    }

    /**
     * Holds only static registrations, so it has no instances.
     */
    private ModSounds() {}
}
