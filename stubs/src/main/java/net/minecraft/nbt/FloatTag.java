// Stand-in for Minecraft 1.21.11's FloatTag: an immutable float value.
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
    @Override public FloatTag copy() { return this; }
    @Override public Number box() { return value; }
}
