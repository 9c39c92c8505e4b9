// Stand-in for Minecraft 1.21.11's HumanoidRenderState: only the members this mod calls.
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState extends ArmedEntityRenderState {
}
