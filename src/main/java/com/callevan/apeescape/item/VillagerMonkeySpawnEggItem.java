/*
 * A spawn egg bound to the mod's villager monkey entity type, read from its registry entry at
 * construction.
 */
package com.callevan.apeescape.item;

import com.callevan.apeescape.registry.ModEntities;

import net.minecraft.world.item.SpawnEggItem;

public class VillagerMonkeySpawnEggItem extends SpawnEggItem {
    public VillagerMonkeySpawnEggItem(Properties properties) {
        super(properties.spawnEgg(ModEntities.VILLAGER_MONKEY.get()));
    }
}
