/*
 * Water jet that flies in a straight line at constant velocity. Each tick it first checks the
 * segment it is about to travel for a block or entity hit, skipping its owner. On a hit, onHit
 * passes the result to the entity or block handler, which puts out fire on the entity or removes a
 * fire block beside the block that was hit; on the server the jet is then discarded. Otherwise it
 * steps forward by its motion and is discarded after its lifetime runs out or once it leaves the
 * build height.
 */
package com.callevan.apeescape.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** The Water Cannon's jet: flies straight along its motion, puts out fire on what it hits, then disappears. */
public class WaterProjectile extends Projectile {
    private static final int MAX_LIFETIME = 20; // 1 second (at 20 ticks/second)
    /**
     * Counts the ticks on which the jet moved without hitting anything; it is only compared
     * against MAX_LIFETIME.
     */
    private int ticksInAir = 0;

    public WaterProjectile(EntityType<? extends WaterProjectile> type, Level level) {
        super(type, level);
    }

    public WaterProjectile(EntityType<? extends WaterProjectile> type, Level level, LivingEntity shooter) {
        this(type, level);
        this.setOwner(shooter);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // No additional synced data
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // Excluding the owner keeps a jet that spawns inside its shooter from stopping on them at
        // once.
        return super.canHitEntity(target) && target != this.getOwner();
    }

    @Override
    public void tick() {
        // The hit test covers the segment of this tick's motion before the move, so a target
        // inside that step is hit rather than passed through.
        HitResult hitResult = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hitResult.getType() != HitResult.Type.MISS) {
            this.onHit(hitResult);
            // Returning here skips both the move and super.tick, so the jet stays where it was
            // until it is discarded.
            return;
        }
        Vec3 end = this.position().add(this.getDeltaMovement());
        // Motion is never changed here, so the jet moves in a straight line at constant speed with
        // no drop or slowdown.
        this.setPos(end.x, end.y, end.z);
        super.tick();

        // The pre-increment reaches 21 on the 21st tick without a hit, so the jet makes at most 21
        // steps; at 2 blocks per tick, for example, that is about 42 blocks.
        if (++ticksInAir > MAX_LIFETIME || this.level().isOutsideBuildHeight(this.blockPosition())) {
            this.discard();
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        // Only the entity's burning is cleared; no damage or knockback is added here.
        result.getEntity().clearFire();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        // Fire has no collision, so the jet hits the block the fire sits on
        BlockPos firePos = result.getBlockPos().relative(result.getDirection());
        BlockState state = this.level().getBlockState(firePos);
        // Only fire and soul fire are removed; any other block in that space is left alone.
        if (state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE)) {
            this.level().removeBlock(firePos, false);
        }
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        // Discarding only on the server means the client copy goes away when the server removes
        // the entity.
        if (!this.level().isClientSide()) {
            this.discard();
        }
    }
}
