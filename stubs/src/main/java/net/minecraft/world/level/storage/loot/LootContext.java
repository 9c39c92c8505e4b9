// Stand-in for Minecraft 1.21.11's LootContext: params, the roll's random and (NeoForge) the table being rolled.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

public class LootContext {
    private final LootParams params;
    private final RandomSource random;
    private final Identifier queriedLootTableId;

    public LootContext(LootParams params, RandomSource random, Identifier queriedLootTableId) { this.params = params; this.random = random; this.queriedLootTableId = queriedLootTableId; }

    public ServerLevel getLevel() { return params.getLevel(); }
    public RandomSource getRandom() { return random; }
    /** NeoForge: the rolled table's id, else neoforge:unknown_loot_table (a table built in code). */
    public Identifier getQueriedLootTableId() { return queriedLootTableId != null ? queriedLootTableId : Identifier.fromNamespaceAndPath("neoforge", "unknown_loot_table"); }
}
