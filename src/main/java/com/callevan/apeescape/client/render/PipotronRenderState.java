/*
 * Per-frame snapshot of one Pipotron filled at extraction; its color string becomes part of the
 * texture path, and attackType 1 turns on the dark beam.
 */
package com.callevan.apeescape.client.render;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class PipotronRenderState extends LivingEntityRenderState {

    public boolean isGuarded = false;
    public boolean isStunned = false;
    public int attackType = 0;
    public int attackStartTick = 0;
    public int tickCount = 0;
    public float partialTick = 0.0f;
    public String color = "yellow";
    public float yBodyRot = 0.0f;
    public int packedLight = 0;
}
