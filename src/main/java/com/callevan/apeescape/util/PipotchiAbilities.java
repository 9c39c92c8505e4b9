/*
 * Server-side handlers for a player's Pipotchi abilities: a lava rescue that spawns a carrier
 * entity, the blue dash, the green sonar with timed glow detection, and the white bomb run. Each
 * ability finds the player's Pipotchi through PipotchiHelper and does nothing while it is tired; a
 * successful use marks it tired, which serves as the cooldown. The sonar shares two static
 * collections across every level: tryGreenSonar queues animations, tickSonarAnimations expands
 * them and records glowing entities, and tickSonarGlowClear later removes that glow. Entries store
 * their ServerLevel, so each level's tick call handles only its own animations.
 */
package com.callevan.apeescape.util;

import com.callevan.apeescape.entity.MonkeyEntity;
import com.callevan.apeescape.entity.PipotchiEntity;
import com.callevan.apeescape.entity.PipotchiRescueCarrierEntity;
import com.callevan.apeescape.registry.ModEntities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.VibrationParticleOption;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.gameevent.BlockPositionSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Main Pipotchi abilities: rescue carrier, blue dash (synced), white TNT bomb (server-validated)
 * and green sonar (synced).
 */
public final class PipotchiAbilities {

    private PipotchiAbilities() {}

    // --- Rescue carrier ---
    public static final String NBT_LAST_RESCUE = "apeescape_pipotchi_last_rescue";
    /**
     * Minimum game-time gap between rescues, checked against the timestamp saved under
     * NBT_LAST_RESCUE; 400 ticks is 20 seconds at 20 ticks per second.
     */
    private static final int RESCUE_COOLDOWN_TICKS = 400;
    private static final int RESCUE_SEARCH_RADIUS = 32;
    /**
     * 120 ticks gives 6 seconds of fire resistance after a rescue.
     */
    private static final int RESCUE_FIRE_RES_TICKS = 120;

    /**
     * Every guard must pass, in this order: the player is alive, has an untired Pipotchi, is off
     * cooldown, is airborne, is in lava or falling onto it, is in a server level, and a safe spot
     * exists. Only then does it spawn the carrier and apply the side effects.
     */
    public static void tryRescue(ServerPlayer player) {
        if (!player.isAlive()) return;
        PipotchiEntity pipotchi = PipotchiHelper.findPlayerPipotchi(player);
        if (pipotchi == null || pipotchi.isTired()) return;

        long now = player.level().getGameTime();
        // A missing key reads as 0, so the first rescue passes once game time reaches 400.
        // Example: now 1000 and last 700 gives a gap of 300, which is under 400, so the method
        // returns.
        long last = player.getPersistentData().getLong(NBT_LAST_RESCUE).orElse(0L);
        if (now - last < RESCUE_COOLDOWN_TICKS) return;

        // A player standing on a block is not rescued here, even in lava.
        if (player.onGround()) return;
        boolean inLava = player.isInLava();
        boolean aboutTo = aboutToHitLava(player);
        if (!inLava && !aboutTo) return;

        if (!(player.level() instanceof ServerLevel level)) return;
        BlockPos safe = RescueSpotFinder.findNearestSafeSpot(level, player.blockPosition(), RESCUE_SEARCH_RADIUS);
        if (safe == null) return;

        // Centres the target horizontally in the safe block and keeps the block's Y.
        Vec3 target = new Vec3(safe.getX() + 0.5, safe.getY(), safe.getZ() + 0.5);
        PipotchiRescueCarrierEntity carrier = new PipotchiRescueCarrierEntity((EntityType) ModEntities.PIPOTCHI_RESCUE_CARRIER.get(), level);
        carrier.init(player, target, 40, pipotchi);
        level.addFreshEntity(carrier);

        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, RESCUE_FIRE_RES_TICKS, 0, true, true));
        player.clearFire();
        // Clearing the accumulated fall distance stops the fall before the rescue from counting
        // toward fall damage.
        player.fallDistance = 0;
        player.getPersistentData().putLong(NBT_LAST_RESCUE, now);
        // Tiring the Pipotchi also blocks the other abilities, since each one checks isTired.
        pipotchi.setTired(true);
        player.displayClientMessage(Component.literal("Pipotchi saved you from danger"), true);
    }

    /**
     * True only while the player falls faster than 0.08 blocks per tick and the block directly
     * under the player's block holds lava. Example: a Y velocity of -0.5 over lava gives true,
     * while exactly -0.08 gives false. Lava further down is not seen, so this fires only just
     * above the surface.
     */
    private static boolean aboutToHitLava(ServerPlayer player) {
        if (player.getDeltaMovement().y >= -0.08) return false;
        BlockPos p = player.blockPosition();
        if (player.level() instanceof ServerLevel serverLevel) {
            return serverLevel.getFluidState(p.below()).is(FluidTags.LAVA);
        }
        return false;
    }

    // --- Blue: charge dash (with synced client velocity via setDeltaMovement + hurtMarked) ---
    private static final double DASH_STRENGTH = 1.2;
    /**
     * Replaces the player's vertical velocity rather than adding to it.
     */
    private static final double DASH_VERTICAL = 0.25;
    /**
     * Used as the tired duration, so another dash or ability waits 2 seconds.
     */
    private static final int DASH_COOLDOWN_TICKS = 40;

    /** Call on server with optional (dirX, dirZ) from client; if zero, uses player look. */
    public static void tryBlueDash(ServerPlayer player, float dirX, float dirZ) {
        if (!PipotchiHelper.hasBlueShortsBuff(player)) return;
        PipotchiEntity pipotchi = PipotchiHelper.findPlayerPipotchi(player);
        if (pipotchi == null || pipotchi.isTired()) return;

        // The client direction is normalized to unit length. Example: (3, 4) has length 5 and
        // becomes (0.6, 0.8), giving a velocity of (0.72, 0.25, 0.96). The 1e-7 threshold avoids
        // dividing by a near-zero length.
        double dx = dirX, dz = dirZ;
        double lenSq = dx * dx + dz * dz;
        if (lenSq > 1e-7) {
            double len = Math.sqrt(lenSq);
            dx /= len;
            dz /= len;
        } else {
            // Falls back to the horizontal part of the look vector. When the player looks straight
            // up or down, that part vanishes and the dash goes toward +Z.
            Vec3 look = player.getLookAngle();
            dx = look.x;
            dz = look.z;
            double l = dx * dx + dz * dz;
            if (l > 1e-7) {
                l = Math.sqrt(l);
                dx /= l;
                dz /= l;
            } else {
                dx = 0;
                dz = 1;
            }
        }

        // Overwrites the current motion, so any earlier momentum is discarded.
        player.setDeltaMovement(dx * DASH_STRENGTH, DASH_VERTICAL, dz * DASH_STRENGTH);
        player.hurtMarked = true;
        pipotchi.setTiredForTicks(DASH_COOLDOWN_TICKS);
    }

    // --- Green: sonar AoE that makes hostile mobs and monkeys glow for a while. ---
    /** Schedule when to clear glow from an entity. */
    private record SonarGlowEntry(ServerLevel level, long endGameTime) {}
    /**
     * Keyed by entity UUID. An entry means the sonar made that entity glow and still has to clear
     * it; the entry also stops a later sonar from reapplying the glow or extending it.
     */
    private static final Map<UUID, SonarGlowEntry> SONAR_GLOW_ENTRIES = new HashMap<>();

    /** Time-based sonar ring animation for green Pipotchi. */
    private static final int SONAR_ANIMATION_TICKS = 10;
    private static final double SONAR_MAX_RADIUS = 16.0;
    /**
     * 160 ticks (8 seconds) counted from the sonar's start, not from when the ring reaches the
     * entity.
     */
    private static final int SONAR_GLOW_TICKS = 20 * 8;
    /**
     * 80 ticks (4 seconds) of tiredness after each sonar.
     */
    private static final int SONAR_COOLDOWN_TICKS = 20 * 4;
    /**
     * Travel time in ticks for each vibration particle to reach its destination.
     */
    private static final int SONAR_VIBRATION_TICKS = 50;

    private record SonarAnimationEntry(
            ServerLevel level,
            double startX,
            double startY,
            double startZ,
            long startGameTime) {}

    /**
     * Running ring expansions. tickSonarAnimations drops each one once SONAR_ANIMATION_TICKS have
     * passed.
     */
    private static final List<SonarAnimationEntry> SONAR_ANIMATIONS = new ArrayList<>();

    public static void tryGreenSonar(ServerPlayer player) {
        if (!PipotchiHelper.hasGreenShortsBuff(player)) return;
        PipotchiEntity pipotchi = PipotchiHelper.findPlayerPipotchi(player);
        if (pipotchi == null || pipotchi.isTired()) return;

        if (!(player.level() instanceof ServerLevel serverLevel)) return;

        double px = pipotchi.getX();
        // Emit from the vertical center of the Pipotchi so rings reach down far enough to hit the ground
        double py = pipotchi.getY() + pipotchi.getBbHeight() * 0.5;
        double pz = pipotchi.getZ();

        long gameTime = serverLevel.getGameTime();

        // Small burst at the Pipotchi
        serverLevel.sendParticles(
                ParticleTypes.SONIC_BOOM,
                px,
                py,
                pz,
                1,
                0.0,
                0.0,
                0.0,
                0.0);

        // Dense sonar particle rings that move outward in 3D
        int particlesPerRing = Math.max(24, 24);
        // Same 0.5-block starting radius that tickSonarAnimations grows from.
        double ringRadius = 0.5;
        // XZ ring (horizontal)
        emitSonarParticleRing(serverLevel, px, py, pz, ringRadius, particlesPerRing,
                new Vec3(1, 0, 0), new Vec3(0, 0, 1));
        // Vertical ring on one diagonal
        emitSonarParticleRing(serverLevel, px, py, pz, ringRadius, particlesPerRing,
                new Vec3(Mth.SQRT_OF_TWO / 2, 0, Mth.SQRT_OF_TWO / 2), new Vec3(0, 1, 0));
        // Vertical ring on the other diagonal
        emitSonarParticleRing(serverLevel, px, py, pz, ringRadius, particlesPerRing,
                new Vec3(Mth.SQRT_OF_TWO / 2, 0, -Mth.SQRT_OF_TWO / 2), new Vec3(0, 1, 0));

        // Kick off time-based ring expansion so it travels outward from the Pipotchi.
        SONAR_ANIMATIONS.add(new SonarAnimationEntry(serverLevel, px, py - 0.5, pz, gameTime));

        // The expansion entry is queued before the cooldown is set, so the detection runs even
        // though the Pipotchi is now tired.
        pipotchi.setTiredForTicks(SONAR_COOLDOWN_TICKS);
    }

    /**
     * Places particlesPerRing particles evenly around a circle in the plane spanned by the unit
     * axes axisA and axisB. Example: 24 particles gives 15-degree steps, and with axes (1,0,0) and
     * (0,0,1), i = 6 points along (0,0,1).
     */
    private static void emitSonarParticleRing(
            ServerLevel serverLevel,
            double px,
            double py,
            double pz,
            double ringRadius,
            int particlesPerRing,
            Vec3 axisA,
            Vec3 axisB) {
        for (int i = 0; i < particlesPerRing; i++) {
            double angle = Math.PI * 2.0 * i / particlesPerRing;
            Vec3 direction = axisA.scale(Math.cos(angle)).add(axisB.scale(Math.sin(angle)));
            // Vibration travels toward a point 16 blocks out along this direction
            BlockPos dest = BlockPos.containing(
                    px + direction.x * 16.0,
                    py - 0.5 + direction.y * 16.0,
                    pz + direction.z * 16.0);
            // Each vibration flies from its ring position to a block 16 blocks out along the same
            // direction, lowered 0.5 like the ring itself.
            VibrationParticleOption vibrationOpt = new VibrationParticleOption(
                    new BlockPositionSource(dest),
                    SONAR_VIBRATION_TICKS);
            // One particle with zero spread and speed at the ring radius, so its placement comes
            // only from the computed position.
            serverLevel.sendParticles(
                    vibrationOpt,
                    px + direction.x * ringRadius,
                    py - 0.5 + direction.y * ringRadius,
                    pz + direction.z * ringRadius,
                    1,
                    0.0,
                    0.0,
                    0.0,
                    0.0);
        }
    }

    /**
     * Animate the expanding sonar ring and apply glow-only, distance-limited
     * hostile-mob/monkey detection over time. Call once per server tick.
     */
    public static void tickSonarAnimations(ServerLevel serverLevel) {
        long now = serverLevel.getGameTime();

        // Update and clean-up sonar ring animations
        SONAR_ANIMATIONS.removeIf(entry -> {
            // Entries from other levels stay untouched until that level's own tick processes them.
            if (entry.level() != serverLevel) return false;
            long elapsed = now - entry.startGameTime();
            // Entries are processed for elapsed 0 through 9 and removed once elapsed reaches 10.
            if (elapsed >= SONAR_ANIMATION_TICKS) return true;

            // Example: elapsed 5 gives progress 0.5 and r = 0.5 + 0.5 × 15.5 = 8.25 blocks.
            double progress = elapsed / (double) SONAR_ANIMATION_TICKS;
            // Radius expands from a small ring around the Pipotchi to SONAR_MAX_RADIUS
            double r = 0.5 + progress * (SONAR_MAX_RADIUS - 0.5);

            // Apply glow once to mobs in the current ring radius; all share the same end time.
            long glowEndTime = entry.startGameTime() + SONAR_GLOW_TICKS;
            // A cube is used for the entity query, and the check below trims it to a sphere of
            // radius r.
            AABB box = new AABB(
                    entry.startX() - r,
                    entry.startY() - r,
                    entry.startZ() - r,
                    entry.startX() + r,
                    entry.startY() + r,
                    entry.startZ() + r);
            for (LivingEntity entity : serverLevel.getEntitiesOfClass(LivingEntity.class, box)) {
                double distSq = entity.distanceToSqr(entry.startX(), entry.startY(), entry.startZ());
                if (distSq > (r * r)) continue;
                if (!entity.isAlive()) continue;
                boolean isMonster = entity.getType().getCategory() == MobCategory.MONSTER;
                boolean isMonkey = entity instanceof MonkeyEntity;
                if (!isMonster && !isMonkey) continue;
                // Entities already glowing from a sonar are skipped, so their end time stays the
                // one from the first sonar that reached them.
                if (SONAR_GLOW_ENTRIES.containsKey(entity.getUUID())) continue;
                entity.setGlowingTag(true);
                SONAR_GLOW_ENTRIES.put(entity.getUUID(), new SonarGlowEntry(serverLevel, glowEndTime));
            }

            return false;
        });
    }

    /** Clear monster glow once its SONAR_GLOW_TICKS window has passed; call once per server tick. */
    public static void tickSonarGlowClear(ServerLevel serverLevel) {
        // Clears glow only through entries this class recorded, so glow set by anything else is
        // left alone.
        long now = serverLevel.getGameTime();
        SONAR_GLOW_ENTRIES.entrySet().removeIf(entry -> {
            SonarGlowEntry glow = entry.getValue();
            boolean wrongLevel = glow.level() != serverLevel;
            boolean expired = glow.endGameTime() <= now;
            // An unexpired entry belonging to another level is kept for that level's own call.
            if (wrongLevel && !expired) return false;
            if (wrongLevel || expired) {
                // An expired entry is cleared from its stored level whichever level is ticking. If
                // the entity is no longer found there, the entry is still dropped.
                Entity e = glow.level().getEntity(entry.getKey());
                if (e instanceof LivingEntity living) {
                    living.setGlowingTag(false);
                }
                return true;
            }
            // Same level and not yet expired: kept.
            return false;
        });
    }

    // --- White: bomb run ---

    private static final double BOMB_MAX_DIST_SQ = 32.0 * 32.0;

    /**
     * Requires a white Pipotchi with no bomb run active and no tiredness. The checked spot is the
     * block on the hit face's side of the target. Example: target (10,64,10) with face UP checks
     * (10,65,10), measured from the point (10.5, 65, 10.5) against 32² = 1024.
     */
    public static void tryWhiteTntBomb(ServerPlayer player, BlockPos targetBlockPos, Direction hitFace) {
        PipotchiEntity pipotchi = PipotchiHelper.findPlayerPipotchi(player);
        if (pipotchi == null || pipotchi.getVariant() != PipotchiEntity.Variant.WHITE) return;
        if (pipotchi.isBombRunActive() || pipotchi.isTired()) return;

        BlockPos adjacent = targetBlockPos.relative(hitFace);
        if (player.distanceToSqr(adjacent.getX() + 0.5, adjacent.getY(), adjacent.getZ() + 0.5) > BOMB_MAX_DIST_SQ) return;
        if (!player.level().isLoaded(adjacent)) return;

        // The target and face go to the Pipotchi, which carries out the run; this method sets no
        // tiredness itself.
        pipotchi.startBombRun(targetBlockPos, hitFace);
    }
}
