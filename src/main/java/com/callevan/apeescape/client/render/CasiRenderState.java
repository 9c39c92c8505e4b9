/*
 * Per-frame Casi data: a fractional tick clock, the waving flag, the entity itself and the frame's
 * partial tick.
 */
package com.callevan.apeescape.client.render;

import com.callevan.apeescape.entity.CasiEntity;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class CasiRenderState extends LivingEntityRenderState {
    public float ageInTicks = 0f;
    public boolean isWaving = false;
    public CasiEntity entity = null;
    public float partialTick = 0f;
}
