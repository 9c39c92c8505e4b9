// Stand-in for Minecraft 1.21.11's VibrationParticleOption: a vibration travelling to a destination.
package net.minecraft.core.particles;

import net.minecraft.world.level.gameevent.BlockPositionSource;

public record VibrationParticleOption(BlockPositionSource destination, int arrivalInTicks) implements ParticleOptions {
}
