// Stand-in for Minecraft 1.21.11's IntTag: an immutable int value.
package net.minecraft.nbt;

public record IntTag(int value) implements NumericTag {
    @Override public IntTag copy() { return this; }
    @Override public Number box() { return value; }
}
