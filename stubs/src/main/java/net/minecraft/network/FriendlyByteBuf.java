// Stand-in for Minecraft 1.21.11's FriendlyByteBuf: wraps a netty ByteBuf with the reads and writes the codecs need.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }
    public boolean readBoolean() { return source.readBoolean(); }
    public FriendlyByteBuf writeByte(int v) { source.writeByte(v); return this; }
    public byte readByte() { return source.readByte(); }
    public FriendlyByteBuf writeInt(int v) { source.writeInt(v); return this; }
    public int readInt() { return source.readInt(); }
    public FriendlyByteBuf writeLong(long v) { source.writeLong(v); return this; }
    public long readLong() { return source.readLong(); }
    public FriendlyByteBuf writeFloat(float v) { source.writeFloat(v); return this; }
    public float readFloat() { return source.readFloat(); }
    public FriendlyByteBuf writeDouble(double v) { source.writeDouble(v); return this; }
    public double readDouble() { return source.readDouble(); }

    public FriendlyByteBuf writeVarInt(int v) { return writeVarLong(v & 0xFFFFFFFFL); }
    /**
     * This accepts a VarInt up to ten bytes long, unlike Minecraft, which throws after five bytes.
     */
    public int readVarInt() { return (int) readVarLong(); }
    public FriendlyByteBuf writeVarLong(long v) {
        while ((v & ~0x7FL) != 0) { source.writeByte((int) (v & 0x7F) | 0x80); v >>>= 7; }
        source.writeByte((int) v);
        return this;
    }
    public long readVarLong() {
        long v = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = source.readByte();
            v |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
            if (shift > 63) throw new IllegalStateException("VarLong too big");
        }
    }
    public FriendlyByteBuf writeUtf(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }
    public String readUtf() {
        // This has no length limit, unlike Minecraft's readUtf, which rejects strings longer than
        // 32767 characters.
        byte[] bytes = new byte[readVarInt()];
        source.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Writes a compound in a small binary form: per tag a type byte, then its payload. */
    public FriendlyByteBuf writeNbt(CompoundTag tag) { writeTag(tag); return this; }
    /**
     * A 0 type byte throws here, unlike Minecraft, whose readNbt returns null for an end tag.
     */
    public CompoundTag readNbt() { return (CompoundTag) readTag(readByte()); }

    private void writeTag(Tag tag) {
        switch (tag) {
            case ByteTag t -> writeByte(1).writeByte(t.value());
            case IntTag t -> writeByte(3).writeInt(t.value());
            case LongTag t -> writeByte(4).writeLong(t.value());
            case FloatTag t -> writeByte(5).writeFloat(t.value());
            case DoubleTag t -> writeByte(6).writeDouble(t.value());
            case StringTag t -> writeByte(8).writeUtf(t.value());
            case ListTag t -> { writeByte(9).writeVarInt(t.size()); t.forEach(this::writeTag); }
            case CompoundTag t -> {
                // A compound is prefixed with a VarInt entry count here, where Minecraft ends it
                // with an end tag, so these bytes don't match Minecraft's NBT stream.
                writeByte(10).writeVarInt(t.size());
                for (String k : t.keySet()) { writeUtf(k); writeTag(t.get(k)); }
            }
            default -> throw new IllegalArgumentException("Unknown tag " + tag);
        }
    }
    private Tag readTag(byte type) {
        return switch (type) {
            case 1 -> new ByteTag(readByte());
            case 3 -> new IntTag(readInt());
            case 4 -> new LongTag(readLong());
            case 5 -> new FloatTag(readFloat());
            case 6 -> new DoubleTag(readDouble());
            case 8 -> StringTag.valueOf(readUtf());
            case 9 -> { ListTag l = new ListTag(); for (int n = readVarInt(); n > 0; n--) l.add(readTag(readByte())); yield l; }
            case 10 -> { CompoundTag c = new CompoundTag(); for (int n = readVarInt(); n > 0; n--) c.put(readUtf(), readTag(readByte())); yield c; }
            default -> throw new IllegalArgumentException("Unknown tag type " + type);
        };
    }
}
