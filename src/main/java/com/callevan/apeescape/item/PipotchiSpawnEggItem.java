package com.callevan.apeescape.item;

import com.callevan.apeescape.util.PipotchiHelper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.SpawnEggItem;

/** Spawns an ownerless Pipotchi; a player claims it by right-clicking it (one Pipotchi per player). */
public class PipotchiSpawnEggItem extends SpawnEggItem {
    public PipotchiSpawnEggItem(Properties properties) {
        super(properties);
    }

    public static boolean playerHasPipotchi(ServerPlayer player) {
        return PipotchiHelper.findPlayerPipotchi(player) != null;
    }
}
