/*
 * Renders the weak TNT with vanilla TNT visuals at 60% size. extractRenderState only keeps the
 * entity and partial tick. submit then scales the pose, builds a fresh vanilla TNT state from that
 * entity, and passes it to an internal TntRenderer, so everything vanilla submits is shrunk.
 */
package com.callevan.apeescape.client.render;

import com.callevan.apeescape.entity.WeakTntEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.TntRenderer;
import net.minecraft.client.renderer.entity.state.TntRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;

/**
 * WeakTnt uses the same visuals as vanilla TNT but scaled down to 60%.
 */
public class WeakTntRenderer extends EntityRenderer<WeakTntEntity, WeakTntRenderState> {
    private final TntRenderer tntRenderer;

    // Render scale relative to vanilla TNT.
    private static final float SCALE = 0.6F;

    public WeakTntRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A private TntRenderer built from the same context does the actual drawing.
        this.tntRenderer = new TntRenderer(context);
    }

    @Override
    public WeakTntRenderState createRenderState() {
        return new WeakTntRenderState();
    }

    @Override
    public void extractRenderState(WeakTntEntity entity, WeakTntRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // The entity itself is kept because the vanilla extract step needs the entity, not copied
        // fields.
        state.entity = entity;
        state.partialTick = partialTick;
    }

    @Override
    public void submit(WeakTntRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        poseStack.pushPose();
        // The scale is applied before delegating, so the vanilla TNT shrinks about the pose
        // origin.
        poseStack.scale(SCALE, SCALE, SCALE);

        // The entity field starts as null in a new state, so nothing is drawn until an extract has
        // run.
        if (state.entity != null) {
            // Delegate to the vanilla TNT renderer inside the scaled pose
            TntRenderState tntState = this.tntRenderer.createRenderState();
            this.tntRenderer.extractRenderState(state.entity, tntState, state.partialTick);

            this.tntRenderer.submit(tntState, poseStack, collector, cameraState);
        }
        poseStack.popPose();
    }
}
