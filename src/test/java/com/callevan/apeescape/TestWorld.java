package com.callevan.apeescape;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.StandInHost;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Starts the mod once through the stand-in host (both dists) and makes fresh levels, players and entities. */
public final class TestWorld {
    /**
     * Static helpers only; there are no instances.
     */
    private TestWorld() {}

    /**
     * Starts on the CLIENT dist so that client-only registrations run as well.
     */
    public static StandInHost host() {
        return StandInHost.start(Dist.CLIENT);
    }

    /** A fresh, empty overworld-type server level with a 17x17 stone floor whose top is y = 64. */
    public static ServerLevel level() {
        // Each call makes a new level on the same host server, so tests never share blocks or
        // entities.
        ServerLevel level = new ServerLevel(host().server(), Level.OVERWORLD);
        // x and z each run from -8 to 8, which is 17 columns per axis.
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                // Stone at y = 63 puts its top face at y = 64. Flag 3 both updates neighbours and
                // notifies clients.
                level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        return level;
    }

    /** A server player standing at (0.5, 64, 0.5), the player the stand-in client is connected to. */
    public static ServerPlayer player(ServerLevel level) {
        ServerPlayer player = new ServerPlayer(level);
        // Centred on column (0, 0) with the feet at y = 64, resting on the stone top.
        player.setPos(0.5, 64, 0.5);
        level.addFreshEntity(player);
        // Payloads sent from now on are addressed to this player.
        NetworkRegistry.setConnectedPlayer(player);
        return player;
    }

    /** An entity made by its registered type and added to the level at the given feet position. */
    public static <T extends Entity> T spawn(EntityType<T> type, ServerLevel level, double x, double y, double z) {
        T entity = type.create(level, EntitySpawnReason.COMMAND);
        // The position is set before the entity is added, so it enters the level at the given
        // spot.
        entity.setPos(x, y, z);
        level.addFreshEntity(entity);
        return entity;
    }
}
