// Stand-in for Minecraft 1.21.11's ItemOwner: only the members this mod calls.
package net.minecraft.world.entity;

public interface ItemOwner {
    default LivingEntity asLivingEntity() { return null; }
}
