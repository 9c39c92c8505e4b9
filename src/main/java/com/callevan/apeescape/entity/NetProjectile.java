package com.callevan.apeescape.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class NetProjectile extends Projectile {
    private static final EntityDataAccessor<Integer> TICKS_IN_AIR = SynchedEntityData.defineId(NetProjectile.class,
            EntityDataSerializers.INT);
    private static final int MAX_LIFETIME = 40; // 2 seconds (at 20 ticks/second)

    private int clientAge = 0;
    private boolean hasAnimalSnatcher = false;
    private boolean hasGuardiansNightmare = false;

    public NetProjectile(EntityType<? extends NetProjectile> type, Level level) {
        super(type, level);
        this.setNoGravity(false); // Nets are affected by gravity
    }

    public NetProjectile(EntityType<? extends NetProjectile> type, Level level, LivingEntity shooter) {
        this(type, level);
        this.setOwner(shooter);
    }

    public int getTicksInAir() {
        return this.entityData.get(TICKS_IN_AIR);
    }

    public int getClientAge() {
        return clientAge;
    }

    public void setAnimalSnatcher(boolean value) {
        this.hasAnimalSnatcher = value;
    }

    public void setGuardiansNightmare(boolean value) {
        this.hasGuardiansNightmare = value;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(TICKS_IN_AIR, 0);
    }

    @Override
    public void setPos(double x, double y, double z) {
        super.setPos(x, y, z);
        // Adjust bounding box to be lower to the ground
        this.setBoundingBox(this.getBoundingBox().move(0, -0.2, 0));
    }

    // Override to prevent net from hitting its owner
    @Override
    protected boolean canHitEntity(Entity entity) {
        return super.canHitEntity(entity) && entity != this.getOwner();
    }

    @Override
    public void tick() {
        super.tick();

        // Increment client-side age for rendering effects
        if (this.level().isClientSide()) {
            this.clientAge++;
        }

        // Check if in water BEFORE processing physics to avoid interfering with
        // movement
        boolean inWater = this.isInWater();

        // Dampen vertical movement in water
        if (inWater) {
            Vec3 delta = this.getDeltaMovement();
            this.setDeltaMovement(delta.x, delta.y * 0.96, delta.z);
        }

        // Custom collision detection to avoid physics interference
        Vec3 startPos = this.position();
        Vec3 delta = this.getDeltaMovement();

        if (delta.lengthSqr() > 0) {
            Vec3 endPos = startPos.add(delta);

            // Check for collision along the movement vector
            HitResult blockHit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
            if (blockHit.getType() != HitResult.Type.MISS) {
                this.onHit(blockHit);
                return;
            }

            // Check for entity collision
            if (!this.level().isClientSide()) {
                var searchBox = this.getBoundingBox().expandTowards(delta);
                var entities = this.level().getEntities(this, searchBox, this::canHitEntity);

                for (Entity entity : entities) {
                    if (entity != this.getOwner()) {
                        EntityHitResult entityHit = new EntityHitResult(entity);
                        this.onHitEntity(entityHit);
                        return;
                    }
                }
            }

            // No collision, move to end position
            this.setPos(endPos.x, endPos.y, endPos.z);
        }

        // Spawn particles based on water state
        if (this.level() instanceof ServerLevel serverLevel) {
            if (inWater) {
                // Underwater: Spawn bubble particles to show the net is submerged
                serverLevel.sendParticles(
                        net.minecraft.core.particles.ParticleTypes.BUBBLE,
                        this.getX(), this.getY(), this.getZ(),
                        2, 0.1, 0.1, 0.1, 0.02);
            } else {
                // Out of water: Splash particle trail
                serverLevel.sendParticles(
                        net.minecraft.core.particles.ParticleTypes.SPLASH,
                        this.getX(), this.getY(), this.getZ(),
                        1, 0, 0, 0, 0);
            }
        }

        // Check lifetime
        int ticksInAir = this.entityData.get(TICKS_IN_AIR) + 1;
        this.entityData.set(TICKS_IN_AIR, ticksInAir);

        if (ticksInAir > MAX_LIFETIME) {
            // Reset combo for net timeout
            resetOwnerCombo();
            discard();
            return;
        }

        // Check if out of bounds
        if (this.level().isOutsideBuildHeight(this.blockPosition())) {
            discard();
        }
    }

    @Override
    protected void onHitEntity(net.minecraft.world.phys.EntityHitResult result) {
        super.onHitEntity(result);

        if (this.level().isClientSide()) {
            return;
        }

        // Don't hit the shooter
        if (result.getEntity() == this.getOwner()) {
            return;
        }

        Entity hitEntity = result.getEntity();

        // Capture monkeys
        if (hitEntity instanceof MonkeyEntity monkey) {
            captureEntity(monkey);
            return;
        }

        // Capture aquatic mobs
        if (hitEntity instanceof LivingEntity livingHitEntity) {
            Identifier entityId = BuiltInRegistries.ENTITY_TYPE.getKey(hitEntity.getType());
            if (entityId != null) {
                String entityIdPath = entityId.getPath().toLowerCase();

                // Capture fish/aquatic mobs
                if (entityIdPath.contains("fish") || entityIdPath.contains("cod") ||
                        entityIdPath.contains("salmon") || entityIdPath.contains("tropical_fish") ||
                        entityIdPath.contains("pufferfish")) {
                    resetOwnerCombo();
                    captureEntity(livingHitEntity);
                    return;
                }

                // Guardian's Nightmare: Deal damage to Guardians instead of capturing
                if (entityIdPath.contains("guardian") || entityIdPath.contains("elder_guardian")) {
                    if (hasGuardiansNightmare) {
                        resetOwnerCombo();
                        damageGuardian(livingHitEntity);
                    } else {
                        resetOwnerCombo();
                        discard(); // Net hits but does nothing without ability
                    }
                    return;
                }
            }
        }

        // Animal Snatcher: Capture animals
        if (hasAnimalSnatcher && hitEntity instanceof Animal animal) {
            resetOwnerCombo();
            captureAnimal(animal);
            return;
        }

        // For non-capturable entities, just discard
        resetOwnerCombo();
        discard();
    }

    /**
     * Reset owner's combo (used when net misses or hits non-capturable targets).
     */
    private void resetOwnerCombo() {
        if (!this.level().isClientSide() && this.getOwner() instanceof ServerPlayer player) {
            com.callevan.apeescape.util.ComboHelper.resetCombo(player);
        }
    }

    /**
     * Capture an entity: drop its equipment, capture drops and fish items, then
     * remove it.
     */
    private void captureEntity(net.minecraft.world.entity.LivingEntity entity) {
        if (this.level().isClientSide()) {
            return;
        }

        ServerLevel level = (ServerLevel) this.level();
        Vec3 pos = entity.position();
        double dropHeight = entity.getBbHeight() * 0.5;

        // Drop equipment from the captured entity

        for (net.minecraft.world.entity.EquipmentSlot slot : net.minecraft.world.entity.EquipmentSlot.values()) {
            ItemStack stack = entity.getItemBySlot(slot);
            if (!stack.isEmpty()) {
                // Special handling for Black Monkeys: don't drop guns
                if (entity instanceof com.callevan.apeescape.entity.BlackMonkeyEntity
                        && slot == net.minecraft.world.entity.EquipmentSlot.MAINHAND
                        && stack.is(com.callevan.apeescape.registry.ModItems.GUN.get())) {
                    // Black Monkeys shouldn't drop their guns - just remove it
                    entity.setItemSlot(slot, ItemStack.EMPTY);
                    continue;
                }

                // Special handling for helmets: 25% chance to drop (otherwise vanish)
                if (slot == net.minecraft.world.entity.EquipmentSlot.HEAD) {
                    boolean isSpecialHelmet = stack.is(com.callevan.apeescape.registry.ModItems.BANANA_HEAD.get()) ||
                            stack.is(com.callevan.apeescape.registry.ModItems.BANANA_HORNS.get()) ||
                            stack.is(com.callevan.apeescape.registry.ModItems.CASI_HEADPHONES.get());
                    if (isSpecialHelmet && level.random.nextFloat() >= 0.25f) {
                        // 75% of the time the helmet vanishes instead of dropping
                        entity.setItemSlot(slot, ItemStack.EMPTY);
                        continue;
                    }
                }

                // Drop the equipment normally
                net.minecraft.world.entity.item.ItemEntity itemEntity = new net.minecraft.world.entity.item.ItemEntity(
                        level, pos.x, pos.y + dropHeight, pos.z, stack.copy());
                // Add some random velocity so they scatter
                itemEntity.setDeltaMovement(
                        (level.random.nextDouble() - 0.5) * 0.1,
                        0.2,
                        (level.random.nextDouble() - 0.5) * 0.1);
                level.addFreshEntity(itemEntity);

                // Clear the equipment slot
                entity.setItemSlot(slot, ItemStack.EMPTY);
            }
        }

        // Monkey-specific drops, effects and mission tracking
        if (entity instanceof com.callevan.apeescape.entity.MonkeyEntity monkey) {
            // Get capture drops
            ServerPlayer owner = getOwner() instanceof ServerPlayer
                    ? (ServerPlayer) getOwner()
                    : null;
            java.util.List<ItemStack> drops = monkey.getCaptureDrops(owner);

            // Drop all items
            for (ItemStack drop : drops) {
                if (!drop.isEmpty()) {
                    net.minecraft.world.entity.item.ItemEntity itemEntity = new net.minecraft.world.entity.item.ItemEntity(
                            level, pos.x, pos.y + dropHeight, pos.z, drop.copy());
                    // Add some random velocity so they scatter
                    itemEntity.setDeltaMovement(
                            (level.random.nextDouble() - 0.5) * 0.1,
                            0.2,
                            (level.random.nextDouble() - 0.5) * 0.1);
                    level.addFreshEntity(itemEntity);
                }
            }

            // Special capture effects
            level.playSound(null, pos.x, pos.y + dropHeight, pos.z, com.callevan.apeescape.registry.ModSounds.CAPTURE.get(),
                    net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, monkey.getSoundPitch());

            // Send capture packet to shooter
            if (getOwner() instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
                com.callevan.apeescape.network.MonkeyCapturePayload payload = new com.callevan.apeescape.network.MonkeyCapturePayload(
                        monkey.getMonkeyName(),
                        monkey.getIconColor());
                serverPlayer.connection.send(payload);

                // Track combo for this capture
                com.callevan.apeescape.util.ComboHelper.addCapture(serverPlayer);

                // Update missions
                com.callevan.apeescape.mission.MissionManager.onMonkeyCaptured(serverPlayer);
                com.callevan.apeescape.mission.MissionManager.onMonkeyCapturedTotal(serverPlayer);
                com.callevan.apeescape.mission.MissionManager.onMonkeyCapturedVariant(serverPlayer, monkey.getIconColor());

                // Missions: capture in a cave
                if (com.callevan.apeescape.mission.MissionManager.isInCave(serverPlayer)) {
                    com.callevan.apeescape.mission.MissionManager.onMonkeyCapturedInCave(serverPlayer);
                }

                // Missions: capture in the Nether
                com.callevan.apeescape.mission.MissionManager.onMonkeyCapturedInNether(serverPlayer);

                // Missions: Imposters (Creeper, Villager, or Pig Monkey)
                if (monkey instanceof com.callevan.apeescape.entity.CreeperMonkeyEntity ||
                        monkey instanceof com.callevan.apeescape.entity.VillagerMonkeyEntity ||
                        monkey instanceof com.callevan.apeescape.entity.PigMonkeyEntity) {
                    com.callevan.apeescape.mission.MissionManager.onMonkeyCapturedImposter(serverPlayer);
                }

                // Missions: Alpha captures
                if (monkey.isAlpha()) {
                    com.callevan.apeescape.mission.MissionManager.onMonkeyCapturedAlpha(serverPlayer);
                }

                // Missions: capture of a monkey that was never alerted
                if (!monkey.wasEverAlerted()) {
                    com.callevan.apeescape.mission.MissionManager.onMonkeyCapturedStealth(serverPlayer);
                }

                // Missions: biome captures
                com.callevan.apeescape.mission.MissionManager.onMonkeyCapturedInBiome(serverPlayer);

                // Missions: timer-based
                com.callevan.apeescape.mission.MissionManager.onMonkeyCapturedForTimerMissions(serverPlayer);
            }
        }

        // Drop fish items for captured aquatic mobs
        Identifier entityId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        if (entityId != null) {
            String entityIdPath = entityId.getPath().toLowerCase();

            // Drop Minecraft vanilla fish for captured fish mobs
            ItemStack fishDrop = null;
            if (entityIdPath.contains("cod")) {
                fishDrop = new ItemStack(Items.COD);
            } else if (entityIdPath.contains("salmon")) {
                fishDrop = new ItemStack(Items.SALMON);
            } else if (entityIdPath.contains("tropical_fish") || entityIdPath.contains("tropicalfish")) {
                fishDrop = new ItemStack(Items.TROPICAL_FISH);
            } else if (entityIdPath.contains("pufferfish") || entityIdPath.contains("puffer_fish")) {
                fishDrop = new ItemStack(Items.PUFFERFISH);
            }

            if (fishDrop != null) {
                // Spawn the fish item at the entity's location
                net.minecraft.world.entity.item.ItemEntity itemEntity = new net.minecraft.world.entity.item.ItemEntity(
                        level, pos.x, pos.y + dropHeight, pos.z, fishDrop);

                // Add some random velocity to make it look natural
                double velocityX = (level.random.nextDouble() - 0.5) * 0.1;
                double velocityY = 0.2;
                double velocityZ = (level.random.nextDouble() - 0.5) * 0.1;
                itemEntity.setDeltaMovement(velocityX, velocityY, velocityZ);

                level.addFreshEntity(itemEntity);
            }
        }

        // Capture particles at the entity's location
        double hitX = entity.getX();
        double hitY = entity.getY() + entity.getBbHeight() * 0.5;
        double hitZ = entity.getZ();

        level.sendParticles(
                net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
                hitX, hitY, hitZ,
                45, 0.4, 0.4, 0.4, 0.2);
        level.sendParticles(
                net.minecraft.core.particles.ParticleTypes.SMALL_GUST,
                hitX, hitY, hitZ,
                1, 0, 0, 0, 0);

        // Remove the entity
        entity.discard();
        discard();
    }

    /**
     * Capture an animal and drop its spawn egg.
     */
    private void captureAnimal(Animal animal) {
        if (this.level().isClientSide()) {
            return;
        }

        ServerLevel level = (ServerLevel) this.level();
        Vec3 pos = animal.position();
        double dropHeight = animal.getBbHeight() * 0.5;

        // Drop the animal's spawn egg
        net.minecraft.world.item.SpawnEggItem spawnEggItem = net.minecraft.world.item.SpawnEggItem
                .byId(animal.getType());
        if (spawnEggItem != null) {
            ItemStack spawnEgg = new ItemStack(spawnEggItem);
            net.minecraft.world.entity.item.ItemEntity itemEntity = new net.minecraft.world.entity.item.ItemEntity(
                    level, pos.x, pos.y + dropHeight, pos.z, spawnEgg);
            // Add some random velocity so they scatter
            itemEntity.setDeltaMovement(
                    (level.random.nextDouble() - 0.5) * 0.1,
                    0.2,
                    (level.random.nextDouble() - 0.5) * 0.1);
            level.addFreshEntity(itemEntity);
        }

        // Special capture effects
        level.playSound(null, pos.x, pos.y + dropHeight, pos.z, com.callevan.apeescape.registry.ModSounds.CAPTURE.get(),
                net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, 1.2f);

        // Capture particles at the entity's location
        level.sendParticles(
                net.minecraft.core.particles.ParticleTypes.BUBBLE,
                pos.x, pos.y + dropHeight, pos.z,
                8, 0.4, 0.4, 0.4, 0.05);
        level.sendParticles(
                net.minecraft.core.particles.ParticleTypes.SPLASH,
                pos.x, pos.y + dropHeight, pos.z,
                5, 0.3, 0.3, 0.3, 0.1);
        level.sendParticles(
                net.minecraft.core.particles.ParticleTypes.GUST,
                this.getX(), this.getY(), this.getZ(),
                1, 0, 0, 0, 0);

        // Remove the animal
        animal.discard();
        discard();
    }

    /**
     * Damage a Guardian entity (Guardian's Nightmare ability).
     */
    private void damageGuardian(net.minecraft.world.entity.LivingEntity guardian) {
        if (this.level().isClientSide()) {
            return;
        }

        ServerLevel level = (ServerLevel) this.level();
        net.minecraft.world.entity.LivingEntity shooter = (net.minecraft.world.entity.LivingEntity) this.getOwner();

        // Attribute the damage to the shooter if there is one
        net.minecraft.world.damagesource.DamageSource damageSource;
        if (shooter != null) {
            damageSource = level.damageSources().mobAttack(shooter);
        } else {
            damageSource = level.damageSources().generic();
        }

        // Deal 9 damage
        final float damage = 9.0f;

        if (guardian.hurtServer(level, damageSource, damage)) {
            // Particles on guardian
            level.sendParticles(
                    net.minecraft.core.particles.ParticleTypes.CRIT,
                    guardian.getX(), guardian.getY() + guardian.getBbHeight() * 0.5, guardian.getZ(),
                    5, 0.3, 0.3, 0.3, 0.1);
        }

        discard();
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);

        if (!this.level().isClientSide()) {
            // Reset combo (a miss: entity hits were handled by onHitEntity) and remove the net
            if (result.getType() == HitResult.Type.BLOCK) resetOwnerCombo();
            discard();
        }
    }

    // Shoot in the given direction
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 direction = new Vec3(x, y, z).normalize();

        // Add inaccuracy (inaccuracy = 0 means perfect aim)
        Vec3 finalDirection = direction;
        if (inaccuracy > 0) {
            double spreadX = this.random.nextGaussian() * 0.0075 * inaccuracy;
            double spreadY = this.random.nextGaussian() * 0.0075 * inaccuracy;
            double spreadZ = this.random.nextGaussian() * 0.0075 * inaccuracy;
            finalDirection = direction.add(spreadX, spreadY, spreadZ).normalize();
        }

        // Apply velocity along the direction vector
        Vec3 velocityVec = finalDirection.multiply(velocity, velocity, velocity);
        this.setDeltaMovement(velocityVec);
    }
}
