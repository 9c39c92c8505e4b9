// Stand-in for Minecraft 1.21.11's DefaultRandomPos: random positions by plain geometry (no walkability checks).
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        return pick(mob, horizontal, vertical, mob.getRandom().nextDouble() * 2 * Math.PI, Math.PI);
    }

    /** A random spot within the ranges, within 90 degrees of the direction away from the position. */
    public static Vec3 getPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 avoid) {
        Vec3 away = mob.position().subtract(avoid);
        return pick(mob, horizontal, vertical, Math.atan2(away.z, away.x), Math.PI / 2);
    }

    private static Vec3 pick(PathfinderMob mob, int horizontal, int vertical, double angle, double spread) {
        RandomSource random = mob.getRandom();
        double a = angle + (random.nextDouble() * 2 - 1) * spread;
        double dist = Math.sqrt(random.nextDouble()) * horizontal;
        BlockPos pos = mob.blockPosition().offset((int) Math.round(Math.cos(a) * dist), random.nextInt(2 * vertical + 1) - vertical, (int) Math.round(Math.sin(a) * dist));
        return new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
    }
}
