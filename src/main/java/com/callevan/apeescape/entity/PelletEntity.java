package com.callevan.apeescape.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public class PelletEntity extends AbstractArrow {
    private int ticksInAir = 0;
    private static final int MAX_LIFETIME = 100; // 5 seconds (at 20 ticks/second)

    public PelletEntity(EntityType<? extends PelletEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true); // Pellets fly straight
        this.setBaseDamage(0.0); // No damage
        this.pickup = AbstractArrow.Pickup.DISALLOWED; // Can't be picked up
    }

    public PelletEntity(EntityType<? extends PelletEntity> type, Level level, LivingEntity shooter) {
        this(type, level);
        this.setOwner(shooter);
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        return ItemStack.EMPTY; // No pickup item
    }

    // Override to prevent pellet from hitting its owner
    @Override
    protected boolean canHitEntity(Entity entity) {
        return super.canHitEntity(entity) && entity != this.getOwner();
    }

    @Override
    public void tick() {
        super.tick();

        // Server-side particle trail for multiplayer visibility
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(
                    ParticleTypes.SMOKE,
                    this.getX(), this.getY(), this.getZ(),
                    1, // Count
                    0.0, 0.0, 0.0, // Spread
                    0.0 // Speed
            );
        }

        // Lifetime management
        ticksInAir++;
        if (ticksInAir > MAX_LIFETIME) {
            discard();
            return;
        }

        // Check if out of bounds
        if (this.level().isOutsideBuildHeight(this.blockPosition())) {
            discard();
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);

        if (this.level().isClientSide()) {
            return;
        }

        Entity hitEntity = result.getEntity();

        // Weak TNT: remove it together with the pellet
        if (hitEntity instanceof WeakTntEntity weakTnt) {
            weakTnt.discard();
            discard();
            return;
        }

        // Hit Balloon Entities
        if (hitEntity instanceof BalloonEntity balloon) {
            if (this.level() instanceof ServerLevel serverLevel) {
                LivingEntity shooter = (LivingEntity) this.getOwner();
                DamageSource damageSource;
                if (shooter != null) {
                    damageSource = serverLevel.damageSources().mobAttack(shooter);
                } else {
                    damageSource = serverLevel.damageSources().generic();
                }

                // Hit the balloon with 1 damage
                balloon.hurtServer(serverLevel, damageSource, 1.0f);
            }
            discard();
            return;
        }

        if (hitEntity instanceof LivingEntity livingEntity) {
            // Handle RedMonkey stun logic
            if (livingEntity instanceof com.callevan.apeescape.entity.RedMonkeyEntity redMonkey
                    && !redMonkey.isStunned()) {
                // Check if RedMonkey is invincible (during attack animation)
                if (redMonkey.isInvincible()) {
                    // Ignore the hit while invincible
                    return;
                }

                // RedMonkey stun logic: first hit makes it angry, further hits count toward a stun
                if (!redMonkey.isAngry()) {
                    // First hit: make it angry and don't stun
                    redMonkey.setAngry(true);
                    // Use stun sound for feedback
                    this.level().playSound(null, redMonkey.getX(), redMonkey.getY(), redMonkey.getZ(),
                            com.callevan.apeescape.registry.ModSounds.STUN.get(), SoundSource.NEUTRAL,
                            1.0F, redMonkey.getSoundPitch());
                } else {
                    // Already angry - count the hit
                    boolean shouldStun = redMonkey.recordStunHit();
                    if (shouldStun) {
                        // Stun and de-angry
                        redMonkey.setStunnedTimer(60); // Stunned for 3 seconds
                        redMonkey.setStunned(true);
                        redMonkey.setAngry(false); // De-angry when stunned
                    }
                    // Play stun sound
                    this.level().playSound(null, redMonkey.getX(), redMonkey.getY(), redMonkey.getZ(),
                            com.callevan.apeescape.registry.ModSounds.STUN.get(), SoundSource.NEUTRAL,
                            1.0F, redMonkey.getSoundPitch());
                }
            }
            // Handle other monkeys
            else if (livingEntity instanceof com.callevan.apeescape.entity.MonkeyEntity monkey) {
                // Check if monkey should be stunned
                boolean shouldStun = monkey.recordStunHit();
                if (shouldStun) {
                    monkey.setStunnedTimer(60); // Stunned for 3 seconds
                    monkey.setStunned(true);
                }
                // Play stun sound
                this.level().playSound(null, monkey.getX(), monkey.getY(), monkey.getZ(),
                        com.callevan.apeescape.registry.ModSounds.STUN.get(), SoundSource.NEUTRAL,
                        1.0F, monkey.getSoundPitch());
            }

            // Only apply effects and damage to non-monkey entities and non-player
            // entities
            if (!(livingEntity instanceof com.callevan.apeescape.entity.MonkeyEntity)
                    && !(livingEntity instanceof net.minecraft.world.entity.player.Player)) {
                // Apply Slowing and Weakness to non-player, non-monkey entities
                livingEntity.addEffect(
                        new net.minecraft.world.effect.MobEffectInstance(
                                net.minecraft.world.effect.MobEffects.SLOWNESS, 60, 10, false, false, true));
                livingEntity.addEffect(
                        new net.minecraft.world.effect.MobEffectInstance(
                                net.minecraft.world.effect.MobEffects.WEAKNESS, 60, 0, false, false, true));

                // Deal minimal damage
                DamageSource damageSource;
                LivingEntity shooter = (LivingEntity) this.getOwner();
                if (shooter != null) {
                    damageSource = ((ServerLevel) this.level()).damageSources().mobAttack(shooter);
                } else {
                    damageSource = ((ServerLevel) this.level()).damageSources().generic();
                }

                livingEntity.hurtServer((ServerLevel) this.level(), damageSource, 1.0f);

                // Stop the mob's current pathing
                if (livingEntity instanceof net.minecraft.world.entity.PathfinderMob mob) {
                    mob.getNavigation().stop();
                }
            }
            // Monkeys and players take no damage from pellets
        }

        // Discard pellet after hitting entity
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        super.onHitBlock(hit);

        if (this.level().isClientSide()) {
            return;
        }

        // Try to find a button or lever at the hit location and activate it
        BlockPos buttonPos = findButtonAtImpact(hit);
        if (buttonPos != null) {
            BlockState state = this.level().getBlockState(buttonPos);
            if (state.getBlock() instanceof net.minecraft.world.level.block.ButtonBlock button) {
                // Check if already pressed
                if (!state.getValue(BlockStateProperties.POWERED)) {
                    // Press the button
                    button.press(state, this.level(), buttonPos, null);
                }
                discard();
                return;
            }
        }

        BlockPos leverPos = findLeverAtImpact(hit);
        if (leverPos != null) {
            BlockState state = this.level().getBlockState(leverPos);
            if (state.getBlock() instanceof net.minecraft.world.level.block.LeverBlock lever) {
                // Toggle the lever
                lever.pull(state, this.level(), leverPos, null);
                discard();
                return;
            }
        }

        // Just discard the pellet if we didn't hit a button or lever
        discard();
    }

    /**
     * Find a lever block at or near the impact position.
     */
    @Nullable
    private BlockPos findLeverAtImpact(BlockHitResult hit) {
        var impactPos = hit.getLocation();
        var blockPos = hit.getBlockPos();

        // The hit block and its direct neighbours
        BlockPos[] checkPositions = {
                blockPos,
                blockPos.north(),
                blockPos.south(),
                blockPos.east(),
                blockPos.west(),
                blockPos.above(),
                blockPos.below()
        };

        for (BlockPos pos : checkPositions) {
            BlockState state = this.level().getBlockState(pos);
            if (state.getBlock() instanceof net.minecraft.world.level.block.LeverBlock) {
                // Check if the impact position is within the lever's hit box
                var shape = state.getShape(this.level(), pos);
                var bounds = shape.bounds().move(pos);

                if (bounds.contains(impactPos)) {
                    return pos;
                }
            }
        }

        return null;
    }

    /**
     * Find a button block at or near the impact position.
     */
    @Nullable
    private BlockPos findButtonAtImpact(BlockHitResult hit) {
        var impactPos = hit.getLocation();
        var blockPos = hit.getBlockPos();

        // The hit block and its direct neighbours
        BlockPos[] checkPositions = {
                blockPos,
                blockPos.north(),
                blockPos.south(),
                blockPos.east(),
                blockPos.west(),
                blockPos.above(),
                blockPos.below()
        };

        for (BlockPos pos : checkPositions) {
            BlockState state = this.level().getBlockState(pos);
            if (state.getBlock() instanceof net.minecraft.world.level.block.ButtonBlock) {
                // Check if the impact position is within the button's hit box
                var shape = state.getShape(this.level(), pos);
                var bounds = shape.bounds().move(pos);

                if (bounds.contains(impactPos)) {
                    return pos;
                }
            }
        }

        return null;
    }
}
