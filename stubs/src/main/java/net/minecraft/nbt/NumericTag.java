// Stand-in for Minecraft 1.21.11's NumericTag: the numeric tags, read as any number type.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number box();
}
