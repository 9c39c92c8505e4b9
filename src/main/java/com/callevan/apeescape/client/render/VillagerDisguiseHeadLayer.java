/*
 * Adds a render layer that, only when the state is flagged as disguised, draws the head and body
 * parts of a separate disguise model over the parent entity. Both parts use the vanilla villager
 * texture and are lifted slightly inside their own pushed pose.
 */
package com.callevan.apeescape.client.render;

import com.callevan.apeescape.client.model.VillagerDisguiseModel;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public class VillagerDisguiseHeadLayer extends RenderLayer<VillagerMonkeyRenderState, EntityModel<VillagerMonkeyRenderState>> {
    private static final Identifier VILLAGER_HEAD_TEXTURE = Identifier.withDefaultNamespace("textures/entity/villager/villager.png");
    private final VillagerDisguiseModel disguiseModel;

    public VillagerDisguiseHeadLayer(RenderLayerParent<VillagerMonkeyRenderState, EntityModel<VillagerMonkeyRenderState>> parent, VillagerDisguiseModel disguiseModel) {
        super(parent);
        this.disguiseModel = disguiseModel;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight, VillagerMonkeyRenderState state, float yRot, float xRot) {
        // Returning before pushPose keeps the push and pop balanced when nothing is drawn.
        if (!state.isDisguised) {
            return; // Only render when disguised
        }

        poseStack.pushPose();
        // The upward shift of 0.075 along Y is applied inside the pushed pose, so later layers are
        // not moved.
        poseStack.translate(0.0, 0.075, 0.0);

        // Render the disguise model's head and body
        RenderType renderType = this.disguiseModel.renderType(VILLAGER_HEAD_TEXTURE);
        // Light comes from the packedLight argument, while the overlay is taken from the render
        // state.
        int overlay = state.overlayCoords;

        // Head and body share one render type and one pose, so they move together.
        collector.submitModelPart(this.disguiseModel.getHead(), poseStack, renderType, packedLight, overlay, null);

        collector.submitModelPart(this.disguiseModel.getBody(), poseStack, renderType, packedLight, overlay, null);

        poseStack.popPose();
    }
}
