// Stand-in for Minecraft 1.21.11's Climate: only the members this mod calls (no noise).
package net.minecraft.world.level.biome;

public class Climate {
    public static final class Sampler {}
}
