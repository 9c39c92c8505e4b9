// Stand-in for Minecraft 1.21.11's Projectile: only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public Entity getOwner() { return owner; }
    public void setOwner(Entity owner) { this.owner = owner; }

    /** Sets the motion along the direction (with gaussian spread) at the velocity, and faces it. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        // Gaussian spread here; Minecraft uses a triangular spread of the same scale.
        Vec3 dir = new Vec3(x, y, z).normalize().add(random.nextGaussian() * 0.0172275 * inaccuracy,
            random.nextGaussian() * 0.0172275 * inaccuracy, random.nextGaussian() * 0.0172275 * inaccuracy).scale(velocity);
        setDeltaMovement(dir);
        setYRot((float) Math.toDegrees(Math.atan2(dir.x, dir.z)));
        setXRot((float) Math.toDegrees(Math.atan2(dir.y, dir.horizontalDistance())));
        yRotO = getYRot();
        xRotO = getXRot();
    }

    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        double x = -Math.sin(Math.toRadians(yRot)) * Math.cos(Math.toRadians(xRot));
        double y = -Math.sin(Math.toRadians(xRot + roll));
        double z = Math.cos(Math.toRadians(yRot)) * Math.cos(Math.toRadians(xRot));
        shoot(x, y, z, velocity, inaccuracy);
        Vec3 m = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(m.x, shooter.onGround() ? 0.0 : m.y, m.z));
    }

    /**
     * Lacks Minecraft's check that skips entities riding the owner's vehicle before the projectile
     * has left the owner.
     */
    protected boolean canHitEntity(Entity target) { return target.isAlive() && target.isPickable() && !target.isSpectator(); }

    protected void onHit(HitResult result) {
        if (result instanceof EntityHitResult entityHit) onHitEntity(entityHit);
        else if (result instanceof BlockHitResult blockHit && result.getType() == HitResult.Type.BLOCK) onHitBlock(blockHit);
    }
    protected void onHitEntity(EntityHitResult result) {}
    protected void onHitBlock(BlockHitResult result) {}
}
