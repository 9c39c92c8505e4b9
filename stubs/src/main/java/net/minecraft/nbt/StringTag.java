// Stand-in for Minecraft 1.21.11's StringTag: only the members this mod calls.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) { return new StringTag(value); }
    @Override public StringTag copy() { return this; }
}
