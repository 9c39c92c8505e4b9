package com.callevan.apeescape.entity;

import com.callevan.apeescape.registry.ModItems;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

public class BananarangEntity extends Projectile {

    private static final EntityDataAccessor<Boolean> IS_HELD = SynchedEntityData.defineId(BananarangEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> IS_RETURNING = SynchedEntityData.defineId(BananarangEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Byte> HAND_USED = SynchedEntityData.defineId(BananarangEntity.class, EntityDataSerializers.BYTE);
    // Synced right-click flag, updated from the server each tick.
    private static final EntityDataAccessor<Boolean> PLAYER_HOLDING_RIGHT_CLICK = SynchedEntityData.defineId(BananarangEntity.class, EntityDataSerializers.BOOLEAN);
    // Owner UUID stored in synced data so it is also readable on the client.
    private static final EntityDataAccessor<String> DATA_OWNER_UUID = SynchedEntityData.defineId(BananarangEntity.class, EntityDataSerializers.STRING);

    /**
     * These counters live only in memory. addAdditionalSaveData stores only sourceStack.
     */
    private int ticksInAir = 0;
    private int ticksReturning = 0;
    private int ticksHeld = 0;
    private static final int HOLD_DELAY_TICKS = 10; // 0.5 seconds of holding before particles and lure start
    private static final int MAX_HOLD_TICKS = 15 * 60; // auto-return after 45 seconds of hold
    private static final int MAX_LIFETIME = 200; // 10 seconds - max time the Bananarang can exist per throw
    private static final int FLY_OUT_PHASE_TICKS = 20; // 1 second - initial flyout phase before returning allowed
    private static final int MIN_RETURN_DELAY_TICKS = 5; // 0.25 seconds - minimum time in the air before returning
    private static final int MAX_DISTANCE = 20; // Beyond this distance from the player at MAX_LIFETIME, the Bananarang is discarded (blocks)
    private static final int RETURN_TIMEOUT_TICKS = 40; // 2 seconds - if Bananarang takes this long to return to player, discard and drop as item
    private static final double FALLBACK_VICINITY_DISTANCE = 20.0; // If returning bananarang is this close to player on timeout, insert into inventory; otherwise drop as item
    public static final String BOOST_FALL_IMMUNITY_END_KEY = "BananarangBoostFallImmunityEnd";
    private static final int BOOST_FALL_IMMUNITY_TICKS = 40; // 2 seconds of fall damage immunity after Bananarang boost

    private net.minecraft.world.phys.Vec3 holdPosition = null; // Position to hold in place
    private float spinRotation = 0; // Spin rotation in degrees (0-360)
    // UUID-based cooldown (in ticks) so the same entity is not hit again right away.
    private final java.util.Map<java.util.UUID, Integer> entityHitCooldowns = new java.util.HashMap<>();

    // Per-hold stun tracking for missions
    private int stunCountThisHold = 0;
    /**
     * Monkeys stunned during the current hold. This set is cleared together with stunCountThisHold
     * whenever a hold ends.
     */
    private final java.util.Set<java.util.UUID> stunnedMonkeysThisHold = new java.util.HashSet<>();

    // Lure enchant level — 0 = none, 1 = Lv1, 2 = Lv2, 3 = Lv3
    private int lureEnchantLevel = 0;

    // Copy of the thrown item stack (with enchantments, damage, custom name, etc.)
    // returned to the player. EMPTY falls back to a fresh Bananarang.
    private ItemStack sourceStack = ItemStack.EMPTY;

    public BananarangEntity(EntityType<? extends BananarangEntity> type, Level world) {
        // Gravity is off, so all motion comes from setDeltaMovement and the manual setPos calls in
        // tick.
        super(type, world);
        // Ensure gravity is disabled
        this.setNoGravity(true);
        // Initialize bounding box
        updateBoundingBox();
    }

    public BananarangEntity(EntityType<? extends BananarangEntity> type, Level world, LivingEntity thrower) {
        this(type, world);
        this.setOwner(thrower);
        this.entityData.set(DATA_OWNER_UUID, thrower.getUUID().toString());
        // Ensure bounding box is updated after owner is set
        updateBoundingBox();
    }

    @Override
    public void setOwner(@Nullable Entity owner) {
        super.setOwner(owner);
        // Sync the owner UUID to the entity data tracker.
        this.entityData.set(DATA_OWNER_UUID, owner != null ? owner.getUUID().toString() : "");
    }

    /** Returns the owner's UUID if the entity data tracker has been set, otherwise null. */
    @Nullable
    public java.util.UUID getOwnerUUID() {
        String s = this.entityData.get(DATA_OWNER_UUID);
        if (s == null || s.isEmpty()) return null;
        // A malformed string yields null instead of throwing, the same as no owner.
        try { return java.util.UUID.fromString(s); } catch (IllegalArgumentException e) { return null; }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(IS_HELD, false);
        builder.define(IS_RETURNING, false);
        builder.define(HAND_USED, (byte) 0); // 0 = main hand, 1 = offhand
        builder.define(PLAYER_HOLDING_RIGHT_CLICK, false);
        builder.define(DATA_OWNER_UUID, "");
    }

    // Custom bounding box for Bananarang
    // Reasonable size for projectile collision
    private static final double BOUNDING_BOX_WIDTH = 1.5; // Normal size for collision
    private static final double BOUNDING_BOX_HEIGHT = 0.5; // Normal size for collision

    /**
     * These dimensions (1.5 by 0.3) differ from the box built in updateBoundingBox. setPos and
     * tick replace the box with the custom one.
     */
    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // Entity dimensions are thinner than the collision box
        return EntityDimensions.scalable((float) BOUNDING_BOX_WIDTH, 0.3F);
    }
    
    /**
     * The box is 1.5 by 0.5 by 1.5, centered on the position and shifted down 0.2. At y = 64 it
     * spans y 63.55 to 64.05, and x - 0.75 to x + 0.75.
     */
    private void updateBoundingBox() {
        // Use consistent bounding box (reasonable size)
        double width = BOUNDING_BOX_WIDTH;
        double height = BOUNDING_BOX_HEIGHT;
        
        // Lower the hitbox by moving it down 0.2 blocks
        double yOffset = -0.2;
        double baseYOffset = 0.0;
        
        net.minecraft.world.phys.Vec3 pos = this.position();
        // Center the box on the entity's position
        this.setBoundingBox(AABB.ofSize(
            pos,
            width,
            height,
            width
        ).move(baseYOffset, yOffset, 0));
    }
    
    @Override
    public void setPos(double x, double y, double z) {
        // Every position change, including the manual moves in tick, ends with the custom box.
        super.setPos(x, y, z);
        // Update bounding box whenever position changes
        updateBoundingBox();
    }

    public void setPlayerHoldingRightClick(boolean holding) {
        this.entityData.set(PLAYER_HOLDING_RIGHT_CLICK, holding);
    }

    public boolean isPlayerHoldingRightClick() {
        return this.entityData.get(PLAYER_HOLDING_RIGHT_CLICK);
    }

    public void setLureEnchantLevel(int level) {
        this.lureEnchantLevel = level;
    }

    public void setSourceStack(ItemStack stack) {
        // Only a single-item copy is kept, so the count of the thrower's stack does not matter.
        this.sourceStack = stack.copyWithCount(1);
    }

    private ItemStack getReturnStack() {
        // Each call makes a fresh copy, so the stack handed to the player is separate from
        // sourceStack.
        return sourceStack.isEmpty() ? new ItemStack(ModItems.BANANARANG.get()) : sourceStack.copyWithCount(1);
    }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // An empty stack is not written. On load the missing key becomes EMPTY, and the return
        // falls back to a fresh Bananarang.
        if (!sourceStack.isEmpty()) {
            output.store("SourceStack", ItemStack.CODEC, sourceStack);
        }
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.sourceStack = input.read("SourceStack", ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }

    public void setHandUsed(InteractionHand hand) {
        this.entityData.set(HAND_USED, (byte) (hand == InteractionHand.OFF_HAND ? 1 : 0));
    }

    public InteractionHand getHandUsed() {
        // Any byte other than 1 reads as the main hand.
        byte handOrdinal = this.entityData.get(HAND_USED);
        if (handOrdinal == 1) return InteractionHand.OFF_HAND;
        return InteractionHand.MAIN_HAND;
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Skip entities still on cooldown from a previous hit
        if (this.entityHitCooldowns.containsKey(entity.getUUID())) return false;
        // Default filtering (owner, not-self, etc.)
        return super.canHitEntity(entity) && !entity.equals(this.getOwner());
    }

    public boolean isHeld() {
        return this.entityData.get(IS_HELD);
    }

    public void setHeld(boolean held) {
        this.entityData.set(IS_HELD, held);
    }

    public boolean isReturning() {
        return this.entityData.get(IS_RETURNING);
    }

    public void setReturning(boolean returning) {
        this.entityData.set(IS_RETURNING, returning);
    }

    public float getSpinRotation() {
        return spinRotation;
    }

    @Override
    public void tick() {
        // Update bounding box every tick to ensure it's always correct
        updateBoundingBox();
        
        // Always update spin rotation (even on client for smooth rendering)
        if (this.level().isClientSide()) {
            // Update spin rotation for smooth client-side rendering - spin FAST!
            spinRotation += 20f; // Very fast spinning (20 degrees per tick = 400 degrees per second)
            // Wrapping keeps the angle in [0, 360). At 20 degrees per tick, one turn takes 18
            // ticks.
            if (spinRotation >= 360f) {
                spinRotation -= 360f;
            }
            
            // Update position on client for smooth rendering
            net.minecraft.world.phys.Vec3 velocity = this.getDeltaMovement();
            // The client only moves it by the synced velocity and spins it. All hits and state
            // changes happen on the server.
            if (velocity.lengthSqr() > 0) {
                net.minecraft.world.phys.Vec3 newPos = this.position().add(velocity);
                this.setPos(newPos.x, newPos.y, newPos.z);
            }
            return;
        }

        ServerLevel serverLevel = (ServerLevel) this.level();
        @Nullable LivingEntity owner = (LivingEntity) this.getOwner();

        // Decrement cooldowns and remove expired entries
        if (!this.entityHitCooldowns.isEmpty()) {
            // Entries are decremented at the start of each tick and removed at zero. A cooldown of
            // 20 set during tick N is removed at the start of tick N+20, so the entity can be hit
            // again in that tick.
            this.entityHitCooldowns.replaceAll((id, ticks) -> ticks - 1);
            this.entityHitCooldowns.entrySet().removeIf(e -> e.getValue() <= 0);
        }

        // The item is neither given back nor dropped in this case.
        if (owner == null || !owner.isAlive()) {
            // If owner is dead or doesn't exist, just discard
            this.discard();
            return;
        }

        // Check distance to owner
        net.minecraft.world.phys.Vec3 currentPos = this.position();
        // Owner's body center (used for distance and return direction)
        net.minecraft.world.phys.Vec3 ownerBodyCenter = owner.position().add(0, owner.getEyeHeight() * 0.5, 0);
        double distanceToOwner = currentPos.distanceTo(ownerBodyCenter);

        // Update right-click flag from the owner's live state, but only when
        // the player actually has an item in their hands.
        if (owner instanceof Player ownerPlayer) {
            // With both hands empty the flag keeps its last value, and that value still decides
            // hold behavior.
            boolean hasItemInHand = !ownerPlayer.getMainHandItem().isEmpty()
                    || !ownerPlayer.getOffhandItem().isEmpty();
            if (hasItemInHand) {
                this.setPlayerHoldingRightClick(ownerPlayer.isUsingItem());
            }
        }

        // From here this flag decides holding. A returning Bananarang is never frozen again,
        // because the hold branch needs isReturning to be false.
        boolean playerHoldingRightClick = this.isPlayerHoldingRightClick();

        // While held past the hold delay, emit crimson spore particles.
        if (playerHoldingRightClick && ticksHeld >= HOLD_DELAY_TICKS) {
            serverLevel.sendParticles(ParticleTypes.CRIMSON_SPORE,
                    this.getX(), this.getY(), this.getZ(), 2, 0.2, 0.2, 0.2, 0.05);
        }

        // ── Boost detection ───────────────────────────────────────────────────────
        // Each tick while right-click is held, check if the Bananarang's bounding box
        // overlaps the airborne shooter's bounding box. If so, boost them upward and
        // in their look direction.
        if (owner instanceof Player boostPlayer && playerHoldingRightClick) {
            net.minecraft.world.phys.AABB bananarangBox = this.getBoundingBox();
            net.minecraft.world.phys.AABB playerBox = boostPlayer.getBoundingBox();
            
            // This runs on every tick the boxes overlap, so the boost stacks: three overlapping
            // ticks add 0.6 upward on top of the player's own motion. Each boost moves the
            // fall-immunity end to the current game time plus 40.
            if (bananarangBox.intersects(playerBox) && !boostPlayer.onGround()) {
                // Apply boost: upward and horizontally along the player's look direction.
                // Boost amount is constant regardless of block distance.
                double boostUp = 0.2;
                // This scales the raw look vector, so looking steeply up or down shrinks the
                // horizontal push. Looking level gives 0.15 per tick.
                double boostAir = 0.15;
                net.minecraft.world.phys.Vec3 currentVel = boostPlayer.getDeltaMovement();
                // Get the player's look direction for the horizontal component
                net.minecraft.world.phys.Vec3 lookDirection = boostPlayer.getLookAngle();
                // Apply boost along the horizontal component of the look direction
                net.minecraft.world.phys.Vec3 boost = new net.minecraft.world.phys.Vec3(
                    lookDirection.x * boostAir,
                    boostUp,
                    lookDirection.z * boostAir
                );
                boostPlayer.setDeltaMovement(currentVel.add(boost));
                // hurtMarked makes the server send the changed velocity to the client. Without it
                // the boost would not reach the player's side.
                boostPlayer.hurtMarked = true;
                // Set fall damage immunity period - track game time when protection should end.
                boostPlayer.getPersistentData().putLong(BOOST_FALL_IMMUNITY_END_KEY,
                        serverLevel.getGameTime() + BOOST_FALL_IMMUNITY_TICKS);
            }
        }
        // ──────────────────────────────────────────────────────────────────────────

        // Auto-return when the Bananarang touches the player (after the flyout phase).
        // Long holds are handled by the MAX_HOLD_TICKS timer below.
        if (owner instanceof Player playerOwner
                && !playerHoldingRightClick && !this.isHeld()
                && this.ticksInAir > FLY_OUT_PHASE_TICKS
                && this.ticksInAir >= MIN_RETURN_DELAY_TICKS) {
            // Check if the bananarang's hitbox touches the player
            net.minecraft.world.phys.AABB bananarangBox = this.getBoundingBox();
            net.minecraft.world.phys.AABB playerBox = playerOwner.getBoundingBox();
            // Reached only after the fly-out phase and while right-click is released. ticksInAir
            // above 20 already satisfies the 5-tick minimum.
            if (bananarangBox.intersects(playerBox)) {
                this.setReturning(true);
            }
        }

        // Only hold if player is actually holding right-click AND it's not returning
        if (playerHoldingRightClick && !this.isReturning()) {
            // Always increment ticksHeld while holding
            this.setHeld(true);
            this.ticksHeld++;
            
            // Store hold position on first tick of hold
            if (holdPosition == null) {
                // Captured once per hold and cleared on release or forced return, so the
                // Bananarang stays pinned where the hold began.
                holdPosition = this.position();
            }
            
            // Force position to stay fixed
            this.setPos(holdPosition.x, holdPosition.y, holdPosition.z);
            // Stop all movement
            this.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            // Update spin rotation for rendering
            this.setYRot(spinRotation);
            
            // Check for collisions while held so we can stun monkeys/insects instead of only "deflecting" them.
            net.minecraft.world.phys.AABB bananarangBox = this.getBoundingBox().inflate(0.35, 0.0, 0.35);
            for (Entity e : this.level().getEntities(this, bananarangBox, this::canHitEntity)) {
                if (e != this.getOwner() && e instanceof LivingEntity) {
                    net.minecraft.world.phys.EntityHitResult entityHit = new net.minecraft.world.phys.EntityHitResult(e);
                    this.onHitEntity(entityHit);
                    break;
                }
            }

            // After 0.5 seconds, emit critical particles from the Bananarang every tick.
            if (ticksHeld >= HOLD_DELAY_TICKS) {
                serverLevel.sendParticles(ParticleTypes.CRIT,
                        this.getX(), this.getY(), this.getZ(), 2, 0.2, 0.2, 0.2, 0.05);

                // Attract nearby monkeys toward the Bananarang; range grows with the Lure level
                // None = 16 blocks, Lv.1 = 32 blocks, Lv.2 and above = 64 blocks
                double attractRange = (lureEnchantLevel >= 2) ? 64.0 : (lureEnchantLevel == 1) ? 32.0 : 16.0;
                // inflate adds the range on every side, so the search area is a box, not a sphere.
                // With no Lure it is 33.5 blocks across horizontally, and its corners reach
                // farther than the range.
                net.minecraft.world.phys.AABB attractBox = this.getBoundingBox().inflate(attractRange, attractRange, attractRange);
                for (Entity e : this.level().getEntitiesOfClass(MonkeyEntity.class, attractBox)) {
                    if (e instanceof MonkeyEntity monkey) {
                        // Lure does not work on PipotronEntity
                        if (monkey instanceof PipotronEntity) continue;
                        if (!monkey.isAlive() || monkey.isStunned()) continue;
                        // Move monkey toward the Bananarang
                        double dx = this.getX() - monkey.getX();
                        double dz = this.getZ() - monkey.getZ();
                        double dist = Math.sqrt(dx * dx + dz * dz);
                        double targetX = this.getX();
                        double targetZ = this.getZ();
                        // The 0.5 threshold keeps the division away from near-zero distances.
                        // Closer monkeys target the Bananarang's own position.
                        if (dist > 0.5) {
                            // Aim half a block past the Bananarang along the monkey's approach direction
                            targetX = this.getX() + (dx / dist) * 0.5;
                            targetZ = this.getZ() + (dz / dist) * 0.5;
                        }
                        // The target keeps the monkey's own Y, so only its horizontal position is
                        // steered.
                        monkey.getNavigation().moveTo(targetX, monkey.getY(), targetZ, 1.0);
                    }
                }
            }

            // Auto-return after MAX_HOLD_TICKS to prevent it sitting forever while player is holding.
            if (ticksHeld >= MAX_HOLD_TICKS) {
                // Forced return after 900 held ticks. ticksHeld is not reset here. The next tick
                // takes the not-held branch because isReturning is now true, and that branch
                // resets it. isHeld is already false there, so the hold-end callback does not fire
                // twice.
                this.setHeld(false);
                this.holdPosition = null;
                stunCountThisHold = 0;
                stunnedMonkeysThisHold.clear();
                if (owner instanceof net.minecraft.server.level.ServerPlayer sp) {
                    com.callevan.apeescape.mission.MissionManager.onBananarangHoldEnd(sp);
                }
                this.setReturning(true);
                this.ticksReturning = 0;
                // Apply a velocity toward the owner so it transitions smoothly from stationary to returning.
                net.minecraft.world.phys.Vec3 toOwner = ownerBodyCenter.subtract(currentPos);
                double dist = toOwner.length();
                if (dist > 0.001) {
                    net.minecraft.world.phys.Vec3 norm = toOwner.normalize();
                    // Same curve as the return speed but without the 0.5 minimum. At 4 blocks this
                    // gives 0.6, and at 10 or more it gives 1.5.
                    double speed = Math.min(dist * 0.15, 1.5);
                    this.setDeltaMovement(norm.multiply(speed, speed, speed));
                }
                this.ticksInAir++;
                return;
            }
            
            // Held ticks count toward ticksInAir, so a hold longer than FLY_OUT_PHASE_TICKS ends
            // the fly-out phase before release, and a hold past MAX_LIFETIME (200) meets the
            // lifetime check on the first tick after release.
            this.ticksInAir++;
            return; // Don't process any movement while held
        } else {
            // Reset held ticks counter when not actively held
            this.ticksHeld = 0;
            
            // Clear held state if player released
            if (this.isHeld()) {
                this.setHeld(false);
                this.holdPosition = null;
                stunCountThisHold = 0;
                stunnedMonkeysThisHold.clear();
                if (owner instanceof net.minecraft.server.level.ServerPlayer sp) {
                    com.callevan.apeescape.mission.MissionManager.onBananarangHoldEnd(sp);
                }
                
                // Immediately start returning when released
                if (!this.isReturning() && this.ticksInAir >= MIN_RETURN_DELAY_TICKS) {
                    this.setReturning(true);
                    this.ticksReturning = 0;
                    // Apply a velocity toward the owner so it transitions smoothly from stationary to returning.
                    net.minecraft.world.phys.Vec3 toOwner = ownerBodyCenter.subtract(currentPos);
                    double dist = toOwner.length();
                    if (dist > 0.001) {
                        net.minecraft.world.phys.Vec3 norm = toOwner.normalize();
                        double speed = Math.min(dist * 0.15, 1.5);
                        this.setDeltaMovement(norm.multiply(speed, speed, speed));
                    }
                }
            }
        }

        // Update spin rotation (20 degrees per tick)
        spinRotation += 20f;
        if (spinRotation >= 360f) {
            spinRotation -= 360f;
        }

        // Fly-out phase
        if (this.ticksInAir <= FLY_OUT_PHASE_TICKS && !this.isReturning()) {
            // Phase 0: Fly in the direction the player was facing when released
            // This lets them fly toward crosshair targets on release. Fly freely
            // until hitting a monkey or a timeout.

            net.minecraft.world.phys.Vec3 velocity = this.getDeltaMovement();

            // If no velocity set yet (first tick after release), set it based on owner's facing
            if (velocity.lengthSqr() < 0.001) {
                // Zero velocity means it has not been launched yet or was just released early from
                // a hold. It is aimed along the owner's current look direction.
                net.minecraft.world.phys.Vec3 lookAngle = owner.getLookAngle();
                double speed = 1.5; // Player throw speed
                this.setDeltaMovement(
                    lookAngle.x * speed,
                    lookAngle.y * speed,
                    lookAngle.z * speed
                );
                velocity = this.getDeltaMovement();
            }

            if (velocity.lengthSqr() > 0) {
                net.minecraft.world.phys.HitResult hitResult = net.minecraft.world.entity.projectile.ProjectileUtil.getHitResultOnMoveVector(
                    this,
                    this::canHitEntity
                );

                // On any hit the tick ends here. The entity does not move and ticksInAir is not
                // incremented.
                if (hitResult.getType() != net.minecraft.world.phys.HitResult.Type.MISS) {
                    if (hitResult instanceof net.minecraft.world.phys.EntityHitResult entityHit) {
                        this.onHitEntity(entityHit);
                    } else {
                        this.onHit(hitResult);
                    }
                    return;
                }

                // The swept box catches entities that the ray test misses, because the collision
                // box is 1.5 wide. Only the first entity found other than the owner is hit this
                // tick.
                net.minecraft.world.phys.AABB movementBox = this.getBoundingBox().expandTowards(velocity);
                for (Entity e : this.level().getEntities(this, movementBox, this::canHitEntity)) {
                    if (e != this.getOwner()) {
                        net.minecraft.world.phys.EntityHitResult entityHit = new net.minecraft.world.phys.EntityHitResult(e);
                        this.onHitEntity(entityHit);
                        return;
                    }
                }

                // Continue moving forward
                net.minecraft.world.phys.Vec3 newPos = currentPos.add(velocity);
                this.setPos(newPos.x, newPos.y, newPos.z);
            }

            this.ticksInAir++;
        } else {
            // Phase 1: Return to player (time exceeded or explicitly returning)
            if (!this.isReturning() && this.ticksInAir > FLY_OUT_PHASE_TICKS && this.ticksInAir >= MIN_RETURN_DELAY_TICKS) {
                // Past FLY_OUT_PHASE_TICKS the return starts on its own. ticksInAir above 20
                // always meets the 5-tick minimum.
                this.setReturning(true);
                this.ticksReturning = 0;
            }

            if (this.isReturning()) {
                this.ticksReturning++;

                net.minecraft.world.phys.Vec3 toOwner = ownerBodyCenter.subtract(currentPos);
                double distanceToOwnerNow = toOwner.length();

                // Handle timeout: if too long, discard and optionally insert into inventory if close enough
                if (this.ticksReturning > RETURN_TIMEOUT_TICKS) {
                    // The check runs after the increment, so this fires on the 41st returning
                    // tick. Within 20 blocks of the body center the item goes to the player.
                    // Otherwise it drops where the Bananarang is. A non-player owner gets nothing,
                    // and the entity is only removed.
                    if (owner instanceof Player targetPlayer) {
                        ItemStack bananarangStack = this.getReturnStack();
                        // If close enough (within fallback vicinity distance), try to insert into player's inventory
                        if (distanceToOwnerNow <= FALLBACK_VICINITY_DISTANCE) {
                            giveBananarangToPlayer(serverLevel, targetPlayer, bananarangStack, currentPos);
                        } else {
                            // Too far away: drop as item entity
                            net.minecraft.world.entity.item.ItemEntity itemEntity = new net.minecraft.world.entity.item.ItemEntity(
                                serverLevel,
                                currentPos.x,
                                currentPos.y,
                                currentPos.z,
                                bananarangStack
                            );
                            serverLevel.addFreshEntity(itemEntity);
                        }
                    }
                    this.discard();
                    return;
                }

                // Stop returning and discard once it's basically back to the player.
                if (distanceToOwnerNow < 1.5) {
                    // Caught within 1.5 blocks of the owner's body center.
                    if (owner instanceof Player targetPlayer) {
                        giveBananarangToPlayer(serverLevel, targetPlayer, this.getReturnStack(), currentPos);
                    }
                    this.discard();
                    return;
                }

                // Calculate to-player each tick. Keep a minimum speed so it never stalls
                // mid-air, and let it slow down as it gets closer.
                net.minecraft.world.phys.Vec3 direction = toOwner.normalize();

                // Speed is 0.15 of the distance, clamped to [0.5, 1.5]. At 2 blocks, 0.3 is raised
                // to 0.5. At 5 blocks it is 0.75. From 10 blocks on it is 1.5.
                double baseSpeed = Math.min(distanceToOwnerNow * 0.15, 1.5);
                double minSpeed = 0.5;
                double finalSpeed = Math.max(baseSpeed, minSpeed);

                net.minecraft.world.phys.Vec3 targetVel = direction.multiply(finalSpeed, finalSpeed, finalSpeed);
                // Smooth out turns so the return motion feels faithful without snapping directly onto the player.
                net.minecraft.world.phys.Vec3 velocity = this.getDeltaMovement().lerp(targetVel, 0.3);
                this.setDeltaMovement(velocity);

                if (velocity.lengthSqr() > 0) {
                    net.minecraft.world.phys.HitResult hitResult = net.minecraft.world.entity.projectile.ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
                    if (hitResult.getType() != net.minecraft.world.phys.HitResult.Type.MISS) {
                        if (hitResult instanceof net.minecraft.world.phys.EntityHitResult entityHit) {
                            this.onHitEntity(entityHit);
                        } else {
                            this.onHit(hitResult);
                        }
                        return;
                    }
                    net.minecraft.world.phys.AABB movementBox = this.getBoundingBox().expandTowards(velocity);
                    for (Entity e : this.level().getEntities(this, movementBox, this::canHitEntity)) {
                        if (e != this.getOwner()) {
                            net.minecraft.world.phys.EntityHitResult entityHit = new net.minecraft.world.phys.EntityHitResult(e);
                            this.onHitEntity(entityHit);
                            return;
                        }
                    }
                }

                net.minecraft.world.phys.Vec3 newPos = currentPos.add(velocity);
                this.setPos(newPos.x, newPos.y, newPos.z);
                // Update spin rotation for rendering
                this.setYRot(spinRotation);
            } else {
                // Still in air, just spin - update spin rotation for rendering
                this.setYRot(spinRotation);
            }

            // Spawn trail particles
            serverLevel.sendParticles(ParticleTypes.CRIT,
                this.getX(), this.getY(), this.getZ(),
                1, 0.0, 0.0, 0.0, 0.0);

            this.ticksInAir++;
            
            // Failsafe: If the Bananarang exists for too long during this throw (10 seconds), it
            // returns to the player when close enough, otherwise it is discarded.
            if (this.ticksInAir > MAX_LIFETIME) {
                // distanceToOwner was measured before this tick's move. Past MAX_LIFETIME this
                // runs every tick. Within 20 blocks it keeps returning without resetting
                // ticksReturning. Beyond that the entity is removed without giving the item back.
                if (distanceToOwner < MAX_DISTANCE) {
                    // Within MAX_DISTANCE: force return.
                    this.setReturning(true);
                } else {
                    // Too far away: discard.
                    this.discard();
                }
            }
            
            // Discard if out of world
            if (this.level().isOutsideBuildHeight(this.blockPosition())) {
                this.discard();
            }
        }
    }

    /**
     * Gives the Bananarang back to the hand it was thrown from; falls back to the
     * OTHER hand then main inventory, and finally drops an ItemEntity at dropPos
     * if everything is full.
     */
    private void giveBananarangToPlayer(ServerLevel serverLevel, Player player, ItemStack bananarangStack, net.minecraft.world.phys.Vec3 dropPos) {
        // The order is the throwing hand, then the other hand, then the inventory, then a drop at
        // dropPos. A hand receives it only when empty, so nothing held is replaced.
        InteractionHand hand = this.getHandUsed();
        InteractionHand otherHand = (hand == InteractionHand.MAIN_HAND) ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;

        if (player.getItemInHand(hand).isEmpty()) {
            player.setItemInHand(hand, bananarangStack);
        } else if (player.getItemInHand(otherHand).isEmpty()) {
            player.setItemInHand(otherHand, bananarangStack);
        } else if (!player.getInventory().add(bananarangStack)) {
            // Reached only when both hands are occupied and the inventory refused the stack.
            net.minecraft.world.entity.item.ItemEntity itemEntity = new net.minecraft.world.entity.item.ItemEntity(
                serverLevel,
                dropPos.x,
                dropPos.y,
                dropPos.z,
                bananarangStack
            );
            serverLevel.addFreshEntity(itemEntity);
        }
    }

    @Override
    protected void onHitEntity(net.minecraft.world.phys.EntityHitResult result) {
        super.onHitEntity(result);
        if (this.level().isClientSide()) {
            return;
        }
        
        // Ignore the player who threw it
        if (result.getEntity() == this.getOwner()) {
            return;
        }

        // If the Bananarang hits a placed Weak TNT, destroy it.
        if (result.getEntity() instanceof com.callevan.apeescape.entity.WeakTntEntity weakTnt) {
            // Weak TNT returns before damage, the return trigger and the cooldown. Hitting it
            // neither turns the Bananarang around nor adds a cooldown entry.
            weakTnt.destroyWithParticles();
            return;
        }
        
        ServerLevel serverLevel = (ServerLevel) this.level();
        LivingEntity owner = (LivingEntity) this.getOwner();
        
        // Deal damage to any living entity it hits (monkeys, players, etc.)
        if (result.getEntity() instanceof LivingEntity targetLivingEntity) {
            net.minecraft.world.damagesource.DamageSource damageSource;
            
            if (owner != null) {
                // Use mobAttack if owner is known for proper attribution
                damageSource = serverLevel.damageSources().mobAttack(owner);
            } else {
                // Fallback to generic damage source if owner is null
                damageSource = serverLevel.damageSources().generic();
            }

            // Non-angry red monkeys become angry; hits on angry red monkeys are
            // counted by recordStunHit() and stun the monkey when it returns true.
            if (targetLivingEntity instanceof RedMonkeyEntity redMonkey && !redMonkey.isStunned()) {
                // Invincible red monkeys ignore bananarang — no damage, no stun
                if (redMonkey.isInvincible()) {
                    // An invincible red monkey gets a 20-tick cooldown and nothing else, and the
                    // Bananarang does not start returning.
                    this.entityHitCooldowns.put(redMonkey.getUUID(), 20);
                    return;
                }
                // The first hit on a calm red monkey only angers it. Stunning needs later hits,
                // which recordStunHit() counts.
                if (!redMonkey.isAngry()) {
                    redMonkey.setAngry(true);
                    serverLevel.playSound(null, redMonkey.getX(), redMonkey.getY(), redMonkey.getZ(),
                        com.callevan.apeescape.registry.ModSounds.STUN.get(),
                        net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, 1.0f);
                } else if (redMonkey.recordStunHit()) {
                    // 60 ticks is three seconds of stun.
                    redMonkey.setStunnedTimer(60);
                    redMonkey.setStunned(true);
                    redMonkey.setAngry(false);
                    // Set.add returns false for a monkey already stunned in this hold, so each
                    // monkey counts once per hold. The pre-increment reports 1 for the first one.
                    if (this.isHeld() && owner instanceof net.minecraft.server.level.ServerPlayer sp
                            && stunnedMonkeysThisHold.add(redMonkey.getUUID())) {
                        com.callevan.apeescape.mission.MissionManager.onBananarangHoldStun(sp, ++stunCountThisHold);
                    }
                }
            } else if (targetLivingEntity instanceof MonkeyEntity monkey) {
                // Stunned monkeys are skipped, so recordStunHit() is not called on them.
                if (!monkey.isStunned() && monkey.recordStunHit()) {
                    monkey.setStunnedTimer(60);
                    monkey.setStunned(true);
                    if (this.isHeld() && owner instanceof net.minecraft.server.level.ServerPlayer sp
                            && stunnedMonkeysThisHold.add(monkey.getUUID())) {
                        com.callevan.apeescape.mission.MissionManager.onBananarangHoldStun(sp, ++stunCountThisHold);
                    }
                }
            }

            // When a player throws it, they can hurt any LivingEntity (insects, mobs)
            // except players and monkeys.
            if (owner instanceof Player) {
                // A player's throw deals 2.0 damage (one heart) to anything but players and
                // monkeys. Monkeys are only stunned.
                if (!(targetLivingEntity instanceof Player) && !(targetLivingEntity instanceof com.callevan.apeescape.entity.MonkeyEntity)) {
                    targetLivingEntity.hurtServer(serverLevel, damageSource, 2.0f);
                }
            } else {
                // Owner is not a player (e.g., a mob), damage everything
                targetLivingEntity.hurtServer(serverLevel, damageSource, 2.0f);
            }
        }

        // Check if player is still holding right-click before returning.
        // Use both the synced flag AND the server-side player state.
        boolean playerHoldingRightClick = this.isPlayerHoldingRightClick();
        if (owner instanceof Player player) {
            // The server-side isUsingItem can only turn the flag on, never off.
            boolean backupCheck = player.isUsingItem();
            if (!playerHoldingRightClick && backupCheck) {
                playerHoldingRightClick = true;
            }
        }

        // If the player is still holding right-click and it is currently held, don't change state to returning.
        // Otherwise start returning.
        if (!(playerHoldingRightClick && this.isHeld())) {
            // Only start returning once it has been in the air for the minimum delay
            if (this.ticksInAir >= MIN_RETURN_DELAY_TICKS) {
                // A hit within the first 5 ticks in the air does not start the return. A
                // Bananarang that is held under active right-click stays held.
                this.setReturning(true);
            }
        }

        // Add to UUID-based cooldown so we never re-hit the same entity for ~1 second,
        // even if it briefly leaves the AABB broadphase.
        if (result.getEntity() != null) {
            // Every hit that reaches this point blocks that entity for 20 ticks, one second.
            this.entityHitCooldowns.put(result.getEntity().getUUID(), 20);
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        // Any block hit starts the return without the MIN_RETURN_DELAY_TICKS check, so a throw
        // straight into a wall comes back at once.
        super.onHitBlock(result);
        
        // We should not execute any logic (including stopping and returning) on the client.
        // The server is the single authority for all physics and state changes.
        if (this.level().isClientSide()) {
            return;
        }
        
        // Return to the owner on any block hit
        this.setReturning(true);
    }
}
