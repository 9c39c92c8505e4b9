// Stand-in for Minecraft 1.21.11's TagValueOutput: writes into a CompoundTag (codec values as their JSON text).
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import net.minecraft.nbt.CompoundTag;

public class TagValueOutput implements ValueOutput {
    private final CompoundTag tag;

    private TagValueOutput(CompoundTag tag) { this.tag = tag; }


    @Override public void putBoolean(String key, boolean value) { tag.putBoolean(key, value); }
    @Override public void putByte(String key, byte value) { tag.putByte(key, value); }
    @Override public void putInt(String key, int value) { tag.putInt(key, value); }
    @Override public void putLong(String key, long value) { tag.putLong(key, value); }
    @Override public void putString(String key, String value) { tag.putString(key, value); }
    @Override public <T> void store(String key, Codec<T> codec, T value) { tag.putString(key, codec.encode(value).toString()); }
}
