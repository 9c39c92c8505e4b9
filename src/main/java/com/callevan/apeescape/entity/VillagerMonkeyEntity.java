/*
 * Defines a monkey that spawns disguised inside villages and stays disguised until it is damaged.
 * Spawning requires the shared monkey rules, a village structure, a cap per area and a random
 * roll. The disguise flag lives in synced entity data so clients see it. It is saved with the
 * entity and restored on load, and at runtime reveal clears it, which hurtServer triggers. While
 * disguised, stun hits are refused. Its capture drops are two random shorts rather than a single
 * drop item.
 */
package com.callevan.apeescape.entity;

import com.callevan.apeescape.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.StructureTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.phys.AABB;

public class VillagerMonkeyEntity extends UnknownMonkeyEntity {
    /**
     * Synced so the client can render the disguise. defineSynchedData defaults it to true, so
     * every newly created instance starts disguised.
     */
    private static final EntityDataAccessor<Boolean> DATA_DISGUISED = SynchedEntityData.defineId(VillagerMonkeyEntity.class, EntityDataSerializers.BOOLEAN);
    private static final float SPAWN_CHANCE = 0.10f; // ~10%
    private static final int MAX_PER_VILLAGE = 2;
    /**
     * Half the side of the cube searched for existing villager monkeys: the box is 128 blocks wide
     * and centred on the spawn position.
     */
    private static final int VILLAGE_RADIUS = 64;

    public VillagerMonkeyEntity(EntityType<? extends VillagerMonkeyEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Passes only when the shared monkey rules pass, pos lies in a village structure piece, fewer
     * than MAX_PER_VILLAGE villager monkeys are in the cube, and a random float falls below
     * SPAWN_CHANCE. For example, with one monkey already nearby the 10% roll decides; with two,
     * spawning is refused outright.
     */
    public static boolean checkVillagerMonkeySpawnRules(EntityType<? extends VillagerMonkeyEntity> type,
                                                   ServerLevelAccessor level, EntitySpawnReason reason,
                                                   BlockPos pos, RandomSource random) {
        if (!MonkeyEntity.checkMonkeySpawnRules(type, level, reason, pos, random)) return false;
        // Structure and entity lookups need a ServerLevel, so any other accessor refuses the
        // spawn.
        if (level instanceof ServerLevel serverLevel) {
            StructureManager manager = serverLevel.structureManager();
            if (!manager.getStructureWithPieceAt(pos, StructureTags.VILLAGE).isValid()) return false;

            AABB checkBox = AABB.ofSize(net.minecraft.world.phys.Vec3.atCenterOf(pos), VILLAGE_RADIUS * 2.0, VILLAGE_RADIUS * 2.0, VILLAGE_RADIUS * 2.0);
            // Counts every VillagerMonkeyEntity in the box, disguised or revealed.
            long count = serverLevel.getEntitiesOfClass(VillagerMonkeyEntity.class, checkBox).size();
            if (count >= MAX_PER_VILLAGE) return false;
            return random.nextFloat() < SPAWN_CHANCE;
        }
        return false;
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createVillagerMonkeyAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    /**
     * Calls super first so the parent's synced fields are defined before DATA_DISGUISED.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_DISGUISED, true);
    }

    public boolean isDisguised() {
        return entityData.get(DATA_DISGUISED);
    }

    /**
     * Dimensions are refreshed only when the disguise drops, so the bounding box is recomputed
     * from getDefaultDimensions for the revealed state.
     */
    private void setDisguised(boolean disguised) {
        entityData.set(DATA_DISGUISED, disguised);
        if (!disguised) {
            refreshDimensions();
        }
    }

    /**
     * Does nothing if the monkey is already revealed, so repeated hits replay no effects.
     * Otherwise it clears the disguise and sets the alerted state with a timer of 5. On the server
     * it also plays the alert sound and sends poof, smoke and cloud particles at mid-body height.
     */
    public void reveal() {
        if (!isDisguised()) return;
        setDisguised(false);
        setAlerted(true);
        setAlertTimer(5);
        if (!level().isClientSide() && level() instanceof ServerLevel serverLevel) {
            serverLevel.playSound(null, getX(), getY(), getZ(), ModSounds.ALERT.get(), SoundSource.NEUTRAL, 1.0F, getSoundPitch());
            double x = getX();
            double y = getY() + getBbHeight() * 0.5;
            double z = getZ();
            serverLevel.sendParticles(ParticleTypes.POOF, x, y, z, 8, 0.3, 0.3, 0.3, 0.15);
            serverLevel.sendParticles(ParticleTypes.SMOKE, x, y, z, 12, 0.25, 0.25, 0.25, 0.02);
            serverLevel.sendParticles(ParticleTypes.CLOUD, x, y, z, 4, 0.2, 0.2, 0.2, 0.01);
        }
    }

    /**
     * While disguised, a stun hit is refused without reaching the parent, so stun counting only
     * starts after the reveal.
     */
    @Override
    public boolean recordStunHit() {
        if (isDisguised()) return false;
        return super.recordStunHit();
    }

    /**
     * The reveal happens before the parent applies damage, so the first hit both breaks the
     * disguise and still deals its damage.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isDisguised()) reveal();
        return super.hurtServer(level, source, amount);
    }

    /**
     * Does not call super, so only these five goals are registered here, with floating in water
     * ranked highest.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new MonkeyAvoidPlayerGoal(this, Player.class, 16, 1.0, 1.5));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
    }
    /**
     * Builds a new list on each call holding two independent picks from the seven shorts, drawn
     * with replacement, so both can be the same colour. copy gives each entry its own stack.
     */
    @Override
    public java.util.List<net.minecraft.world.item.ItemStack> getCaptureDrops() {
        java.util.List<net.minecraft.world.item.ItemStack> drops = new java.util.ArrayList<>();
        // Villager monkeys drop 2 randomly colored shorts
        net.minecraft.world.item.ItemStack[] allShorts = {
            new net.minecraft.world.item.ItemStack(com.callevan.apeescape.registry.ModItems.YELLOW_SHORTS.get()),
            new net.minecraft.world.item.ItemStack(com.callevan.apeescape.registry.ModItems.BLUE_SHORTS.get()),
            new net.minecraft.world.item.ItemStack(com.callevan.apeescape.registry.ModItems.WHITE_SHORTS.get()),
            new net.minecraft.world.item.ItemStack(com.callevan.apeescape.registry.ModItems.BLACK_SHORTS.get()),
            new net.minecraft.world.item.ItemStack(com.callevan.apeescape.registry.ModItems.GREEN_SHORTS.get()),
            new net.minecraft.world.item.ItemStack(com.callevan.apeescape.registry.ModItems.SKY_BLUE_SHORTS.get()),
            new net.minecraft.world.item.ItemStack(com.callevan.apeescape.registry.ModItems.RED_SHORTS.get())
        };
        for (int i = 0; i < 2; i++) {
            drops.add(allShorts[this.random.nextInt(allShorts.length)].copy());
        }
        return drops;
    }

    @Override
    public net.minecraft.world.item.ItemStack getDropItem() {
        // Drops are handled in getCaptureDrops
        return net.minecraft.world.item.ItemStack.EMPTY;
    }

    @Override
    public net.minecraft.world.entity.EntityDimensions getDefaultDimensions(net.minecraft.world.entity.Pose pose) {
        if (isDisguised()) {
            return net.minecraft.world.entity.EntityDimensions.scalable(0.6F, 1.95F);
        }
        return net.minecraft.world.entity.EntityDimensions.scalable(0.6F, 1.95F);
    }

    @Override
    public String getIconColor() {
        return "unknown"; // Villager monkeys use the unknown icon
    }

    /**
     * Stores the disguise under the Disguised key so a reload keeps a revealed monkey revealed.
     */
    @Override
    protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Disguised", isDisguised());
    }

    /**
     * A missing Disguised key loads as disguised, matching the synced default.
     */
    @Override
    protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) {
        super.readAdditionalSaveData(input);
        setDisguised(input.getBooleanOr("Disguised", true));
    }
}
