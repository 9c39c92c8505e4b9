/*
 * Per-frame snapshot of one pig monkey, filled by the renderer during extraction and read by the
 * renderer and its head layer when drawing; a fresh state starts disguised, unstunned and calm.
 */
package com.callevan.apeescape.client.render;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

public class PigMonkeyRenderState extends LivingEntityRenderState {

    public int overlayCoords = OverlayTexture.NO_OVERLAY;
    public EntityModel<PigMonkeyRenderState> model;
    public boolean isDisguised = true;
    public boolean isStunned = false;
    public boolean isAlertedOrEscaping = false;
    public float ageInTicks = 0.0f;

    // Animation data extracted from the entity
    public float limbSwing;
    public float limbSwingAmount;
    public float bodyYaw;
    public float relativeHeadYaw;
    public float pitch;
}
