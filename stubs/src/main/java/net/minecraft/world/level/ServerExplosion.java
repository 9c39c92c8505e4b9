// Stand-in for Minecraft 1.21.11's ServerExplosion: what Level.explode was asked (no blocks broken, nobody hurt).
package net.minecraft.world.level;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record ServerExplosion(Level level, Entity source, DamageSource damageSource, ExplosionDamageCalculator damageCalculator,
                              Vec3 center, float radius, boolean fire, Level.ExplosionInteraction interaction) implements Explosion {
    @Override public Entity getDirectSourceEntity() { return source; }
}
