/*
 * Draws the Casi mob with its model, its texture and a 0.5 shadow radius, and adds a slow vertical
 * bob. extractRenderState stores the fractional age, waving flag, entity and partial tick. scale
 * reads ageInTicks to shift the pose, and getRenderType always asks the base for the translucent
 * variant.
 */
package com.callevan.apeescape.client.render;

import com.callevan.apeescape.client.model.CasiModel;
import com.callevan.apeescape.entity.CasiEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public class CasiRenderer extends MobRenderer<CasiEntity, CasiRenderState, EntityModel<CasiRenderState>> {

    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("apeescape", "textures/entity/casi.png");

    public CasiRenderer(EntityRendererProvider.Context context) {
        super(context, new CasiModel<>(context.bakeLayer(CasiModel.LAYER_LOCATION)), 0.5f);
    }

    @Override
    public CasiRenderState createRenderState() {
        return new CasiRenderState();
    }

    @Override
    public void extractRenderState(CasiEntity entity, CasiRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Adding partialTick makes the clock advance smoothly between ticks, so the bob does not
        // step.
        state.ageInTicks = entity.tickCount + partialTick;
        state.isWaving = entity.isWaving();
        state.entity = entity;
        state.partialTick = partialTick;
    }

    @Override
    protected void scale(CasiRenderState renderState, PoseStack poseStack) {
        super.scale(renderState, poseStack);
        // Minimal idle bobbing animation
        float floatOffset = (float)Math.sin(renderState.ageInTicks * 0.1f) * 0.05f;
        poseStack.translate(0.0, floatOffset, 0.0);
    }

    @Override
    public Identifier getTextureLocation(CasiRenderState renderState) {
        return TEXTURE;
    }

    @Override
    protected RenderType getRenderType(CasiRenderState renderState, boolean bodyVisible, boolean translucent, boolean glowing) {
        // The caller's translucent flag is ignored and true is always passed.
        return super.getRenderType(renderState, bodyVisible, true, glowing);
    }
}
