// Stand-in for Minecraft 1.21.11's AbstractArrow: only the members this mod calls.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    private double baseDamage = 2.0;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    protected abstract ItemStack getDefaultPickupItem();
    public void setBaseDamage(double baseDamage) { this.baseDamage = baseDamage; }

    /** Flies along its motion: a hit on the way (as ProjectileUtil answers it) is handled, otherwise it moves. */
    @Override
    public void tick() {
        super.tick();
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS) onHit(hit);
        else setPos(position().add(getDeltaMovement()));
    }

    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }
}
