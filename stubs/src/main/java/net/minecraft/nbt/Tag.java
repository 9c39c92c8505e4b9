// Stand-in for Minecraft 1.21.11's Tag: only the members this mod calls.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
