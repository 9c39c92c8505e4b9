// Stand-in for Minecraft 1.21.11's TagValueInput: reads from a CompoundTag (codec values from their JSON text).
package net.minecraft.world.level.storage;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;

public class TagValueInput implements ValueInput {
    private final CompoundTag tag;

    private TagValueInput(CompoundTag tag) { this.tag = tag; }

    public static ValueInput create(CompoundTag tag) { return new TagValueInput(tag); }

    @Override public boolean getBooleanOr(String key, boolean def) { return tag.getBooleanOr(key, def); }
    @Override public byte getByteOr(String key, byte def) { return tag.getByteOr(key, def); }
    @Override public int getIntOr(String key, int def) { return tag.getIntOr(key, def); }
    @Override public long getLongOr(String key, long def) { return tag.getLongOr(key, def); }
    @Override public String getStringOr(String key, String def) { return tag.getStringOr(key, def); }
    /**
     * Decodes a JSON string stored under the key; Minecraft decodes the stored NBT itself.
     */
    @Override public <T> Optional<T> read(String key, Codec<T> codec) { return tag.getString(key).map(s -> codec.decode(JsonParser.parseString(s))); }
}
