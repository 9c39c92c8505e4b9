/*
 * Renderer for balloon entities. extractRenderState copies the animation time, light and alive
 * flag into BalloonRenderState, and submit works only from that copy. A live balloon is drawn
 * bobbing up and down on a sine wave at three times model size. Once the entity is no longer
 * alive, the base renderer's submit still runs, but the model itself is skipped.
 */
package com.callevan.apeescape.client.render;

import com.callevan.apeescape.client.model.BalloonModel;
import com.callevan.apeescape.entity.BalloonEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/** Draws balloons (plain and barrel-carrying) bobbing gently; nothing once popped. */
public final class BalloonRenderer extends EntityRenderer<BalloonEntity, BalloonRenderState> {

    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("apeescape", "textures/entity/balloon.png");
    /**
     * A uniform scale applied to the baked model.
     */
    private static final float SCALE = 3.0f;
    private final BalloonModel model;

    public BalloonRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.model = new BalloonModel(ctx.bakeLayer(BalloonModel.LAYER_LOCATION));
    }

    @Override
    public BalloonRenderState createRenderState() {
        return new BalloonRenderState();
    }

    @Override
    public void extractRenderState(BalloonEntity entity, BalloonRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Adding partialTick to tickCount gives a time that advances smoothly between ticks, so
        // the bob does not step once per tick.
        state.animationTime = entity.tickCount + partialTick;
        state.lightCoords = getPackedLightCoords(entity, partialTick);
        state.alive = entity.isAlive();
    }

    @Override
    public void submit(BalloonRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        // The base submit runs before the alive check, so only the balloon model is skipped for a
        // popped balloon.
        super.submit(state, poseStack, collector, cameraState);
        if (!state.alive) {
            return;
        }
        poseStack.pushPose();
        // The period is 2π / 0.1, about 63 ticks, with an amplitude of 0.1 block. The translate
        // comes before the scale, so the amplitude is not tripled to 0.3.
        poseStack.translate(0.0f, Mth.sin(state.animationTime * 0.1f) * 0.1f, 0.0f);
        poseStack.scale(SCALE, SCALE, SCALE);
        model.setupAnim(state);
        // A colour of -1 has every bit set, which means no tint, and no crumbling overlay is
        // drawn.
        collector.submitModel(model, state, poseStack, model.renderType(TEXTURE), state.lightCoords, state.overlayCoords,
                -1, null, 0, (ModelFeatureRenderer.CrumblingOverlay) null);
        poseStack.popPose();
    }
}
