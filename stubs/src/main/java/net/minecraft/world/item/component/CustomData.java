// Stand-in for Minecraft 1.21.11's CustomData: an immutable wrapper around a private copy of a CompoundTag.
package net.minecraft.world.item.component;

import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import java.util.Base64;
import java.util.function.Consumer;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    /** JSON form: the tag's binary form (FriendlyByteBuf.writeNbt) in base64. */
    public static final Codec<CustomData> CODEC = Codec.of(cd -> {
        // Minecraft's CustomData codec stores the tag as a structured compound, but this stub's
        // JSON is a base64 string of binary NBT, so the two forms differ.
        ByteBuf buf = Unpooled.buffer();
        new FriendlyByteBuf(buf).writeNbt(cd.tag);
        return new JsonPrimitive(Base64.getEncoder().encodeToString(ByteBufUtil.getBytes(buf)));
    }, json -> new CustomData(new FriendlyByteBuf(Unpooled.wrappedBuffer(Base64.getDecoder().decode(json.getAsString()))).readNbt()));

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) { this.tag = tag; }

    public static CustomData of(CompoundTag tag) { return new CustomData(tag.copy()); }
    public static void set(DataComponentType<CustomData> type, ItemStack stack, CompoundTag tag) {
        if (tag.isEmpty()) stack.remove(type); else stack.set(type, of(tag));
    }
    public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> updater) {
        CustomData updated = stack.getOrDefault(type, EMPTY).update(updater);
        if (updated.isEmpty()) stack.remove(type); else stack.set(type, updated);
    }

    public CustomData update(Consumer<CompoundTag> updater) {
        CompoundTag copy = tag.copy();
        updater.accept(copy);
        return new CustomData(copy);
    }
    public CompoundTag copyTag() { return tag.copy(); }
    public boolean contains(String key) { return tag.contains(key); }
    public boolean isEmpty() { return tag.isEmpty(); }
    @Override public boolean equals(Object o) { return o instanceof CustomData c && tag.equals(c.tag); }
    @Override public int hashCode() { return tag.hashCode(); }
    @Override public String toString() { return tag.toString(); }
}
