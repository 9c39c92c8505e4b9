/*
 * Draws the net projectile. extractRenderState copies the entity's velocity, rotation, age and
 * light into a NetRenderState. submit then points the model along the velocity, or along the
 * stored rotation when the net is nearly still. It grows the model with its age and submits it
 * with a single fixed texture.
 */
package com.callevan.apeescape.client.render;

import com.callevan.apeescape.client.model.NetModel;
import com.callevan.apeescape.entity.NetProjectile;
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

public final class NetRenderer extends EntityRenderer<NetProjectile, NetRenderState> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("apeescape", "textures/entity/net_projectile.png");

    private final NetModel<NetRenderState> model;

    public NetRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.model = new NetModel<>(ctx.bakeLayer(NetModel.LAYER_LOCATION));
    }

    @Override
    public NetRenderState createRenderState() {
        return new NetRenderState();
    }

    @Override
    public void extractRenderState(NetProjectile entity, NetRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        
        Vec3 motion = entity.getDeltaMovement();
        state.motionX = (float) motion.x;
        state.motionY = (float) motion.y;
        state.motionZ = (float) motion.z;
        state.yRot = entity.getYRot();
        state.xRot = entity.getXRot();
        state.age = entity.getClientAge() + partialTick;
        state.lightCoords = getPackedLightCoords(entity, partialTick);
        state.overlayCoords = OverlayTexture.NO_OVERLAY;
    }

    @Override
    public void submit(NetRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        super.submit(state, poseStack, collector, cameraState);
        // Pushing here and popping at the end keep the net's rotation and scale from affecting
        // anything drawn after it.
        poseStack.pushPose();
        
        float motionSqr = state.motionX * state.motionX + state.motionY * state.motionY + state.motionZ * state.motionZ;
        // Comparing the squared speed against 1.0E-6 means the velocity is used only when the
        // speed exceeds 0.001 per tick.
        if (motionSqr > 1.0E-6F) {
            // The yaw comes from the horizontal direction of travel. For motion purely along +X,
            // atan2(1, 0) is 90 degrees, which gives a rotation of 270 after the 180 is added.
            float yaw = (float) (Mth.atan2(state.motionX, state.motionZ) * (180.0F / Math.PI));
            // The pitch compares vertical speed with horizontal speed, so equal values of 1 give
            // 45 degrees.
            float pitch = (float) (Mth.atan2(state.motionY, Math.sqrt(state.motionX * state.motionX + state.motionZ * state.motionZ)) * (180.0F / Math.PI));
            poseStack.mulPose(Axis.YP.rotationDegrees(yaw + 180));
            poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
        } else {
            // When the net is nearly still, it falls back to the entity's own yaw and pitch.
            poseStack.mulPose(Axis.YP.rotationDegrees(270.0F - state.yRot + 180));
            poseStack.mulPose(Axis.XP.rotationDegrees(state.xRot));
        }
        
        // Grow over 10 ticks from 25% to 125%
        float scaleT = Math.min(state.age / 10f, 1.0f);
        // At age 5 the factor is 0.5, giving a scale of 0.75. From age 10 onward the scale stays
        // at 1.25.
        float scale = 0.25f + 1.0F * scaleT;
        
        poseStack.scale(scale, scale, scale);
        // setupAnim receives the same state that is passed to submitModel.
        this.model.setupAnim(state);
        RenderType renderType = this.model.renderType(TEXTURE);
        collector.submitModel(this.model, state, poseStack, renderType, state.lightCoords, state.overlayCoords, -1, null, 0, (ModelFeatureRenderer.CrumblingOverlay) null
        );
        poseStack.popPose();
    }

    public Identifier getTextureLocation(NetProjectile entity) {
        // This returns the same texture that submit draws with.
        return TEXTURE;
    }
}
