package com.callevan.apeescape.client.render;

import com.callevan.apeescape.entity.PipotchiRescueCarrierEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

/** The rescue carrier is an invisible vehicle: only its rider is seen, so nothing of its own is drawn. */
public final class PipotchiRescueCarrierRenderer extends EntityRenderer<PipotchiRescueCarrierEntity, EntityRenderState> {

    public PipotchiRescueCarrierRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public EntityRenderState createRenderState() {
        return new EntityRenderState();
    }
}
