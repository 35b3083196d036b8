package fr.evbeno.dailybingo;

import com.mojang.logging.LogUtils;

import fr.evbeno.dailybingo.attachment.BingoAttachments;
import fr.evbeno.dailybingo.client.ClientBootstrap;
import fr.evbeno.dailybingo.network.BingoNetwork;
import fr.evbeno.dailybingo.registry.ModSounds;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

/**
 * Daily Bingo mod entry point.
 *
 * Registers sounds, player attachments, networking and configs; the client UI
 * is only initialized ({@link ClientBootstrap}) on the client dist.
 */
@Mod(DailyBingo.MOD_ID)
public class DailyBingo {

    public static final String MOD_ID = "dailybingo";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The mod event bus and container are supplied by the loader; everything here runs once at mod
     * construction.
     */
    public DailyBingo(IEventBus modBus, ModContainer container) {
        // Registers
        ModSounds.SOUNDS.register(modBus);
        // Must be registered on the mod bus before registries freeze, otherwise the BINGO supplier
        // never resolves.
        BingoAttachments.register(modBus);

        // Events / lifecycle
        modBus.addListener(BingoNetwork::register);

        // Config
        container.registerConfig(ModConfig.Type.COMMON, BingoConfig.COMMON_SPEC);
        // COMMON holds values read on both sides (the reset zone); CLIENT holds HUD, timer and
        // sound toggles.
        container.registerConfig(ModConfig.Type.CLIENT, BingoConfig.CLIENT_SPEC);

        // Client-only UI bootstrap — never loaded on dedicated server
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // Guarded by dist so client-only classes are never loaded on a dedicated server.
            ClientBootstrap.init(modBus);
        }
    }

    public static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
