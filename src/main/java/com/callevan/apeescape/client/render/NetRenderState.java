/*
 * Holds the values copied from a net projectile for one frame (velocity, rotation, fractional age,
 * light and overlay), which NetRenderer uses to orient, grow and draw the net.
 */
package com.callevan.apeescape.client.render;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

public class NetRenderState extends EntityRenderState {
    public float motionX = 0.0F;
    public float motionY = 0.0F;
    public float motionZ = 0.0F;
    public float yRot = 0.0F;
    public float xRot = 0.0F;
    public int lightCoords = 15728880;
    public int overlayCoords = OverlayTexture.NO_OVERLAY;
    public float age = 0.0F;
}
