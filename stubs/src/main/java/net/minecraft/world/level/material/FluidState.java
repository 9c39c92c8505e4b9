// Stand-in for Minecraft 1.21.11's FluidState: only the members this mod calls (source fluids only).
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;

public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) { this.fluid = fluid; }

    public Fluid getType() { return fluid; }
    public boolean is(Fluid f) { return fluid == f; }
    public boolean is(TagKey<Fluid> tag) { return tag.contains(fluid); }
    public boolean isEmpty() { return fluid == Fluids.EMPTY; }
    public float getExplosionResistance(BlockGetter level, BlockPos pos, Explosion explosion) { return fluid.getExplosionResistance(); }
}
