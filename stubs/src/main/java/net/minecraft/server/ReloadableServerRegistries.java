// Stand-in for Minecraft 1.21.11's ReloadableServerRegistries: the loot tables the host (or a test) registers.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public class ReloadableServerRegistries {
    public static class Holder {
        private final Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();

        /** Adds a table under its key; the table learns its id (NeoForge's loot-table id). */
        public void register(ResourceKey<LootTable> key, LootTable table) {
            table.setLootTableId(key.identifier());
            lootTables.put(key, table);
        }
        public LootTable getLootTable(ResourceKey<LootTable> key) { return lootTables.getOrDefault(key, LootTable.EMPTY); }
    }
}
