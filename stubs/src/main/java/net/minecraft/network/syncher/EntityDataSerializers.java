// Stand-in for Minecraft 1.21.11's EntityDataSerializers: only the members this mod calls.
package net.minecraft.network.syncher;

import net.minecraft.core.BlockPos;

public class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = of();
    public static final EntityDataSerializer<Integer> INT = of();
    public static final EntityDataSerializer<Float> FLOAT = of();
    public static final EntityDataSerializer<String> STRING = of();
    public static final EntityDataSerializer<Boolean> BOOLEAN = of();
    public static final EntityDataSerializer<BlockPos> BLOCK_POS = of();

    /**
     * Empty markers with no codec, unlike Minecraft's serializers, which encode values.
     */
    private static <T> EntityDataSerializer<T> of() { return new EntityDataSerializer<>() {}; }
}
