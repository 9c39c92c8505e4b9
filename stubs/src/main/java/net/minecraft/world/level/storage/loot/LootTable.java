// Stand-in for Minecraft 1.21.11's LootTable: pools rolled for real with the level's (or a seeded) random.
package net.minecraft.world.level.storage.loot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.util.context.ContextKeySet;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.neoforged.neoforge.common.CommonHooks;

public class LootTable {
    /**
     * Minecraft's empty table uses the EMPTY parameter set, not CHEST.
     */
    public static final LootTable EMPTY = new LootTable(LootContextParamSets.CHEST, List.of());

    private final ContextKeySet paramSet;
    private final List<LootPool> pools;
    private Identifier lootTableId;

    private LootTable(ContextKeySet paramSet, List<LootPool> pools) { this.paramSet = paramSet; this.pools = pools; }

    public static Builder lootTable() { return new Builder(); }

    /** NeoForge: the id this table was registered under (the context's queried table id). */
    public void setLootTableId(Identifier id) { lootTableId = id; }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) { return getRandomItems(params, params.getLevel().getRandom()); }

    private ObjectArrayList<ItemStack> getRandomItems(LootParams params, RandomSource random) {
        LootContext ctx = new LootContext(params, random, lootTableId);
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        // Stacks above their maximum size are kept whole here; Minecraft splits them.
        for (LootPool pool : pools) pool.addRandomItems(s -> { if (!s.isEmpty()) out.add(s); }, ctx);
        return CommonHooks.modifyLoot(out, ctx); // NeoForge applies the global loot modifiers to every roll
    }

    /** Puts the rolled stacks into random empty slots of the container. */
    public void fill(Container container, LootParams params, long seed) {
        RandomSource random = RandomSource.create(seed);
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < container.getContainerSize(); i++) if (container.getItem(i).isEmpty()) slots.add(i);
        Collections.shuffle(slots, new java.util.Random(random.nextLong()));
        for (ItemStack stack : getRandomItems(params, random)) {
            // Leftover stacks are dropped silently; Minecraft also splits stacks across spare
            // empty slots and warns when the container overflows.
            if (slots.isEmpty()) return;
            container.setItem(slots.removeLast(), stack);
        }
    }

    public static class Builder {
        private final List<LootPool> pools = new ArrayList<>();
        private ContextKeySet paramSet = LootContextParamSets.CHEST;

        public Builder setParamSet(ContextKeySet set) { paramSet = set; return this; }
        public Builder withPool(LootPool.Builder pool) { pools.add(pool.build()); return this; }
        public LootTable build() { return new LootTable(paramSet, List.copyOf(pools)); }
    }
}
