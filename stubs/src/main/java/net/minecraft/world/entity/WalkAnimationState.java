// Stand-in for Minecraft 1.21.11's WalkAnimationState: only the members this mod calls (no animation runs).
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld, speed, position;

    public float speed(float partialTick) { return speedOld + (speed - speedOld) * partialTick; }
    public float position(float partialTick) { return position - speed * (1.0F - partialTick); }
}
