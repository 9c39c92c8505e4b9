// Stand-in for Minecraft 1.21.11's Fluids: only the members this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;

public class Fluids {
    public static final Fluid EMPTY = new Fluid(0), WATER = new Fluid(100), LAVA = new Fluid(100);

    static { FluidTags.WATER.add(WATER); FluidTags.LAVA.add(LAVA); } // vanilla's fluid tags
}
