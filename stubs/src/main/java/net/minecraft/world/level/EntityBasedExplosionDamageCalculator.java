// Stand-in for Minecraft 1.21.11's EntityBasedExplosionDamageCalculator: only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

public class EntityBasedExplosionDamageCalculator extends ExplosionDamageCalculator {
    public EntityBasedExplosionDamageCalculator(Entity source) {}
}
