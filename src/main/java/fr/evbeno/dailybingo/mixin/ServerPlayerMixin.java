package fr.evbeno.dailybingo.mixin;

import fr.evbeno.dailybingo.attachment.BingoAttachments;
import fr.evbeno.dailybingo.core.BingoPlayerData;

import net.minecraft.class_2487;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gives every server player a BingoPlayerData and persists it.
 *
 * The data rides in the player NBT (save/read); restoreFrom() carries it over
 * when the player object is replaced.
 */
@Mixin(class_3222.class)
public abstract class ServerPlayerMixin implements BingoAttachments.Holder {

    @Unique
    private final BingoPlayerData dailybingo$data = new BingoPlayerData();

    @Override
    public BingoPlayerData dailybingo$data() {
        return this.dailybingo$data;
    }

    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void dailybingo$save(class_2487 tag, CallbackInfo ci) {
        // This key must match the one read in dailybingo$load.
        tag.method_10566("dailybingo:player_data", this.dailybingo$data.save());
    }

    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void dailybingo$load(class_2487 tag, CallbackInfo ci) {
        // 10 is the NBT compound type. Saves without this key keep the fresh default data.
        if (tag.method_10573("dailybingo:player_data", 10)) {
            this.dailybingo$data.load(tag.method_10562("dailybingo:player_data"));
        }
    }

    /**
     * The server discards the old player and builds a new one on death and on a
     * return from the End — copying the attached data keeps progress and the
     * daily grid from being lost.
     */
    @Inject(method = "restoreFrom", at = @At("TAIL"))
    private void dailybingo$restore(class_3222 old, boolean alive, CallbackInfo ci) {
        // This copies regardless of the alive flag, so both respawn paths keep the data.
        this.dailybingo$data.copyFrom(BingoAttachments.get(old));
    }
}
