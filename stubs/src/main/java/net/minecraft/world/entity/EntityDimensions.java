// Stand-in for Minecraft 1.21.11's EntityDimensions: only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

/**
 * Unlike Minecraft's record, this one has no attachment points.
 */
public record EntityDimensions(float width, float height, float eyeHeight, boolean fixed) {
    public static EntityDimensions scalable(float width, float height) { return new EntityDimensions(width, height, height * 0.85F, false); }
    public static EntityDimensions fixed(float width, float height) { return new EntityDimensions(width, height, height * 0.85F, true); }

    public AABB makeBoundingBox(double x, double y, double z) {
        double w = width / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + height, z + w);
    }
}
