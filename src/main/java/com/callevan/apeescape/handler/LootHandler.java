/*
 * Builds the loot table for a balloon barrel chest in code from four pools, each rolled
 * independently when the table is used. One pool always fires, and three are gated by a chance
 * check. Enchanted books draw from an enchantment tag, so the method needs the server level's
 * registry access. Any exception while building makes it return null, so callers must handle a
 * missing table.
 */
package com.callevan.apeescape.handler;

import com.callevan.apeescape.registry.ModItems;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.EnchantRandomlyFunction;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;

/**
 * Holds no state; the single static builder can be called again to get a fresh, independent table.
 */
public class LootHandler {
    /**
     * Reads only the level's registries, so it must run once the enchantment registry and the
     * apeescape:balloon_barrel_random tag are loaded.
     */
    public static LootTable buildBalloonBarrelLootTable(ServerLevel serverLevel) {
        // Registry lookups below throw if the enchantment registry or the tag is absent, and the
        // catch turns that into a null return.
        try {
        ConstantValue one = ConstantValue.exactly(1f);
        ConstantValue two = ConstantValue.exactly(2f);
        ConstantValue three = ConstantValue.exactly(3f);
        ConstantValue zero = ConstantValue.exactly(0f);
        // Each chance condition is attached to a whole pool and checked once per pool, so a
        // passing check grants all of that pool's rolls. For example, the medium pool gives two
        // picks from its five entries half the time and nothing otherwise.
        LootItemCondition.Builder common = LootItemRandomChanceCondition.randomChance(0.06f);
        LootItemCondition.Builder medium = LootItemRandomChanceCondition.randomChance(0.5f);
        LootItemCondition.Builder rare = LootItemRandomChanceCondition.randomChance(0.01f);
        // Names an enchantment tag rather than a list, so the book's candidates come from data and
        // not from this method.
        TagKey<Enchantment> barrelRandomEnchantments = TagKey.create(
                Registries.ENCHANTMENT,
                Identifier.fromNamespaceAndPath("apeescape", "balloon_barrel_random"));
        // Resolves the enchantment registry from the live level because tag contents can only be
        // bound through a registry.
        Registry<Enchantment> enchantmentRegistry = serverLevel.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        // The CHEST parameter set limits the context values the table's functions and conditions
        // may use to those a chest opening supplies.
        LootTable.Builder builder = LootTable.lootTable().setParamSet(LootContextParamSets.CHEST);

        // Always rolls three times, and zero bonus rolls keeps luck from adding more. With no
        // weights set, each of the 15 entries has equal weight, so each roll picks any one item
        // with about 1/15 chance. Count ranges are applied after an item is picked.
        builder.withPool(LootPool.lootPool().setRolls(three).setBonusRolls(zero)
                        .add(LootItem.lootTableItem(ModItems.ROCKET_AMMO.get())
                                .apply(SetItemCountFunction.setCount(UniformGenerator.between(1.0F, 3.0F))))
                        .add(LootItem.lootTableItem(ModItems.RICOCHET_AMMO.get())
                                .apply(SetItemCountFunction.setCount(UniformGenerator.between(1.0F, 2.0F))))
                        .add(LootItem.lootTableItem(ModItems.YELLOW_SHORTS.get()))
                        .add(LootItem.lootTableItem(ModItems.BLUE_SHORTS.get()))
                        .add(LootItem.lootTableItem(ModItems.WHITE_SHORTS.get()))
                        .add(LootItem.lootTableItem(ModItems.BLACK_SHORTS.get()))
                        .add(LootItem.lootTableItem(ModItems.GREEN_SHORTS.get()))
                        .add(LootItem.lootTableItem(ModItems.SKY_BLUE_SHORTS.get()))
                        .add(LootItem.lootTableItem(ModItems.RED_SHORTS.get()))
                        .add(LootItem.lootTableItem(Items.IRON_NUGGET)
                                .apply(SetItemCountFunction.setCount(UniformGenerator.between(1.0F, 8.0F))))
                        .add(LootItem.lootTableItem(Items.GOLD_NUGGET)
                                .apply(SetItemCountFunction.setCount(UniformGenerator.between(1.0F, 8.0F))))
                        .add(LootItem.lootTableItem(Items.COPPER_NUGGET)
                                .apply(SetItemCountFunction.setCount(UniformGenerator.between(1.0F, 8.0F))))
                        .add(LootItem.lootTableItem(ModItems.BANANA_PEEL.get()))
                        .add(LootItem.lootTableItem(Items.ARROW).apply(SetItemCountFunction.setCount(UniformGenerator.between(1, 10))))
                        .add(LootItem.lootTableItem(Items.COOKIE).apply(SetItemCountFunction.setCount(UniformGenerator.between(1F, 3F))))
        );

        // COMMON (6%) roll for items
        builder.withPool(LootPool.lootPool().setRolls(one).setBonusRolls(zero).when(common)
                        .add(LootItem.lootTableItem(ModItems.GOGGLES.get()))
                        .add(LootItem.lootTableItem(ModItems.BANANA_HEAD.get()))
                        .add(LootItem.lootTableItem(ModItems.BANANA_HORNS.get()))
                        .add(LootItem.lootTableItem(ModItems.CASI_HEADPHONES.get()))
                        .add(LootItem.lootTableItem(ModItems.SWIRLY_GLASSES.get()))
                        .add(LootItem.lootTableItem(ModItems.COOL_SUNGLASSES.get()))
                        .add(LootItem.lootTableItem(ModItems.MINI_MONKEY_HEAD.get()))
                        .add(LootItem.lootTableItem(ModItems.MONKEY_HEAD.get()))
                        .add(LootItem.lootTableItem(ModItems.PIPO_HELMET.get()))
        );


        //MEDIUM (50%) roll for stuff!
        builder.withPool(LootPool.lootPool().setRolls(two).setBonusRolls(zero).when(medium)
                        .add(LootItem.lootTableItem(Items.AMETHYST_SHARD))
                        .add(LootItem.lootTableItem(Items.RED_DYE)
                                .apply(SetItemCountFunction.setCount(UniformGenerator.between(1.0F, 2.0F))))
                        .add(LootItem.lootTableItem(Items.GREEN_DYE)
                                .apply(SetItemCountFunction.setCount(UniformGenerator.between(1.0F, 2.0F))))
                        .add(LootItem.lootTableItem(Items.FIREWORK_ROCKET)
                                .apply(SetItemCountFunction.setCount(UniformGenerator.between(1.0F, 3.0F))))
                        .add(LootItem.lootTableItem(Items.ENCHANTED_BOOK).apply(EnchantRandomlyFunction.randomEnchantment().withOneOf(enchantmentRegistry.getOrThrow(barrelRandomEnchantments))
                        ))
        );

        //RARE (1%) roll for stuff!
        builder.withPool(LootPool.lootPool().setRolls(one).setBonusRolls(zero).when(rare)
                .add(LootItem.lootTableItem(Items.TNT))
                .add(LootItem.lootTableItem(Items.NAME_TAG))
                .add(LootItem.lootTableItem(Items.CAKE))
                .add(LootItem.lootTableItem(Items.EXPERIENCE_BOTTLE))
                .add(LootItem.lootTableItem(ModItems.PIPOTCHI_SPAWN_EGG.get()))
        );

        // Every pool must be added before this point, since the built table no longer accepts
        // pools.
        return builder.build();
        } catch (Exception e) {
            // Swallows every exception, including a missing tag or registry, so a failure leaves
            // only a null table with no logged cause.
            return null;
        }
    }
}
