/*
 * A global loot modifier that adds extra rolls to chest loot: a random hat, a circuit item, and
 * level-1 enchanted books for five custom enchantments, each with its own chance read from JSON
 * through CODEC. doApply first asks shouldInject whether the queried table qualifies. It then
 * scales every chance by 1.0 for the listed vanilla chest tables and by 0.24 for qualifying tables
 * from other namespaces. Each roll is independent, so one chest can gain several items or none.
 */
package com.callevan.apeescape.loot;

import com.callevan.apeescape.registry.ModEnchantments;
import com.callevan.apeescape.registry.ModItems;
import com.callevan.apeescape.registry.ModLootModifiers;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

public class ApeChestLootModifier extends LootModifier {
    /**
     * Every chance field is optional and falls back to the default shown, so a JSON entry holding
     * only conditions uses these values. codecStart supplies the conditions array that becomes the
     * constructor's first argument.
     */
    public static final MapCodec<ApeChestLootModifier> CODEC = RecordCodecBuilder.mapCodec(instance ->
            codecStart(instance).and(instance.group(
                    Codec.FLOAT.optionalFieldOf("hat_chance", 0.12f).forGetter(m -> m.hatChance),
                    Codec.FLOAT.optionalFieldOf("pipo_circuit_chance", 0.02f).forGetter(m -> m.pipoCircuitChance),
                    Codec.FLOAT.optionalFieldOf("guardians_nightmare_chance", 0.04f).forGetter(m -> m.guardiansNightmareChance),
                    Codec.FLOAT.optionalFieldOf("stinkier_odor_chance", 0.05f).forGetter(m -> m.stinkierOdorChance),
                    Codec.FLOAT.optionalFieldOf("wall_crusher_chance", 0.04f).forGetter(m -> m.wallCrusherChance),
                    Codec.FLOAT.optionalFieldOf("peel_plow_chance", 0.12f).forGetter(m -> m.peelPlowChance),
                    Codec.FLOAT.optionalFieldOf("non_slip_slippers_chance", 0.20f).forGetter(m -> m.nonSlipSlippersChance)
            )).apply(instance, ApeChestLootModifier::new));

    /**
     * Vanilla tables that always qualify and keep full chances. Any other minecraft table is
     * refused by shouldInject even if its path starts with chests/.
     */
    private static final Set<Identifier> VANILLA_CHEST_LOOT_TABLES_WITH_HATS = Set.of(
            id("minecraft", "chests/simple_dungeon"),
            id("minecraft", "chests/abandoned_mineshaft"),
            id("minecraft", "chests/stronghold_library"),
            id("minecraft", "chests/stronghold_corridor"),
            id("minecraft", "chests/stronghold_crossing"),
            id("minecraft", "chests/village/village_weaponsmith"),
            id("minecraft", "chests/village/village_toolsmith"),
            id("minecraft", "chests/village/village_armorer"),
            id("minecraft", "chests/village/village_cartographer"),
            id("minecraft", "chests/village/village_desert_house"),
            id("minecraft", "chests/village/village_fletcher"),
            id("minecraft", "chests/village/village_mason"),
            id("minecraft", "chests/village/village_plains_house"),
            id("minecraft", "chests/village/village_savanna_house"),
            id("minecraft", "chests/village/village_snowy_house"),
            id("minecraft", "chests/village/village_taiga_house"),
            id("minecraft", "chests/village/village_tannery"),
            id("minecraft", "chests/village/village_temple"),
            id("minecraft", "chests/buried_treasure"),
            id("minecraft", "chests/shipwreck_treasure"),
            id("minecraft", "chests/shipwreck_supply"),
            id("minecraft", "chests/desert_pyramid"),
            id("minecraft", "chests/jungle_temple"),
            id("minecraft", "chests/woodland_mansion"),
            id("minecraft", "chests/ancient_city"),
            id("minecraft", "chests/ancient_city_ice_box"),
            id("minecraft", "chests/nether_bridge"),
            id("minecraft", "chests/bastion_treasure"),
            id("minecraft", "chests/bastion_hoglin_stable"),
            id("minecraft", "chests/bastion_other"),
            id("minecraft", "chests/bastion_bridge"),
            id("minecraft", "chests/fortress_corridor"),
            id("minecraft", "chests/fortress_library"),
            id("minecraft", "chests/fortress_treasure"),
            id("minecraft", "chests/fortress_stash"),
            id("minecraft", "chests/fortress_stash_small"),
            id("minecraft", "chests/end_city_treasure")
    );

    /**
     * The pool for the hat roll. One entry is picked uniformly, so each of the nine gets a
     * one-in-nine share of successful hat rolls, and a supplier is resolved only when its hat is
     * actually added.
     */
    private static final List<Supplier<? extends Item>> HAT_ITEMS = List.of(
            ModItems.GOGGLES,
            ModItems.BANANA_HEAD,
            ModItems.BANANA_HORNS,
            ModItems.CASI_HEADPHONES,
            ModItems.SWIRLY_GLASSES,
            ModItems.COOL_SUNGLASSES,
            ModItems.MINI_MONKEY_HEAD,
            ModItems.MONKEY_HEAD,
            ModItems.PIPO_HELMET
    );

    /**
     * Base probabilities that are compared against a nextFloat roll after scaling. A value of 0
     * disables that item entirely.
     */
    private final float hatChance;
    private final float pipoCircuitChance;
    private final float guardiansNightmareChance;
    private final float stinkierOdorChance;
    private final float wallCrusherChance;
    private final float peelPlowChance;
    private final float nonSlipSlippersChance;

    public ApeChestLootModifier(LootItemCondition[] conditions,
            float hatChance,
            float pipoCircuitChance,
            float guardiansNightmareChance,
            float stinkierOdorChance,
            float wallCrusherChance,
            float peelPlowChance,
            float nonSlipSlippersChance) {
        super(conditions);
        this.hatChance = hatChance;
        this.pipoCircuitChance = pipoCircuitChance;
        this.guardiansNightmareChance = guardiansNightmareChance;
        this.stinkierOdorChance = stinkierOdorChance;
        this.wallCrusherChance = wallCrusherChance;
        this.peelPlowChance = peelPlowChance;
        this.nonSlipSlippersChance = nonSlipSlippersChance;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // Tables that do not qualify come back untouched, and no random values are drawn for them.
        if (!shouldInject(context.getQueriedLootTableId())) {
            return generatedLoot;
        }

        boolean vanillaChest = VANILLA_CHEST_LOOT_TABLES_WITH_HATS.contains(context.getQueriedLootTableId());
        // Tables outside the listed vanilla chests get reduced chances.
        float mult = vanillaChest ? 1.0f : 0.24f;
        // Both multipliers currently hold the same value, so item chances and book chances scale
        // alike. They are kept separate so each group can be tuned on its own.
        float enchantmentMult = vanillaChest ? 1.0f : 0.24f;
        RandomSource random = context.getRandom();

        // nextFloat returns a value in [0,1), and the item is added when the roll falls under the
        // scaled chance. The default hat chance 0.12 stays 12 percent in a listed vanilla chest
        // but becomes 0.12 * 0.24 = 0.0288, about 2.9 percent, elsewhere.
        if (random.nextFloat() < (hatChance * mult)) {
            // The second random draw picks an index from 0 to size-1 and happens only after the
            // chance roll succeeds.
            Supplier<? extends Item> item = HAT_ITEMS.get(random.nextInt(HAT_ITEMS.size()));
            generatedLoot.add(new ItemStack(item.get()));
        }

        if (random.nextFloat() < (pipoCircuitChance * mult)) {
            generatedLoot.add(new ItemStack(ModItems.PIPO_CIRCUIT.get()));
        }

        // Each book roll looks the enchantment up in the level's registry. If the registry or the
        // entry is absent, the roll is still spent but nothing is added, and a book that is added
        // holds the enchantment at level 1.
        if (random.nextFloat() < (guardiansNightmareChance * enchantmentMult)) {
            context.getLevel().registryAccess().lookup(Registries.ENCHANTMENT)
                    .flatMap(registry -> registry.get(ModEnchantments.GUARDIANS_NIGHTMARE))
                    .ifPresent(ench -> generatedLoot.add(
                            EnchantmentHelper.createBook(new EnchantmentInstance(ench, 1))
                    ));
        }

        if (random.nextFloat() < (stinkierOdorChance * enchantmentMult)) {
            context.getLevel().registryAccess().lookup(Registries.ENCHANTMENT)
                    .flatMap(registry -> registry.get(ModEnchantments.STINKIER_ODOR))
                    .ifPresent(ench -> generatedLoot.add(
                            EnchantmentHelper.createBook(new EnchantmentInstance(ench, 1))
                    ));
        }

        if (random.nextFloat() < (wallCrusherChance * enchantmentMult)) {
            context.getLevel().registryAccess().lookup(Registries.ENCHANTMENT)
                    .flatMap(registry -> registry.get(ModEnchantments.WALL_CRUSHER))
                    .ifPresent(ench -> generatedLoot.add(
                            EnchantmentHelper.createBook(new EnchantmentInstance(ench, 1))
                    ));
        }

        if (random.nextFloat() < (peelPlowChance * enchantmentMult)) {
            context.getLevel().registryAccess().lookup(Registries.ENCHANTMENT)
                    .flatMap(registry -> registry.get(ModEnchantments.PEEL_PLOW))
                    .ifPresent(ench -> generatedLoot.add(
                            EnchantmentHelper.createBook(new EnchantmentInstance(ench, 1))
                    ));
        }

        // With the default 0.20, this book appears in 20 percent of listed vanilla chests and in
        // 0.20 * 0.24 = 4.8 percent of other qualifying chests.
        if (random.nextFloat() < (nonSlipSlippersChance * enchantmentMult)) {
            context.getLevel().registryAccess().lookup(Registries.ENCHANTMENT)
                    .flatMap(registry -> registry.get(ModEnchantments.NON_SLIP_SLIPPERS))
                    .ifPresent(ench -> generatedLoot.add(
                            EnchantmentHelper.createBook(new EnchantmentInstance(ench, 1))
                    ));
        }

        // The same list is returned, with any additions appended after the table's own items.
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        // Hands back the codec entry registered in ModLootModifiers, which serialization uses to
        // identify this modifier type.
        return ModLootModifiers.APE_CHEST_LOOT.get();
    }

    /**
     * somemod:chests/ruins and somemod:structures/chests/vault qualify, and
     * somemod:entities/zombie does not. minecraft:chests/igloo_chest is refused because it is not
     * in the listed set, and tables in the apeescape namespace are always refused.
     */
    private static boolean shouldInject(Identifier lootTableId) {
        if (VANILLA_CHEST_LOOT_TABLES_WITH_HATS.contains(lootTableId)) {
            return true;
        }

        // Also inject into chest-like tables from other namespaces,
        // but skip unlisted vanilla tables and our own namespace.
        String namespace = lootTableId.getNamespace();
        if (namespace.equals("minecraft") || namespace.equals("apeescape")) {
            return false;
        }

        String path = lootTableId.getPath();
        // The path must start with chests/ or contain a /chests/ segment, so a path such as
        // mychests/x does not match.
        return path.startsWith("chests/") || path.contains("/chests/");
    }

    private static Identifier id(String namespace, String path) {
        return Identifier.fromNamespaceAndPath(namespace, path);
    }
}
