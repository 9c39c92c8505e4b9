// Stand-in for Minecraft 1.21.11's Abilities: only the members this mod calls.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable, flying, mayfly, instabuild;
    private float walkingSpeed = 0.1F;

    public void setWalkingSpeed(float speed) { walkingSpeed = speed; }
}
