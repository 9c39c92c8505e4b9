/*
 * Per-frame creeper monkey data: a disguise flag that starts true, the model to draw, swell, stun
 * and alert state, an animation clock, and walk-cycle and head-angle inputs.
 */
package com.callevan.apeescape.client.render;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class CreeperMonkeyRenderState extends LivingEntityRenderState {
    public boolean isDisguised = true;
    public EntityModel<CreeperMonkeyRenderState> model;
    public float swell;
    public boolean isStunned;
    public boolean isAlertedOrEscaping;
    public float ageInTicks = 0.0f;
    
    public float limbSwing;
    public float limbSwingAmount;
    public float bodyYaw;
    public float relativeHeadYaw;
    public float pitch;
}
