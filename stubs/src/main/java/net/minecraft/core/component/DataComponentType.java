// Stand-in for Minecraft 1.21.11's DataComponentType: a named component type; persistent ones carry a codec.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

public final class DataComponentType<T> {
    private final String name;
    private final Codec<T> codec;

    DataComponentType(String name, Codec<T> codec) { this.name = name; this.codec = codec; }

    public Codec<T> codec() { return codec; }
    @Override public String toString() { return "minecraft:" + name; }
}
