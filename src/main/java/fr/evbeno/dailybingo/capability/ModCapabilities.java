package fr.evbeno.dailybingo.capability;

import fr.evbeno.dailybingo.core.BingoPlayerData;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;

/** Central declaration of the Bingo capability token and convenient lookup. */
public final class ModCapabilities {

    /**
     * The anonymous subclass keeps the generic type for the lookup; the token only resolves once
     * the mod-bus registration has run.
     */
    public static final Capability<BingoPlayerData> BINGO =
            CapabilityManager.get(new CapabilityToken<BingoPlayerData>() { });

    private ModCapabilities() { }

    /** Returns the player's Bingo data, or {@code null} if absent. */
    @Nullable
    public static BingoPlayerData get(Player player) {
        // Null when the entity carries no attached data or its caps have been invalidated, so
        // callers must check.
        return player.getCapability(BINGO).resolve().orElse(null);
    }
}
