package fr.evbeno.dailybingo.mixin;

import fr.evbeno.dailybingo.server.BingoService;

import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Catches items picked up off the ground.
 *
 * A copy of the stack is taken at the start of playerTouch(), and the
 * acquisition is reported right before the {@code player.take(this, ...)}
 * call, leaving the vanilla pickup logic untouched.
 */
@Mixin(class_1542.class)
public abstract class ItemEntityMixin {

    @Shadow public abstract class_1799 method_6983();

    @Unique private class_1799 dailybingo$before = class_1799.field_8037;

    @Inject(method = "playerTouch", at = @At("HEAD"))
    private void dailybingo$capture(class_1657 player, CallbackInfo ci) {
        // The copy is taken before pickup runs, because pickup shrinks the live stack. Players
        // that are not server players store EMPTY, so nothing is reported for them.
        this.dailybingo$before = player instanceof class_3222 ? this.method_6983().method_7972() : class_1799.field_8037;
    }

    @Inject(method = "playerTouch",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Player;take(Lnet/minecraft/world/entity/Entity;I)V"))
    private void dailybingo$picked(class_1657 player, CallbackInfo ci) {
        // This reports the stack as it was before pickup, even if only part of it was taken.
        if (player instanceof class_3222 serverPlayer && !this.dailybingo$before.method_7960()) {
            BingoService.onItemObtained(serverPlayer, this.dailybingo$before);
        }
        // Clearing the copy means a later touch never reports a stale stack.
        this.dailybingo$before = class_1799.field_8037;
    }
}
