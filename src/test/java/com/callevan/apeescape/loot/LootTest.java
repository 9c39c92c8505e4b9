/*
 * Tests the global ape chest loot modifier and the balloon-barrel loot table. It uses levels whose
 * random source always returns one fixed roll, so each chance either always passes or always
 * fails. rollChest builds a one-bone chest table under a given id, so the host's global modifiers
 * add their extras after the bone. By sweeping the roll and the table id, the tests pin which
 * chances apply to which tables and the order the items are added in. The codec test reads the
 * modifier's JSON from the classpath with one chance raised.
 */
package com.callevan.apeescape.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.handler.LootHandler;
import com.callevan.apeescape.registry.ModEnchantments;
import com.callevan.apeescape.registry.ModItems;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.InputStreamReader;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The ape chest loot modifier joins chest rolls (chances by table); the balloon-barrel table fills a barrel. */
class LootTest {

    /** A level whose random always answers {@code roll} (and 0 for ints), so each chance is decided by roll < chance. */
    private static ServerLevel levelRolling(float roll) {
        // Every float and double draw returns roll, and every int draw returns 0. Each chance
        // check therefore passes only when roll is below the chance, and a weighted pick always
        // lands on the first entry.
        RandomSource fixed = new RandomSource() {
            public int nextInt(int bound) { return 0; }
            public long nextLong() { return 0; }
            public float nextFloat() { return roll; }
            public double nextDouble() { return roll; }
            public boolean nextBoolean() { return false; }
            public double nextGaussian() { return 0; }
        };
        // A new level on the host's server that only replaces getRandom. Loot built from its
        // params draws from the fixed source.
        return new ServerLevel(TestWorld.host().server(), Level.OVERWORLD) {
            @Override public RandomSource getRandom() { return fixed; }
        };
    }

    private static LootParams chestParams(ServerLevel level) {
        // Chest loot params with only ORIGIN set, at the world origin.
        return new LootParams.Builder(level).withParameter(LootContextParams.ORIGIN, Vec3.ZERO).create(LootContextParamSets.CHEST);
    }

    /** Rolls a one-bone chest table registered as {@code table}; the host applies the global loot modifiers. */
    private static List<Item> rollChest(String table, float roll) {
        LootTable chest = LootTable.lootTable().withPool(LootPool.lootPool().add(LootItem.lootTableItem(Items.BONE))).build();
        // The id is set so the modifiers see which table is being rolled; the tests show they pick
        // their chances by it.
        chest.setLootTableId(Identifier.parse(table));
        return chest.getRandomItems(chestParams(levelRolling(roll))).stream().map(ItemStack::getItem).toList();
    }

    @Test
    void apeChestLootFromItsJsonJoinsAVanillaChest() {
        // The host's first loaded global loot modifier must be the ape chest modifier, so the JSON
        // was decoded into it.
        assertInstanceOf(ApeChestLootModifier.class, TestWorld.host().lootModifiers().getFirst());
        ServerLevel level = levelRolling(0.1f); // under the hat (0.12), Peel Plow (0.12) and Non-Slip Slippers (0.20) chances only
        LootTable chest = LootTable.lootTable().withPool(LootPool.lootPool().add(LootItem.lootTableItem(Items.BONE))).build();
        chest.setLootTableId(Identifier.withDefaultNamespace("chests/simple_dungeon"));
        List<ItemStack> loot = chest.getRandomItems(chestParams(level));

        // The modifier's items follow the table's bone: the hat, then one book for each passed
        // enchantment chance.
        assertEquals(List.of(Items.BONE, ModItems.GOGGLES.get(), Items.ENCHANTED_BOOK, Items.ENCHANTED_BOOK), loot.stream().map(ItemStack::getItem).toList());
        assertTrue(loot.get(2).get(DataComponents.STORED_ENCHANTMENTS).entrySet().stream().anyMatch(e -> e.getKey().is(ModEnchantments.PEEL_PLOW)));
        assertTrue(loot.get(3).get(DataComponents.STORED_ENCHANTMENTS).entrySet().stream().anyMatch(e -> e.getKey().is(ModEnchantments.NON_SLIP_SLIPPERS)));
    }

    @Test
    void chancesDependOnTheTable() {
        // A roll of 0 passes every chance of a vanilla chest, giving 8 items in all.
        assertEquals(8, rollChest("minecraft:chests/simple_dungeon", 0f).size()); // the bone, a hat, the circuit and five books
        // At 0.1, none of the reduced chances for another mod's chest pass, so only the bone is
        // left.
        assertEquals(List.of(Items.BONE), rollChest("othermod:chests/tower", 0.1f)); // other mods' chests: a quarter of the chances
        // An id with chests/ deeper in its path still counts as a chest. At 0.04 only the Non-Slip
        // book's 0.048 chance passes.
        assertEquals(List.of(Items.BONE, Items.ENCHANTED_BOOK), rollChest("othermod:dungeon/chests/tower", 0.04f)); // Non-Slip: 0.048
        // Even at roll 0 these tables get nothing: a vanilla igloo chest, the mod's own lab chest
        // and a non-chest table.
        for (String none : List.of("minecraft:chests/igloo_chest", "apeescape:chests/lab", "othermod:entities/zombie")) {
            assertEquals(List.of(Items.BONE), rollChest(none, 0f), none);
        }
    }

    @Test
    void codecReadsEachChanceFromJson() throws Exception {
        JsonObject json;
        try (var reader = new InputStreamReader(getClass().getResourceAsStream("/data/apeescape/loot_modifiers/ape_chest_loot.json"))) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // The circuit chance is raised to 1, so with a 0.5 roll the circuit is the only item this
        // chest gets.
        json.addProperty("pipo_circuit_chance", 1.0f);
        ApeChestLootModifier modifier = ApeChestLootModifier.CODEC.decode(json);
        ServerLevel level = levelRolling(0.5f);
        // Applies the modifier directly to an empty loot list with the buried_treasure id, instead
        // of through a table roll.
        ObjectArrayList<ItemStack> loot = modifier.apply(new ObjectArrayList<>(),
                new LootContext(chestParams(level), level.getRandom(), Identifier.withDefaultNamespace("chests/buried_treasure")));
        assertEquals(List.of(ModItems.PIPO_CIRCUIT.get()), loot.stream().map(ItemStack::getItem).toList());
    }

    @Test
    void balloonBarrelTableFillsABarrelByItsPoolChances() {
        ServerLevel level = TestWorld.level();
        BarrelBlockEntity barrel = new BarrelBlockEntity(BlockPos.ZERO, Blocks.BARREL.defaultBlockState());
        // A normal level random with seed 42 is expected to fill at least three slots, one for
        // each sure roll.
        LootHandler.buildBalloonBarrelLootTable(level).fill(barrel, chestParams(level), 42L);
        assertTrue(IntStream.range(0, barrel.getContainerSize()).filter(i -> !barrel.getItem(i).isEmpty()).count() >= 3);

        // three sure rolls; two at 50%, one at 6%, one at 1% (each roll takes a pool's first entry here)
        Item ammo = ModItems.ROCKET_AMMO.get(), shard = Items.AMETHYST_SHARD;
        // At 0.7 none of the 50%, 6% or 1% pools pass, so only the three sure rocket-ammo rolls
        // are left.
        assertEquals(List.of(ammo, ammo, ammo), rollBarrel(0.7f));
        // At 0.3 the two 50% pools also pass, each adding a shard.
        assertEquals(List.of(ammo, ammo, ammo, shard, shard), rollBarrel(0.3f));
        // At 0.05 the 6% pool adds goggles, which appear ahead of the shards.
        assertEquals(List.of(ammo, ammo, ammo, ModItems.GOGGLES.get(), shard, shard), rollBarrel(0.05f));
        // At 0.005 every pool passes, and the 1% pool adds TNT last.
        assertEquals(List.of(ammo, ammo, ammo, ModItems.GOGGLES.get(), shard, shard, Items.TNT), rollBarrel(0.005f));
    }

    private static List<Item> rollBarrel(float roll) {
        ServerLevel level = levelRolling(roll);
        return LootHandler.buildBalloonBarrelLootTable(level).getRandomItems(chestParams(level)).stream().map(ItemStack::getItem).toList();
    }
}
