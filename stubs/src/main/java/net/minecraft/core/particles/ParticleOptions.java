// Stand-in for Minecraft 1.21.11's ParticleOptions: what a particle request names (level stand-ins only record it).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
