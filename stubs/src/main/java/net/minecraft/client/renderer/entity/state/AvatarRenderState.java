// Stand-in for Minecraft 1.21.11's AvatarRenderState: the player/mannequin render state.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends HumanoidRenderState {
    public int id;
}
