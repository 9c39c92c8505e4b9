package com.callevan.apeescape.client.render;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * Render state for VillagerMonkeyEntity.
 * Extracts data from the entity during extractRenderState phase.
 */
public class VillagerMonkeyRenderState extends LivingEntityRenderState {
    public int overlayCoords = OverlayTexture.NO_OVERLAY;

    // Track if entity is disguised for determining which model to use
    public EntityModel<VillagerMonkeyRenderState> model;
    public boolean isDisguised = true;
    public boolean isStunned = false;
    public boolean isAlertedOrEscaping = false;

    // Animation values needed by the model
    public float ageInTicks = 0.0f;
    public float limbSwing;
    public float limbSwingAmount;
    public float bodyYaw;
    public float relativeHeadYaw;
    public float pitch;
}
