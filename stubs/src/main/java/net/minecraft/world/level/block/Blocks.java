// Stand-in for Minecraft 1.21.11's Blocks: the vanilla blocks this mod names, registered into BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

/**
 * Registers a few vanilla blocks under the default namespace, mostly as plain Block where vanilla
 * uses a dedicated class (fire, campfire, anvils, cactus, iron bars, lightning rod, magma, jack
 * o'lantern, experience-dropping ores, weathering copper), so their special behaviour is absent.
 * Campfires glow at 15 or 10 in every state, where vanilla lights them only when lit. Redstone
 * ores never glow. Air gets a blocks/air loot key where vanilla gives it none. Map colour, sound
 * and the correct-tool requirement are never set.
 */
public class Blocks {
    public static final Block AIR = register("air", Block::new, Properties.of().air().replaceable().noCollision());
    public static final Block STONE = register("stone", 1.5F, 6);
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p), Properties.of().replaceable().noCollision().strength(100));
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p), Properties.of().replaceable().noCollision().strength(100).lightLevel(s -> 15));
    public static final Block FIRE = register("fire", Block::new, Properties.of().replaceable().noCollision().lightLevel(s -> 15));
    public static final Block SOUL_FIRE = register("soul_fire", Block::new, Properties.of().replaceable().noCollision().lightLevel(s -> 10));
    public static final Block LIGHT = register("light", LightBlock::new, Properties.of().replaceable().strength(-1, 3600000.8F).noOcclusion().lightLevel(LightBlock.LIGHT_EMISSION));
    public static final Block BARREL = register("barrel", BarrelBlock::new, Properties.of().strength(2.5F));
    public static final Block CAMPFIRE = register("campfire", Block::new, Properties.of().strength(2).noOcclusion().lightLevel(s -> 15));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", Block::new, Properties.of().strength(2).noOcclusion().lightLevel(s -> 10));
    public static final Block JACK_O_LANTERN = register("jack_o_lantern", Block::new, Properties.of().strength(1).lightLevel(s -> 15));
    public static final Block MAGMA_BLOCK = register("magma_block", 0.5F, 0.5F);
    public static final Block CACTUS = register("cactus", Block::new, Properties.of().strength(0.4F).noOcclusion());
    public static final Block IRON_BARS = register("iron_bars", Block::new, Properties.of().strength(5, 6).noOcclusion());
    public static final Block LIGHTNING_ROD = register("lightning_rod", Block::new, Properties.of().strength(3, 6).noOcclusion());
    public static final Block ANVIL = register("anvil", 5, 1200), CHIPPED_ANVIL = register("chipped_anvil", 5, 1200), DAMAGED_ANVIL = register("damaged_anvil", 5, 1200);
    public static final Block COBBLESTONE = register("cobblestone", 2, 6), MOSSY_COBBLESTONE = register("mossy_cobblestone", 2, 6),
            INFESTED_COBBLESTONE = register("infested_cobblestone", 1, 0.75F), BRICKS = register("bricks", 2, 6),
            STONE_BRICKS = register("stone_bricks", 1.5F, 6), MOSSY_STONE_BRICKS = register("mossy_stone_bricks", 1.5F, 6),
            DEEPSLATE_BRICKS = register("deepslate_bricks", 3.5F, 6), CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks", 3.5F, 6),
            END_STONE_BRICKS = register("end_stone_bricks", 3, 9), NETHER_BRICKS = register("nether_bricks", 2, 6), RED_NETHER_BRICKS = register("red_nether_bricks", 2, 6);
    public static final Block COAL_ORE = register("coal_ore", 3, 3), IRON_ORE = register("iron_ore", 3, 3), COPPER_ORE = register("copper_ore", 3, 3),
            GOLD_ORE = register("gold_ore", 3, 3), REDSTONE_ORE = register("redstone_ore", 3, 3), EMERALD_ORE = register("emerald_ore", 3, 3),
            LAPIS_ORE = register("lapis_ore", 3, 3), DIAMOND_ORE = register("diamond_ore", 3, 3),
            DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", 4.5F, 3), DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", 4.5F, 3),
            DEEPSLATE_COPPER_ORE = register("deepslate_copper_ore", 4.5F, 3), DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", 4.5F, 3),
            DEEPSLATE_REDSTONE_ORE = register("deepslate_redstone_ore", 4.5F, 3), DEEPSLATE_EMERALD_ORE = register("deepslate_emerald_ore", 4.5F, 3),
            DEEPSLATE_LAPIS_ORE = register("deepslate_lapis_ore", 4.5F, 3), DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", 4.5F, 3),
            NETHER_GOLD_ORE = register("nether_gold_ore", 3, 3), NETHER_QUARTZ_ORE = register("nether_quartz_ore", 3, 3),
            ANCIENT_DEBRIS = register("ancient_debris", 30, 1200);
    public static final Block COAL_BLOCK = register("coal_block", 5, 6), IRON_BLOCK = register("iron_block", 5, 6), GOLD_BLOCK = register("gold_block", 3, 6),
            DIAMOND_BLOCK = register("diamond_block", 5, 6), EMERALD_BLOCK = register("emerald_block", 5, 6), LAPIS_BLOCK = register("lapis_block", 3, 3),
            REDSTONE_BLOCK = register("redstone_block", 5, 6), QUARTZ_BLOCK = register("quartz_block", 0.8F, 0.8F), NETHERITE_BLOCK = register("netherite_block", 50, 1200);
    public static final Block COPPER_BLOCK = register("copper_block", 3, 6), EXPOSED_COPPER = register("exposed_copper", 3, 6),
            WEATHERED_COPPER = register("weathered_copper", 3, 6), OXIDIZED_COPPER = register("oxidized_copper", 3, 6),
            WAXED_COPPER_BLOCK = register("waxed_copper_block", 3, 6), WAXED_EXPOSED_COPPER = register("waxed_exposed_copper", 3, 6),
            WAXED_WEATHERED_COPPER = register("waxed_weathered_copper", 3, 6), WAXED_OXIDIZED_COPPER = register("waxed_oxidized_copper", 3, 6),
            CHISELED_COPPER = register("chiseled_copper", 3, 6), EXPOSED_CHISELED_COPPER = register("exposed_chiseled_copper", 3, 6),
            WEATHERED_CHISELED_COPPER = register("weathered_chiseled_copper", 3, 6), OXIDIZED_CHISELED_COPPER = register("oxidized_chiseled_copper", 3, 6),
            WAXED_CHISELED_COPPER = register("waxed_chiseled_copper", 3, 6), WAXED_EXPOSED_CHISELED_COPPER = register("waxed_exposed_chiseled_copper", 3, 6),
            WAXED_WEATHERED_CHISELED_COPPER = register("waxed_weathered_chiseled_copper", 3, 6), WAXED_OXIDIZED_CHISELED_COPPER = register("waxed_oxidized_chiseled_copper", 3, 6);

    private static Block register(String name, float destroyTime, float resistance) { return register(name, Block::new, Properties.of().strength(destroyTime, resistance)); }

    private static Block register(String name, Function<Properties, Block> factory, Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key.identifier(), factory.apply(properties.setId(key)));
    }
}
