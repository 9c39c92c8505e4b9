// Stand-in for Minecraft 1.21.11's PrimedTnt: only the members this mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
    private int fuse = 80;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) { super(type, level); }

    public void setFuse(int fuse) { this.fuse = fuse; }
    public int getFuse() { return fuse; }
    @Override public boolean isPickable() { return !isRemoved(); }

    /** Burns the fuse down; at zero it is removed and explodes. */
    @Override
    public void tick() {
        super.tick();
        if (--fuse <= 0) {
            discard();
            if (!level().isClientSide()) explode();
        }
    }

    /** The plain TNT explosion (power 4). */
    protected void explode() {
        level().explode(this, damageSources().explosion(this, this), null, getX(), getY(0.0625), getZ(), 4.0F, false, Level.ExplosionInteraction.TNT);
    }
}
