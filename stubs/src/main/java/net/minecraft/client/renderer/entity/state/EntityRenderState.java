// Stand-in for Minecraft 1.21.11's EntityRenderState: only the members this mod calls (and what extractRenderState fills).
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;

public class EntityRenderState {
    public double x, y, z;
    public float ageInTicks;
    public float boundingBoxWidth, boundingBoxHeight;
    public int lightCoords = 0xF000F0;
    public int outlineColor;
    public final List<ShadowPiece> shadowPieces = new ArrayList<>();

    public record ShadowPiece(float relativeX, float relativeY, float relativeZ, float alpha) {}
}
