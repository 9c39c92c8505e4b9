/*
 * Per-frame projectile data: velocity components, yaw and pitch, which the bananarang renderer
 * reads as degrees, and packed light and overlay.
 */
package com.callevan.apeescape.client.render;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

public class BulletRenderState extends EntityRenderState {
    public float motionX = 0f;
    public float motionY = 0f;
    public float motionZ = 0f;
    public float yRot    = 0f;
    public float xRot    = 0f;
    public int lightCoords   = 0xF000F0;
    public int overlayCoords = OverlayTexture.NO_OVERLAY;
}
