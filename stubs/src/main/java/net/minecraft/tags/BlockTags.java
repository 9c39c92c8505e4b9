// Stand-in for Minecraft 1.21.11's BlockTags: only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/**
 * These tags stay empty until TagKey.add fills them, unlike Minecraft, where data packs fill them
 * on load.
 */
public final class BlockTags {
    public static final TagKey<Block> ANIMALS_SPAWNABLE_ON = create(Identifier.withDefaultNamespace("animals_spawnable_on"));
    public static final TagKey<Block> BASE_STONE_NETHER = create(Identifier.withDefaultNamespace("base_stone_nether"));
    public static final TagKey<Block> BASE_STONE_OVERWORLD = create(Identifier.withDefaultNamespace("base_stone_overworld"));
    public static final TagKey<Block> LEAVES = create(Identifier.withDefaultNamespace("leaves"));
    public static final TagKey<Block> LOGS = create(Identifier.withDefaultNamespace("logs"));
    public static final TagKey<Block> SLABS = create(Identifier.withDefaultNamespace("slabs"));
    public static final TagKey<Block> STAIRS = create(Identifier.withDefaultNamespace("stairs"));
    public static final TagKey<Block> STONE_BRICKS = create(Identifier.withDefaultNamespace("stone_bricks"));

    public static TagKey<Block> create(Identifier id) { return TagKey.create(Registries.BLOCK, id); }
}
