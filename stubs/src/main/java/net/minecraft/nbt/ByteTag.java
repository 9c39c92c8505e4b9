// Stand-in for Minecraft 1.21.11's ByteTag: an immutable byte value.
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
    @Override public ByteTag copy() { return this; }
    @Override public Number box() { return value; }
}
