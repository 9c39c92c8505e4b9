// Stand-in for Minecraft 1.21.11's HeadedModel: only the members this mod calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.ModelPart;

public interface HeadedModel {
    ModelPart getHead();

    default void translateToHead(PoseStack poseStack) { getHead().translateAndRotate(poseStack); }
}
