// Stand-in for Minecraft 1.21.11's ArmedModel: only the members this mod calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.HumanoidArm;

public interface ArmedModel<T extends EntityRenderState> {
    void translateToHand(T state, HumanoidArm arm, PoseStack poseStack);
}
