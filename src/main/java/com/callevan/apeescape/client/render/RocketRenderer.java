/*
 * Renderer that aims the rocket model along its flight path. extractRenderState copies the
 * velocity, stored yaw and pitch, and light into RocketRenderState. submit derives yaw and pitch
 * from that velocity whenever the rocket is moving and falls back to the stored angles when it is
 * nearly still. It then rotates the model's -Y nose onto that direction, halves the model's size
 * and centres it on the rotation point.
 */
package com.callevan.apeescape.client.render;

import com.callevan.apeescape.client.model.RocketModel;
import com.callevan.apeescape.entity.RocketEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Draws a rocket with its nose (the model's -Y end) along its flight direction. */
public final class RocketRenderer extends EntityRenderer<RocketEntity, RocketRenderState> {

    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("apeescape", "textures/entity/rocket.png");
    private final RocketModel<RocketRenderState> model;

    public RocketRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.model = new RocketModel<>(ctx.bakeLayer(RocketModel.LAYER_LOCATION));
    }

    @Override
    public RocketRenderState createRenderState() {
        return new RocketRenderState();
    }

    @Override
    public void extractRenderState(RocketEntity entity, RocketRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        Vec3 motion = entity.getDeltaMovement();
        state.motionX = (float) motion.x;
        state.motionY = (float) motion.y;
        state.motionZ = (float) motion.z;
        state.yRot = entity.getYRot();
        state.xRot = entity.getXRot();
        state.lightCoords = getPackedLightCoords(entity, partialTick);
        // NO_OVERLAY draws the rocket without any hurt or flash tint.
        state.overlayCoords = OverlayTexture.NO_OVERLAY;
    }

    @Override
    public void submit(RocketRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        // The base submit runs first, and everything after it is bracketed by its own push and
        // pop.
        super.submit(state, poseStack, collector, cameraState);
        poseStack.pushPose();

        float yaw = state.yRot;
        float pitch = state.xRot;
        float horizontal = (float) Math.sqrt(state.motionX * state.motionX + state.motionZ * state.motionZ);
        // Squared speed above 1e-6 means a speed above 0.001 blocks per tick; below that, atan2 of
        // near-zero components gives a meaningless direction, so the entity's own angles are kept.
        if (horizontal * horizontal + state.motionY * state.motionY > 1.0E-6f) {
            // For example, motion (1, 0, 0) gives yaw atan2(1, 0) = 90 and pitch atan2(0, 1) = 0,
            // while straight up (0, 1, 0) gives a horizontal speed of 0 and pitch 90.
            yaw = (float) (Mth.atan2(state.motionX, state.motionZ) * (180f / Math.PI));
            pitch = (float) (Mth.atan2(state.motionY, horizontal) * (180f / Math.PI));
        }
        poseStack.translate(0.0f, 0.25f, 0.0f);
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
        // At pitch 0, the -90 degree turn about X sends the model's -Y nose to +Z, and the yaw
        // then swings it around. Yaw 90 points it along +X, matching the first example above;
        // pitch 90 gives -180, which points the nose straight up.
        poseStack.mulPose(Axis.XP.rotationDegrees(-90.0f - pitch));
        // This scale also shrinks the centring translate that follows, since that translate is
        // applied in the scaled space.
        poseStack.scale(0.5f, 0.5f, 0.5f);
        // Centre the model (it spans y 7..23) on the rotation point
        poseStack.translate(0.0f, -0.94f, 0.0f);

        model.setupAnim(state);
        collector.submitModel(model, state, poseStack, model.renderType(TEXTURE), state.lightCoords, state.overlayCoords,
                -1, null, 0, (ModelFeatureRenderer.CrumblingOverlay) null);
        poseStack.popPose();
    }
}
