/*
 * Registers one per-player attachment type holding BingoPlayerData under the mod's namespace and
 * offers a shortcut to read it. register must be given the mod event bus during construction so
 * the deferred entry exists before get is first called.
 */
package fr.evbeno.dailybingo.attachment;

import fr.evbeno.dailybingo.DailyBingo;
import fr.evbeno.dailybingo.core.BingoPlayerData;

import java.util.function.Supplier;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Persistent per-player bingo data, stored as a serializable NeoForge AttachmentType
 * that is kept across death.
 */
public final class BingoAttachments {

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, DailyBingo.MOD_ID);

    /**
     * serializable saves the data with the player, copyOnDeath carries it over to the respawned
     * player, and BingoPlayerData::new supplies the default value.
     */
    public static final Supplier<AttachmentType<BingoPlayerData>> BINGO = ATTACHMENT_TYPES.register(
            "player_data",
            () -> AttachmentType.serializable(BingoPlayerData::new).copyOnDeath().build()
    );

    private BingoAttachments() {}

    public static void register(IEventBus modBus) {
        ATTACHMENT_TYPES.register(modBus);
    }

    public static BingoPlayerData get(Player player) {
        // getData creates and attaches the default value the first time it is read, so this does
        // not return null.
        return player.getData(BINGO);
    }
}
