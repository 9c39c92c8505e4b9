// Stand-in for Minecraft 1.21.11's ValueOutput: only the members this mod calls (TagValueOutput backs it).
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

public interface ValueOutput {
    void putBoolean(String key, boolean value);
    void putByte(String key, byte value);
    void putInt(String key, int value);
    void putLong(String key, long value);
    void putString(String key, String value);
    <T> void store(String key, Codec<T> codec, T value);
}
