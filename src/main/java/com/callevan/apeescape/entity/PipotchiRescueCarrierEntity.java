package com.callevan.apeescape.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Non-physics vehicle that carries a player during a Pipotchi rescue.
 *
 * The player rides this entity.  Every tick the carrier moves along an arc
 * from start → target over {@code totalTicks} server ticks.  When it arrives
 * it moves to the target, drops the player off with short fire resistance and
 * slow falling, and then discards itself.
 */
public class PipotchiRescueCarrierEntity extends Entity {

    @Nullable private UUID          passengerId;
    @Nullable private PipotchiEntity pipotchi;
    private Vec3  start    = Vec3.ZERO;
    private Vec3  target   = Vec3.ZERO;
    private int   t        = 0;
    private int   totalTicks = 20;
    /** Peak arc height above the linear path.  Reduced when there is not enough
     *  headroom above the player. */
    private double arcHeight = 1.75;

    public PipotchiRescueCarrierEntity(EntityType<? extends PipotchiRescueCarrierEntity> type,
                                       Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.noPhysics    = true;
        this.setInvulnerable(true);
    }

    // -------------------------------------------------------------------------
    // Entity data — none needed
    // -------------------------------------------------------------------------

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void readAdditionalSaveData(ValueInput input) {}
    @Override protected void addAdditionalSaveData(ValueOutput output) {}

    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;   // cannot be harmed during flight
    }

    @Override public boolean isPushable() { return false; }
    @Override public boolean canCollideWith(Entity other) { return false; }

    // -------------------------------------------------------------------------
    // Init
    // -------------------------------------------------------------------------

    /**
     * Set up the arc flight of {@code player} to {@code target}.
     *
     * @param player     player to carry
     * @param target     world position to deliver to
     * @param totalTicks flight duration in server ticks (≥ 10)
     * @param pipotchi   owning Pipotchi — switched to mode 1 on arrival if it is guiding to a biome
     */
    public void init(ServerPlayer player, Vec3 target, int totalTicks,
                     @Nullable PipotchiEntity pipotchi) {
        this.passengerId = player.getUUID();
        this.pipotchi    = pipotchi;
        this.start       = player.position();
        this.target      = target;
        this.totalTicks  = Math.max(10, totalTicks);
        this.t           = 0;

        // Adapt arc height to ceiling clearance.
        // Cast a ray from the player's eye 2.5 blocks upward.
        // If the ceiling is within 1.5 blocks above the eye, use a shallow
        // arc of 0.4 instead of 1.75.
        this.setPos(start.x, start.y, start.z);
        Vec3 eyePos = start.add(0.0, player.getEyeHeight(), 0.0);
        Vec3 above  = eyePos.add(0.0, 2.5, 0.0);
        HitResult hit = player.level().clip(new ClipContext(
                eyePos, above,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                player));
        double headroom = hit.getLocation().y - eyePos.y;
        this.arcHeight  = headroom < 1.5 ? 0.4 : 1.75;
    }

    // -------------------------------------------------------------------------
    // Tick — move along arc, force-carry rider
    // -------------------------------------------------------------------------

    @Nullable
    private ServerPlayer getPassengerPlayer() {
        if (passengerId == null) return null;
        if (this.level() instanceof ServerLevel sl) {
            Player p = sl.getPlayerByUUID(passengerId);
            return p instanceof ServerPlayer sp ? sp : null;
        }
        return null;
    }

    @Override
    public void tick() {
        super.tick();

        if (level().isClientSide()) return;

        ServerPlayer player = getPassengerPlayer();
        if (player == null) { discard(); return; }

        // Keep the player mounted until arrival
        if (player.getVehicle() != this) {
            player.startRiding(this, true, false);
        }

        t++;
        float progress = (float) t / totalTicks;

        if (progress >= 1.0f) {
            // Move the carrier to the target and drop the player off there
            teleportTo(target.x, target.y, target.z);
            player.stopRiding();
            player.fallDistance = 0.0;
            player.clearFire();
            player.addEffect(new MobEffectInstance(net.minecraft.world.effect.MobEffects.FIRE_RESISTANCE, 120, 0, true, true));
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 40, 0, true, true));
            if (pipotchi != null && pipotchi.isGuidingBiome()) {
                pipotchi.setMode((byte) 1);
            }
            discard();
            return;
        }

        // Smoothstep ease + sine arc
        float e = progress * progress * (3f - 2f * progress);
        Vec3 base = start.lerp(target, e);
        double arc = Math.sin(Math.PI * e) * this.arcHeight;
        Vec3 pos = new Vec3(base.x, base.y + arc, base.z);
        this.setPos(pos.x, pos.y, pos.z);
        this.setDeltaMovement(Vec3.ZERO);
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0;

        // Face direction of travel
        Vec3 d = target.subtract(pos);
        if (d.lengthSqr() > 0.001) {
            float yaw = (float)(Math.atan2(d.z, d.x) * 180.0 / Math.PI) - 90f;
            this.setYRot(Mth.wrapDegrees(yaw));
        }
    }

}
