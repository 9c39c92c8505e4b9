// Stand-in for Minecraft 1.21.11's DustParticleOptions: a coloured dust particle (RGB color, scale).
package net.minecraft.core.particles;

public record DustParticleOptions(int color, float scale) implements ParticleOptions {
}
