/*
 * Balloon renderer that draws nothing. It creates a BalloonRenderState, lets the base class fill
 * the common entity data, and leaves submit empty. Because submit never calls the base version,
 * nothing for the balloon, including anything the base submit would add, reaches the frame.
 */
package com.callevan.apeescape.client.render;

import com.callevan.apeescape.entity.BalloonEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.resources.Identifier;

/**
 * Minimal balloon renderer.
 * Does not render the model.
 */
public final class BalloonRendererFallback extends EntityRenderer<BalloonEntity, BalloonRenderState> {

    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("apeescape", "textures/entity/balloon.png");

    public BalloonRendererFallback(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public BalloonRenderState createRenderState() { return new BalloonRenderState(); }

    @Override
    public void extractRenderState(BalloonEntity entity, BalloonRenderState state, float partialTick) {
        // Only the base entity data is filled; the balloon-specific fields keep their defaults.
        super.extractRenderState(entity, state, partialTick);
    }

    @Override
    public void submit(BalloonRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        // Intentionally draws nothing.
    }

    /**
     * Reports the balloon texture path; submit itself never reads it.
     */
    public Identifier getTextureLocation(BalloonRenderState state) {
        return TEXTURE;
    }
}
