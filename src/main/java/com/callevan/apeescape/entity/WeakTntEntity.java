/*
 * Primed TNT variant used for thrown weak explosives. On each server tick, after the parent's
 * tick, a blocking player whose box overlaps the TNT destroys it with a small smoke and flame
 * puff. The explode method sets off a power 1 explosion that breaks blocks with TNT interaction,
 * using WeakTntExplosionDamageCalculator to lower the resistance of stone-like blocks. A
 * pipotchiBomb flag is kept and persisted alongside the parent's saved state.
 */
package com.callevan.apeescape.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/** Weak TNT entity that is destroyed when a blocking player touches it. */
public class WeakTntEntity extends PrimedTnt {
    /**
     * Save key for the flag. It is written only when the flag is true, and a missing key reads
     * back as false.
     */
    private static final String NBT_PIPOTCHI_BOMB = "ApeEscapePipotchiBomb";
    public static final float WEAK_TNT_EXPLOSION_POWER = 1.0F;
    /** Damage scale for monkey-thrown TNT explosions. */
    public static final float MONKEY_EXPLOSION_DAMAGE_SCALE = 0.40F;
    /** Damage scale for Pipotchi bomb explosions. */
    public static final float PIPOTCHI_EXPLOSION_DAMAGE_SCALE = 0.95F;

    private boolean pipotchiBomb;

    public WeakTntEntity(EntityType<? extends WeakTntEntity> pType, Level pLevel) {
        super(pType, pLevel);
    }

    public void setPipotchiBomb(boolean value) {
        this.pipotchiBomb = value;
    }

    public boolean isPipotchiBomb() {
        return pipotchiBomb;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput pOutput) {
        super.addAdditionalSaveData(pOutput);
        if (pipotchiBomb) {
            pOutput.putBoolean(NBT_PIPOTCHI_BOMB, true);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput pInput) {
        super.readAdditionalSaveData(pInput);
        pipotchiBomb = pInput.getBooleanOr(NBT_PIPOTCHI_BOMB, false);
    }

    @Override
    public void tick() {
        super.tick();
        
        if (!level().isClientSide()) {
            // Check for collision with players
            AABB boundingBox = this.getBoundingBox().inflate(0.5);
            for (Player player : level().getEntitiesOfClass(Player.class, boundingBox)) {
                if (player.isBlocking()) {
                    // Check if actually touching
                    if (this.getBoundingBox().intersects(player.getBoundingBox())) {
                        destroyWithParticles();
                        // Stops at the first blocking player, since the entity has already been
                        // discarded.
                        return;
                    }
                }
            }
            
        }
    }

    /** Spawns a puff of smoke and discards the TNT. */
    public void destroyWithParticles() {
        // Particles are sent only from a server level; discard runs on either side.
        if (level() instanceof ServerLevel serverLevel) {
            double x = getX();
            double y = getY(0.5);
            double z = getZ();
            serverLevel.sendParticles(ParticleTypes.SMOKE, x, y, z, 6, 0.2, 0.2, 0.2, 0.02);
            serverLevel.sendParticles(ParticleTypes.SMALL_FLAME, x, y, z, 3, 0.15, 0.15, 0.15, 0.01);
        }

        this.discard();
    }

    protected void explode() {
        if (level().isClientSide()) {
            return;
        }
        float explosionPower = WEAK_TNT_EXPLOSION_POWER;
        Level.ExplosionInteraction interaction =
                Level.ExplosionInteraction.TNT;
        // Places the blast at 0.0625 of the entity's height above its base, with fire disabled.
        level().explode(
                this,
                damageSources().explosion(this, this),
                new WeakTntExplosionDamageCalculator(this),
                getX(),
                getY(0.0625D),
                getZ(),
                explosionPower,
                false,
                interaction
        );
    }
}
