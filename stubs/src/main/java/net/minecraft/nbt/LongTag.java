// Stand-in for Minecraft 1.21.11's LongTag: an immutable long value.
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {
    @Override public LongTag copy() { return this; }
    @Override public Number box() { return value; }
}
