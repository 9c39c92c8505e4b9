package com.callevan.apeescape.client.render;

import com.callevan.apeescape.entity.PipotchiEntity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

public class PipotchiRenderState extends EntityRenderState {

    public float ageInTicks = 0.0f;
    
    // Entity reference for item rendering
    public PipotchiEntity entity = null;
    
    // Animation data
    public float partialTick = 0.0f;
    public byte mode = 0;
    public float yRot = 0.0f;  // Body rotation (lerped from entity)
    public float xRot = 0.0f;  // Pitch (lerped from entity)
    
    // Rendering data
    public int lightCoords = 0xF000F0;  // Full brightness by default
    public int overlayCoords = OverlayTexture.NO_OVERLAY;
    
    // Visual state
    public PipotchiEntity.Variant variant = PipotchiEntity.Variant.DEFAULT;
    public boolean isGuidingBiome = false;
    public boolean isLightSourceMode = false;
    public boolean bombRunActive = false;
    public boolean isSitting = false;
}
