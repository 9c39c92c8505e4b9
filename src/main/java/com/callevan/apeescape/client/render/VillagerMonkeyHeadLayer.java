package com.callevan.apeescape.client.render;

import com.callevan.apeescape.client.model.VillagerMonkeyModel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/**
 * Renders the monkey head as a layer on top of the villager model when the entity is not disguised.
 */
public class VillagerMonkeyHeadLayer extends RenderLayer<VillagerMonkeyRenderState, EntityModel<VillagerMonkeyRenderState>> {
    private static final Identifier YELLOW_MONKEY_TEXTURE = Identifier.fromNamespaceAndPath(
            "apeescape",
            "textures/entity/monkey-yellow.png"
    );
    private static final Identifier YELLOW_MONKEY_ALERT_TEXTURE = Identifier.fromNamespaceAndPath(
            "apeescape",
            "textures/entity/monkey-yellow-alert.png"
    );
    private static final Identifier YELLOW_MONKEY_STUNNED_TEXTURE = Identifier.fromNamespaceAndPath(
            "apeescape",
            "textures/entity/monkey-yellow-stunned.png"
    );
    private final VillagerMonkeyModel monkeyModel;

    public VillagerMonkeyHeadLayer(RenderLayerParent<VillagerMonkeyRenderState, EntityModel<VillagerMonkeyRenderState>> parent,
                                   VillagerMonkeyModel monkeyModel) {
        super(parent);
        this.monkeyModel = monkeyModel;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight, VillagerMonkeyRenderState state, float yRot, float xRot) {
        if (state.isDisguised) {
            return; // Only render when not disguised
        }

        poseStack.pushPose();

        // Align monkey head to the villager skeleton's head position.
        poseStack.translate(0.0, 0.025, 0.0);

        // Rotate 180 degrees around Y axis
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));

        // Select monkey texture based on state (stunned > alerted > normal).
        Identifier monkeyHeadTexture;
        if (state.isStunned) {
            monkeyHeadTexture = YELLOW_MONKEY_STUNNED_TEXTURE;
        } else if (state.isAlertedOrEscaping) {
            monkeyHeadTexture = YELLOW_MONKEY_ALERT_TEXTURE;
        } else {
            monkeyHeadTexture = YELLOW_MONKEY_TEXTURE;
        }

        // Render the monkey model's head only, using normal lighting
        RenderType renderType = this.monkeyModel.renderType(monkeyHeadTexture);
        int overlay = state.overlayCoords;

        collector.submitModelPart(this.monkeyModel.getHead(), poseStack, renderType, packedLight, overlay, null);

        poseStack.popPose();
    }
}
