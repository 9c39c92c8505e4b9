/*
 * Draws a separate monkey head on the pig-monkey body once it is no longer disguised. The renderer
 * passes in the same body model it swaps in for revealed mobs, so this layer anchors to that
 * model's head part and submits the head model with a texture chosen from the stun and alert flags
 * in the render state.
 */
package com.callevan.apeescape.client.render;

import com.callevan.apeescape.client.model.MonkeyHeadModel;
import com.callevan.apeescape.client.model.PigMonkeyModel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public class PigMonkeyHeadLayer extends RenderLayer<PigMonkeyRenderState, EntityModel<PigMonkeyRenderState>> {

    private static final Identifier YELLOW_MONKEY_TEXTURE = Identifier.fromNamespaceAndPath("apeescape", "textures/entity/monkey-yellow.png");
    private static final Identifier YELLOW_MONKEY_ALERT_TEXTURE = Identifier.fromNamespaceAndPath("apeescape", "textures/entity/monkey-yellow-alert.png");
    private static final Identifier YELLOW_MONKEY_STUNNED_TEXTURE = Identifier.fromNamespaceAndPath("apeescape", "textures/entity/monkey-yellow-stunned.png");

    private final PigMonkeyModel pigMonkeyModel;
    private final MonkeyHeadModel monkeyHeadModel;

    public PigMonkeyHeadLayer(RenderLayerParent<PigMonkeyRenderState, EntityModel<PigMonkeyRenderState>> parent, PigMonkeyModel parentPigModel, MonkeyHeadModel headModel) {
        super(parent);
        this.pigMonkeyModel = parentPigModel;
        this.monkeyHeadModel = headModel;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int packedLight, PigMonkeyRenderState renderState, float yRot, float xRot) {
        // While disguised the mob must look like a plain pig, so no head is drawn at all.
        if (renderState.isDisguised) {
            return;
        }

        poseStack.pushPose();
        // This offset is applied before the head part's own transform, so it is measured in the
        // body's space rather than the turned head's.
        poseStack.translate(0.0, 0.05, -0.15); 
        this.pigMonkeyModel.getHead().translateAndRotate(poseStack);
        // The half turn about the vertical axis comes after the head part's transform, so it turns
        // with the head as the head rotates.
        poseStack.mulPose(Axis.YP.rotationDegrees(180));

        // Stun takes priority over alert: a mob that is both stunned and alerted gets the stunned
        // texture.
        Identifier headTexture = renderState.isStunned ? YELLOW_MONKEY_STUNNED_TEXTURE :
                renderState.isAlertedOrEscaping ? YELLOW_MONKEY_ALERT_TEXTURE :
                        YELLOW_MONKEY_TEXTURE;
                        
        RenderType renderType = this.monkeyHeadModel.renderType(headTexture);
        int overlayCoords = renderState.overlayCoords;
        submitNodeCollector.submitModelPart(this.monkeyHeadModel.getHead(), poseStack, renderType,
                packedLight, overlayCoords, null);
        poseStack.popPose();
    }
}
