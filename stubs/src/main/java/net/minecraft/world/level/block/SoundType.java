// Stand-in for Minecraft 1.21.11's SoundType: only the members this mod calls (no sounds are played).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType METAL = new SoundType(), FUNGUS = new SoundType(), CORAL_BLOCK = new SoundType();
}
