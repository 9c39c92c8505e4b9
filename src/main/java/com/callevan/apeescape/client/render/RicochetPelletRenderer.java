/*
 * Draws the ricochet pellet as a bullet model shrunk to 15% and turned to face its direction of
 * travel. extractRenderState copies motion, rotations and packed light into a BulletRenderState,
 * and submit reads only that state to orient the model and queue it with the ricochet texture.
 */
package com.callevan.apeescape.client.render;

import com.callevan.apeescape.client.model.BulletModel;
import com.callevan.apeescape.entity.RicochetPelletEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side renderer for ricochet pellets
 * Scaled down bullet model
 */
public final class RicochetPelletRenderer extends EntityRenderer<RicochetPelletEntity, BulletRenderState> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("apeescape", "textures/entity/ricochet.png");
    private final BulletModel<BulletRenderState> model;

    public RicochetPelletRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.model = new BulletModel<>(ctx.bakeLayer(BulletModel.LAYER_LOCATION));
    }

    @Override
    public BulletRenderState createRenderState() {
        return new BulletRenderState();
    }

    @Override
    public void extractRenderState(RicochetPelletEntity entity, BulletRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);

        // Store entity motion and rotation for rendering
        Vec3 motion = entity.getDeltaMovement();
        // Motion is copied as floats because submit never sees the entity and must derive the
        // facing from these values alone.
        state.motionX = (float) motion.x;
        state.motionY = (float) motion.y;
        state.motionZ = (float) motion.z;

        // Store rotations
        state.yRot = entity.getYRot();
        state.xRot = entity.getXRot();

        // Store light coordinates
        state.lightCoords = this.getPackedLightCoords(entity, partialTick);
        state.overlayCoords = OverlayTexture.NO_OVERLAY;
    }

    @Override
    public void submit(BulletRenderState state, PoseStack poseStack,
                      SubmitNodeCollector collector, CameraRenderState cameraState) {
        // The base submit runs before pushPose, so the rotation and scale below apply only to the
        // pellet model.
        super.submit(state, poseStack, collector, cameraState);

        poseStack.pushPose();

        // Calculate velocity direction for rotation
        final float EPSILON = 1e-6F;
        // Comparing squared speed avoids a square root; the 1e-6 threshold matches a speed of
        // 0.001 per tick.
        float velocitySq = state.motionX * state.motionX + state.motionY * state.motionY + state.motionZ * state.motionZ;

        // Worked example: motion (1, 0, 0) gives yaw atan2(1, 0) = 90 degrees, so yaw minus 90
        // turns nothing, and pitch atan2(0, 1) = 0; motion (0, 0, 1) gives yaw 0 and a -90 degree
        // turn about Y.
        if (velocitySq > EPSILON) {
            // Calculate yaw from velocity (projectile faces the direction it's moving)
            float yaw = (float) (Mth.atan2(state.motionX, state.motionZ) * (180F / Math.PI));
            // Calculate pitch from velocity (vertical angle)
            float pitch = (float) (Mth.atan2(state.motionY, Math.sqrt(state.motionX * state.motionX + state.motionZ * state.motionZ)) * (180F / Math.PI));

            // Rotate model to face direction of travel
            poseStack.mulPose(Axis.YP.rotationDegrees(yaw - 90.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
        } else {
            // Fallback to entity rotation if velocity is very small
            poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - state.yRot));
            // A pellet at rest keeps the entity's stored rotation instead, with yaw applied as 180
            // minus yRot.
            poseStack.mulPose(Axis.XP.rotationDegrees(state.xRot));
        }

        // Scale down the model to make it smaller
        poseStack.scale(0.15F, 0.15F, 0.15F);

        this.model.setupAnim(state);
        RenderType renderType = this.model.renderType(TEXTURE);
        int light = state.lightCoords;
        int overlay = state.overlayCoords;
        int tintedColor = -1; // White
        int outlineColor = 0;

        // Light and overlay come from the extracted state, and the model is queued with the pose
        // as it stands after the rotation and scale.
        collector.submitModel(this.model, state, poseStack, renderType, light, overlay, tintedColor,
                null, outlineColor, (ModelFeatureRenderer.CrumblingOverlay) null);

        // Popping restores the shared stack so the pellet's rotation and scale do not carry into
        // whatever is rendered next.
        poseStack.popPose();
    }
}
