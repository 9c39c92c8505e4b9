// Stand-in for Minecraft 1.21.11's ParticleType: a particle kind, named for tests and logs.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    private final String name;

    public ParticleType(String name) { this.name = name; }

    @Override public String toString() { return "minecraft:" + name; }
}
