/*
 * Per-frame balloon data: rotations, an animation clock, packed light and overlay, world position
 * and the client level. Light and overlay start at fixed defaults until something writes them.
 */
package com.callevan.apeescape.client.render;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

public class BalloonRenderState extends LivingEntityRenderState {
    public float yRot         = 0f;
    public float xRot         = 0f;
    public float animationTime = 0f;

    public int lightCoords   = 0xF000F0;
    public int overlayCoords = OverlayTexture.NO_OVERLAY;
    public boolean alive = true;

    public double posX, posY, posZ;
    @Nullable public ClientLevel clientLevel;
}
