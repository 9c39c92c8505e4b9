// Stand-in for Minecraft 1.21.11's TntRenderState: only the members this mod calls.
package net.minecraft.client.renderer.entity.state;

public class TntRenderState extends EntityRenderState {
    public float fuseRemainingInTicks;
}
