/*
 * Holds per-frame rocket values for rendering: motion, rotations, light and overlay, world
 * position, and a target position with flags for homing and an ascent phase. Each field keeps the
 * default set here until a renderer fills it.
 */
package com.callevan.apeescape.client.render;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * Render state for rocket entity.
 */
public class RocketRenderState extends EntityRenderState {
    public float motionX = 0.0f;
    public float motionY = 0.0f;
    public float motionZ = 0.0f;
    public float yRot = 0.0f;
    public float xRot = 0.0f;
    public int lightCoords = 15728880; // Full brightness
    public int overlayCoords = OverlayTexture.NO_OVERLAY;

    // Entity position
    public float entityX = 0.0f;
    public float entityY = 0.0f;
    public float entityZ = 0.0f;

    // Target position for homing rockets
    public float targetX = 0.0f;
    public float targetY = 0.0f;
    public float targetZ = 0.0f;
    public boolean hasTarget = false;
    public boolean homingRocket = false;
    public boolean homingAscentPhase = false;
}
