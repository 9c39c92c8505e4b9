package com.callevan.apeescape.mixin;

import com.callevan.apeescape.entity.BalloonBarrelEntity;

import net.minecraft.world.entity.item.FallingBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Prevents {@link BalloonBarrelEntity} from falling or breaking until it has been
 * released from the balloon.
 *
 * <p>Cancelling the {@code HEAD} of {@code FallingBlockEntity.tick()} skips the whole
 * falling-block tick, including its gravity logic and movement.
 *
 * <p>Once released, this guard is skipped and the barrel falls normally.
 */
@Mixin(FallingBlockEntity.class)
public abstract class BalloonBarrelTickMixin {

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void apeescape$preventBarrelBreakUnlessReleased(CallbackInfo ci) {
        FallingBlockEntity self = (FallingBlockEntity) (Object) this;

        if (!(self instanceof BalloonBarrelEntity)) return;

        boolean released = self.getPersistentData().getBoolean("ReleasedByBalloon").orElse(false);
        if (!released) {
            ci.cancel();
        }
    }
}
