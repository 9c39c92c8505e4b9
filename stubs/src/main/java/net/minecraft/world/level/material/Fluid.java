// Stand-in for Minecraft 1.21.11's Fluid: only the members this mod calls.
package net.minecraft.world.level.material;

public class Fluid {
    private final float explosionResistance;
    private final FluidState defaultState = new FluidState(this);

    public Fluid(float explosionResistance) { this.explosionResistance = explosionResistance; }

    public FluidState defaultFluidState() { return defaultState; }
    protected float getExplosionResistance() { return explosionResistance; }
}
