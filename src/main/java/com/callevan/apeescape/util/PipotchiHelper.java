package com.callevan.apeescape.util;

import com.callevan.apeescape.entity.PipotchiEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;

public final class PipotchiHelper {
    private PipotchiHelper() {
    }

    public static final String NBT_DOUBLE_JUMP_USED = "apeescape_double_jump_used";

    // Yellow Pipotchi: pending double jump and jump key state (server tracks held key).
    public static final String NBT_PENDING_DOUBLE_JUMP = "apeescape_pending_double_jump";
    public static final String NBT_JUMP_KEY_DOWN = "apeescape_jump_key_down";
    /** Ticks player has held jump while climbing (0 = not holding). */
    public static final String NBT_CLIMB_JUMP_HELD_TICKS = "apeescape_climb_jump_held_ticks";
    /** Game time until which yellow jump has granted no-fall-damage (brief fall immunity after jump). */
    public static final String NBT_YELLOW_JUMP_FALL_IMMUNITY_END = "apeescape_yellow_jump_fall_immunity_end";

    /** Game time when Sky Blue last moved (for invisibility after standing still). Server-read. */
    public static final String NBT_SKY_BLUE_LAST_MOVED_GT = "apeescape_sky_blue_last_moved_gt";
    public static final String NBT_SKY_BLUE_LAST_BLOCK_X = "apeescape_sky_blue_last_bx";
    public static final String NBT_SKY_BLUE_LAST_BLOCK_Z = "apeescape_sky_blue_last_bz";
    public static final int SKY_BLUE_MOVED_RECENTLY_TICKS = 10;
    /** Ticks to allow invisible when taking/dealing damage so event fires while player is still invisible. */
    public static final int SKY_BLUE_EVENT_ALLOW_TICKS = 2;
    /** Radius (blocks) to search for Pipotchi when acquiring cache for Sky Blue event allow. */
    public static final int SKY_BLUE_ACQUIRE_RADIUS = 48;

    /** Red Pipotchi: low-HP damage bonus. Attribute id for this bonus. */
    public static final Identifier RED_PIPOTCHI_DAMAGE_MODIFIER_ID =
            Identifier.fromNamespaceAndPath("apeescape", "red_pipotchi_low_health_bonus");

    /** Attribute modifier id for the Sky Blue crouch speed. */
    public static final Identifier SKY_BLUE_CROUCH_SPEED_MODIFIER_ID =
            Identifier.fromNamespaceAndPath("apeescape", "sky_blue_crouch_speed");

    /** Reusable particle for Red's hit burst (dark crimson). Allocated once to avoid per-particle allocations. */
    public static final DustParticleOptions RED_PIPOTCHI_HIT_DUST =
            new DustParticleOptions(0x5C0C10, 1.25f);

    private static long skyBlueBuffCacheTick = -1L;
    private static final Map<UUID, Boolean> skyBlueBuffCache = new HashMap<>();

    /** Cached per game tick; the cache is cleared when the game tick changes. */
    public static boolean hasSkyBlueShortsBuffCached(ServerPlayer serverPlayer, long gameTime) {
        if (gameTime != skyBlueBuffCacheTick) {
            skyBlueBuffCache.clear();
            skyBlueBuffCacheTick = gameTime;
        }
        return skyBlueBuffCache.computeIfAbsent(serverPlayer.getUUID(), u -> hasSkyBlueShortsBuff(serverPlayer));
    }

    /**
     * Client-synced: set when a yellow Pipotchi is found near the local player.
     * Use this in action bars and UI instead of scanning the entity list each frame.
     */
    private static volatile boolean clientYellowShortsBuffActive = false;

    /**
     * Client-synced: set when a sky blue Pipotchi is found near the local player.
     * Use this in action bars and UI instead of scanning the entity list each frame.
     */
    private static volatile boolean clientSkyBlueShortsBuffActive = false;

    public static boolean isClientYellowShortsBuffActive() {
        return clientYellowShortsBuffActive;
    }

    public static void setClientYellowShortsBuffActive(boolean active) {
        clientYellowShortsBuffActive = active;
    }

    public static boolean isClientSkyBlueShortsBuffActive() {
        return clientSkyBlueShortsBuffActive;
    }

    public static void setClientSkyBlueShortsBuffActive(boolean active) {
        clientSkyBlueShortsBuffActive = active;
    }

    /** Client-synced: set when a blue Pipotchi is found near the local player. */
    private static volatile boolean clientBlueShortsBuffActive = false;

    public static boolean isClientBlueShortsBuffActive() {
        return clientBlueShortsBuffActive;
    }

    public static void setClientBlueShortsBuffActive(boolean active) {
        clientBlueShortsBuffActive = active;
    }

    public static boolean hasYellowShortsBuff(ServerPlayer player) {
        PipotchiEntity pipotchi = findPlayerPipotchi(player);
        return pipotchi != null &&
                pipotchi.getVariant() == PipotchiEntity.Variant.YELLOW &&
                pipotchi.getMode() != 2;
    }

    public static boolean hasSkyBlueShortsBuff(ServerPlayer player) {
        PipotchiEntity pipotchi = findPlayerPipotchi(player);
        return pipotchi != null &&
                pipotchi.getVariant() == PipotchiEntity.Variant.SKY_BLUE &&
                pipotchi.getMode() != 2;
    }

    /** True if this player has an active red Pipotchi (for damage bonus when low HP). */
    public static boolean hasRedShortsBuff(ServerPlayer player) {
        PipotchiEntity pipotchi = findPlayerPipotchi(player);
        return pipotchi != null &&
                pipotchi.getVariant() == PipotchiEntity.Variant.RED &&
                pipotchi.getMode() != 2;
    }

    /** True if this player has an active blue Pipotchi (for dash ability). */
    public static boolean hasBlueShortsBuff(ServerPlayer player) {
        PipotchiEntity pipotchi = findPlayerPipotchi(player);
        return pipotchi != null &&
                pipotchi.getVariant() == PipotchiEntity.Variant.BLUE &&
                pipotchi.getMode() != 2;
    }

    /** True if this player has an active green Pipotchi (for sonar ability). */
    public static boolean hasGreenShortsBuff(ServerPlayer player) {
        PipotchiEntity pipotchi = findPlayerPipotchi(player);
        return pipotchi != null &&
                pipotchi.getVariant() == PipotchiEntity.Variant.GREEN &&
                pipotchi.getMode() != 2;
    }

    /** For client: true if a yellow Pipotchi of this player is within 64 blocks (scan, then prefer client-synced for UI). */
    public static boolean hasYellowShortsBuffInLevel(Level level, Player player) {
        if (player == null) {
            return false;
        }
        for (Entity entity : level.getEntitiesOfClass(PipotchiEntity.class,
                player.getBoundingBox().inflate(64.0))) {
            if (entity instanceof PipotchiEntity pipotchi &&
                    player.getUUID().equals(pipotchi.getOwnerUUID()) &&
                    pipotchi.getVariant() == PipotchiEntity.Variant.YELLOW &&
                    pipotchi.getMode() != 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the player is invisible from Sky Blue Pipotchi.
     * Broken if: player attacked the observer, or player moved recently.
     * Invisible = observer not last hurt by player, and player has not moved for more than 15 ticks.
     */
    public static boolean shouldPlayerBeUndetectableByMobs(Player player, LivingEntity observer) {
        if (!(player instanceof ServerPlayer serverPlayer) || !hasSkyBlueShortsBuff(serverPlayer)) return false;
        // Broke invisibility by attacking this observer?
        if (observer.getLastHurtByMob() == player) {
            return false;
        }
        long now = serverPlayer.level().getGameTime();

        // Moved in the last 15 ticks -> invisibility broken
        long lastMoved = serverPlayer.getPersistentData().getLong(NBT_SKY_BLUE_LAST_MOVED_GT).orElse(0L);
        if (lastMoved == 0L) {
            return false;
        }
        if ((now - lastMoved) <= 15) {
            return false;
        }
        return true;
    }

    /** True if player has a solid block in any axis (for vertical climbing). Checks feet and head levels so pressing into a wall anywhere climbs. */
    public static boolean isAgainstAnyClimbableBlock(Player player) {
        Level level = player.level();
        BlockPos base = player.blockPosition();
        int feetY = base.getY();
        int x = base.getX();
        int z = base.getZ();
        CollisionContext ctx = CollisionContext.empty();
        for (int dy = 0; dy <= 1; dy++) {
            int y = feetY + dy;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos pos = new BlockPos(x + dx, y, z + dz);
                    BlockState state = level.getBlockState(pos);
                    if (!state.isAir() && !state.getCollisionShape(level, pos, ctx).isEmpty()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True if player has a tree log or leaves block (anything in the LOGS or LEAVES tags) next to them.
     * Checks feet and head levels in a 3x3 around the player.
     */
    public static boolean isAgainstLogOrLeaves(Player player) {
        Level level = player.level();
        BlockPos base = player.blockPosition();
        int feetY = base.getY();
        int x = base.getX();
        int z = base.getZ();
        for (int dy = 0; dy <= 1; dy++) {
            int y = feetY + dy;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockState state = level.getBlockState(new BlockPos(x + dx, y, z + dz));
                    if (state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static final Map<UUID, PipotchiEntity> ownerToPipotchi = new ConcurrentHashMap<>();

    public static void registerPipotchi(PipotchiEntity pip) {
        UUID owner = pip.getOwnerUUID();
        if (owner != null)
            ownerToPipotchi.put(owner, pip);
    }

    public static void unregisterPipotchi(PipotchiEntity pip) {
        UUID owner = pip.getOwnerUUID();
        if (owner != null)
            ownerToPipotchi.remove(owner, pip);
    }

    public static PipotchiEntity findPlayerPipotchi(ServerPlayer player) {
        PipotchiEntity pip = ownerToPipotchi.get(player.getUUID());
        if (pip != null && pip.isAlive() && !pip.isRemoved())
            return pip;
        if (pip != null)
            ownerToPipotchi.remove(player.getUUID());
        return null;
    }

}
