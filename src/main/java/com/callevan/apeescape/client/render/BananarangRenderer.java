/*
 * Draws the bananarang projectile. extractRenderState copies the entity's velocity, spin angle,
 * pitch and light into a BulletRenderState. submit then yaws the model by the spin angle, and only
 * while it moves, pitches it to follow the velocity. Finally it scales the model and hands it to
 * the collector with the bananarang texture. Push and pop keep these pose changes from leaking
 * into later entities.
 */
package com.callevan.apeescape.client.render;

import com.callevan.apeescape.client.model.BananarangModel;
import com.callevan.apeescape.entity.BananarangEntity;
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

public final class BananarangRenderer extends EntityRenderer<BananarangEntity, BulletRenderState> {

    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("apeescape", "textures/entity/bananarang.png");
    private final BananarangModel<BulletRenderState> model;

    public BananarangRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.model = new BananarangModel<>(ctx.bakeLayer(BananarangModel.LAYER_LOCATION));
    }

    @Override
    public BulletRenderState createRenderState() { return new BulletRenderState(); }

    @Override
    public void extractRenderState(BananarangEntity entity, BulletRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        Vec3 motion = entity.getDeltaMovement();
        state.motionX = (float) motion.x;
        state.motionY = (float) motion.y;
        state.motionZ = (float) motion.z;
        state.yRot    = entity.getSpinRotation();
        state.xRot    = entity.getXRot();
        state.lightCoords = getPackedLightCoords(entity, partialTick);
        state.overlayCoords = OverlayTexture.NO_OVERLAY;
    }

    @Override
    public void submit(
            BulletRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            CameraRenderState cameraState
    ) {
        // Runs before pushPose, so whatever the base adds uses the untouched pose.
        super.submit(state, poseStack, collector, cameraState);

        poseStack.pushPose();

        float motionSqr = state.motionX * state.motionX + state.motionY * state.motionY + state.motionZ * state.motionZ;
        // A squared speed under 0.001 (speed below about 0.0316 per tick) counts as held, and the
        // model then only spins without pitching.
        boolean isHeld = motionSqr < 0.001f;

        poseStack.mulPose(Axis.YP.rotationDegrees(state.yRot));

        if (!isHeld) {
            if (motionSqr > 1.0E-6f) {
                // Pitch is atan2(vertical speed, horizontal speed) in degrees. Example: motion
                // (0.3, 0.4, 0) gives a horizontal speed of 0.3 and atan2(0.4, 0.3) ≈ 53.13°.
                float pitch = (float)(Mth.atan2(state.motionY, Math.sqrt(state.motionX * state.motionX + state.motionZ * state.motionZ)) * (180f / Math.PI));
                poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
            } else {
                poseStack.mulPose(Axis.XP.rotationDegrees(state.xRot));
            }
        }

        // Pushed after the rotations, so the stretch acts on the model's own axes before they are
        // turned.
        poseStack.scale(3.0f, 2.5f, 3.0f);

        model.setupAnim(state);

        RenderType renderType = model.renderType(TEXTURE);
        int light = state.lightCoords;
        int overlay = state.overlayCoords;
        // A colour of -1 sets every ARGB bit, so the texture is drawn untinted.
        int tintedColor = -1;
        int outlineColor = 0;

        collector.submitModel(
            model,
            state,
            poseStack,
            renderType,
            light,
            overlay,
                tintedColor,
                null,
                outlineColor,
                (ModelFeatureRenderer.CrumblingOverlay) null
        );

        // Must pair with the pushPose above, or the rotation and scale would carry into later
        // draws.
        poseStack.popPose();
    }

    public Identifier getTextureLocation(BananarangEntity entity) { return TEXTURE; }
}
