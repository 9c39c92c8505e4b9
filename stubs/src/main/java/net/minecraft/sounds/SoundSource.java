// Stand-in for Minecraft 1.21.11's SoundSource: only the members this mod calls.
package net.minecraft.sounds;

public enum SoundSource {
    HOSTILE, NEUTRAL
}
