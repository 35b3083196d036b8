/*
 * Creates the open-bingo key mapping when NeoForge fires the key registration event and keeps it
 * in a static field that the client tick handler polls for clicks.
 */
package fr.evbeno.dailybingo.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

/** Key mapping: open the bingo screen (default key B). */
public final class KeyBindings {

    public static final String CATEGORY = "key.categories.dailybingo";

    /**
     * Null until register runs; readers must check for null before use.
     */
    public static KeyMapping openBingo;

    private KeyBindings() {}

    public static void register(RegisterKeyMappingsEvent event) {
        openBingo = new KeyMapping(
                "key.dailybingo.open",
                KeyConflictContext.IN_GAME,
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_B,
                CATEGORY
        );
        event.register(openBingo);
    }
}
