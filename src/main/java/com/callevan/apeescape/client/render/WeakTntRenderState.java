/*
 * Carries the live entity and partial tick so submit can re-extract through vanilla TNT.
 */
package com.callevan.apeescape.client.render;

import com.callevan.apeescape.entity.WeakTntEntity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class WeakTntRenderState extends EntityRenderState {
    public WeakTntEntity entity;
    public float partialTick;
}
