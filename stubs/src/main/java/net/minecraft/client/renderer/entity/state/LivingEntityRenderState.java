// Stand-in for Minecraft 1.21.11's LivingEntityRenderState: only the members this mod calls.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot, yRot, xRot;
    public float walkAnimationPos, walkAnimationSpeed;
    public boolean hasRedOverlay;
}
