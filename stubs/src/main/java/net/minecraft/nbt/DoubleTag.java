// Stand-in for Minecraft 1.21.11's DoubleTag: an immutable double value.
package net.minecraft.nbt;

public record DoubleTag(double value) implements NumericTag {
    @Override public DoubleTag copy() { return this; }
    @Override public Number box() { return value; }
}
