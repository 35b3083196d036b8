/*
 * Reports crafted items to BingoService by hooking the start of the stack's onCraftedBy, before
 * its own body runs, and only when the crafting player is a server player.
 */
package fr.evbeno.dailybingo.mixin;

import fr.evbeno.dailybingo.server.BingoService;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Catches crafted items when a server player crafts them. */
@Mixin(class_1799.class)
public abstract class ItemStackMixin {

    @Inject(method = "onCraftedBy", at = @At("HEAD"))
    private void dailybingo$crafted(class_1937 level, class_1657 player, int amount, CallbackInfo ci) {
        if (player instanceof class_3222 serverPlayer) {
            // The cast through Object is how a mixin refers to its target instance; the live stack
            // is passed with no copy made here.
            BingoService.onItemObtained(serverPlayer, (class_1799) (Object) this);
        }
    }
}
