/*
 * A mob that starts out disguised and keeps that state in one synced boolean, which the hitbox,
 * stun handling, damage reaction and save data all read. While the flag is true,
 * getDefaultDimensions returns a small fixed box and recordStunHit refuses hits. The first
 * server-side damage calls reveal, which clears the flag, sets the alert state and sends a sound
 * and particles to nearby clients. The flag is saved under "Disguised" and comes back as true when
 * that key is missing.
 */
package com.callevan.apeescape.entity;

import com.callevan.apeescape.registry.ModItems;
import com.callevan.apeescape.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

// Monkey disguised as a pig. It stays disguised (pig-sized, no stun hits)
// until reveal() is called or it gets hurt; revealing plays the alert sound,
// puffs smoke and switches to the regular monkey size.
public class PigMonkeyEntity extends UnknownMonkeyEntity {

    /**
     * Kept in synced entity data so clients see the same disguise state and can resize the
     * bounding box themselves.
     */
    private static final EntityDataAccessor<Boolean> DATA_DISGUISED =
            SynchedEntityData.defineId(PigMonkeyEntity.class, EntityDataSerializers.BOOLEAN);

    public PigMonkeyEntity(EntityType<? extends PigMonkeyEntity> type, Level world) {
        super(type, world);
    }

    public static boolean checkPigMonkeySpawnRules(EntityType<? extends PigMonkeyEntity> type,
                                                   ServerLevelAccessor world, EntitySpawnReason reason,
                                                   BlockPos pos, RandomSource random) {
        // The block under the spawn position must be in the animal-spawnable tag.
        boolean hasGrass  = world.getBlockState(pos.below()).is(BlockTags.ANIMALS_SPAWNABLE_ON);
        // Brightness must be strictly above 8, so a level of exactly 8 fails, unless the spawn
        // reason ignores light requirements.
        boolean hasLight  = EntitySpawnReason.ignoresLightRequirements(reason)
                || world.getRawBrightness(pos, 0) > 8;
        // All three checks must pass, and the shared monkey rules run only when the first two
        // already hold.
        return hasGrass && hasLight && MonkeyEntity.checkMonkeySpawnRules(type, world, reason, pos, random);
    }

    public static AttributeSupplier.Builder createPigMonkeyAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH,      20.0D)
                .add(Attributes.MOVEMENT_SPEED,   0.25D)
                .add(Attributes.FOLLOW_RANGE,    16.0D);
    }

    // -------------------------------------------------------------------------
    // Synced data
    // -------------------------------------------------------------------------

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Every new instance starts disguised, and loading a save overwrites this through
        // readAdditionalSaveData.
        builder.define(DATA_DISGUISED, true);
    }

    public boolean isDisguised() {
        return this.entityData.get(DATA_DISGUISED);
    }

    private void setDisguised(boolean value) {
        this.entityData.set(DATA_DISGUISED, value);
        // refreshDimensions rebuilds the box from getDefaultDimensions, so it has to run after the
        // flag is written or it would keep the disguised size.
        if (!value) this.refreshDimensions();
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Clients only receive the flag through sync, so this keeps the client-side box in step
        // with the server on either change.
        if (DATA_DISGUISED.equals(key)) this.refreshDimensions();
    }

    // -------------------------------------------------------------------------
    // Reveal
    // -------------------------------------------------------------------------

    public void reveal() {
        // Makes repeat calls harmless, so later hits do not replay the sound and particles.
        if (!this.isDisguised()) return;
        // Clearing the flag first means getBbHeight below already reports the revealed height, not
        // the 0.9 disguise height.
        this.setDisguised(false);
        this.setAlerted(true);
        this.setAlertTimer(5);
        // The sound and particles are sent only from the server, which passes them on to clients.
        if (!this.level().isClientSide() && this.level() instanceof ServerLevel serverLevel) {
            serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(),
                    ModSounds.ALERT.get(), SoundSource.NEUTRAL, 1.0f, this.getSoundPitch());
            double cx = this.getX();
            // Places the effects at the middle of the revealed box instead of at its feet.
            double cy = this.getY() + this.getBbHeight() * 0.5;
            double cz = this.getZ();
            // The three calls give 8 poof, 12 smoke and 4 cloud particles, 24 in all, each spread
            // around the same centre.
            serverLevel.sendParticles(ParticleTypes.POOF,  cx, cy, cz, 8,  0.3, 0.3, 0.3, 0.15);
            serverLevel.sendParticles(ParticleTypes.SMOKE, cx, cy, cz, 12, 0.25, 0.25, 0.25, 0.02);
            serverLevel.sendParticles(ParticleTypes.CLOUD, cx, cy, cz, 4,  0.2, 0.2, 0.2, 0.01);
        }
    }

    // -------------------------------------------------------------------------
    // Stun suppressed while disguised
    // -------------------------------------------------------------------------

    @Override
    public boolean recordStunHit() {
        // Returns early without calling super, so hits taken while disguised never count toward a
        // stun.
        if (this.isDisguised()) return false;
        return super.recordStunHit();
    }

    // -------------------------------------------------------------------------
    // Reveal when attacked
    // -------------------------------------------------------------------------

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Reveals before the damage is applied, so the hit lands on the revealed, full-size entity
        // that is already alerted.
        if (this.isDisguised()) this.reveal();
        return super.hurtServer(level, source, amount);
    }

    // -------------------------------------------------------------------------
    // AI
    // -------------------------------------------------------------------------

    @Override
    protected void registerGoals() {
        // Lower numbers have higher priority, so staying afloat comes before fleeing, strolling
        // and looking around.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new MonkeyEntity.MonkeyAvoidPlayerGoal(this, Player.class, 16.0f, 1.0, 1.5));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
    }

    // -------------------------------------------------------------------------
    // Drops
    // -------------------------------------------------------------------------

    @Override
    public List<ItemStack> getCaptureDrops() {
        List<ItemStack> drops = new ArrayList<>();
        // Built fresh on each call from seven colours, and each one has the same chance of being
        // picked.
        ItemStack[] allShorts = {
                new ItemStack(ModItems.YELLOW_SHORTS.get()),
                new ItemStack(ModItems.BLUE_SHORTS.get()),
                new ItemStack(ModItems.WHITE_SHORTS.get()),
                new ItemStack(ModItems.BLACK_SHORTS.get()),
                new ItemStack(ModItems.GREEN_SHORTS.get()),
                new ItemStack(ModItems.SKY_BLUE_SHORTS.get()),
                new ItemStack(ModItems.RED_SHORTS.get()),
        };
        // Two independent draws with replacement, so both drops can be the same colour, and copy()
        // keeps each returned stack separate from the array entry.
        for (int i = 0; i < 2; i++) drops.add(allShorts[this.random.nextInt(allShorts.length)].copy());
        return drops;
    }

    @Override
    public ItemStack getDropItem() {
        // Returns no item here, so the shorts from getCaptureDrops are the only loot this class
        // defines.
        return ItemStack.EMPTY;
    }

    // -------------------------------------------------------------------------
    // Dimensions
    // -------------------------------------------------------------------------

    // Disguised: pig-sized 0.9 x 0.9 box. Revealed: the regular monkey size.
    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        if (this.isDisguised()) {
            // While disguised the pose is ignored and every pose gets the same box.
            return EntityDimensions.scalable(0.9f, 0.9f);
        }
        return super.getDefaultDimensions(pose);
    }

    @Override
    public String getIconColor() {
        return "unknown";
    }

    // -------------------------------------------------------------------------
    // NBT
    // -------------------------------------------------------------------------

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // The synced value is saved so the disguise state survives a reload.
        output.putBoolean("Disguised", this.isDisguised());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing key defaults to true, and loading false goes through setDisguised so the box
        // is rebuilt at the revealed size.
        this.setDisguised(input.getBooleanOr("Disguised", true));
    }
}
