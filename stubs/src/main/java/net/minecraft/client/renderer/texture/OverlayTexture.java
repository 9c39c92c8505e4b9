// Stand-in for Minecraft 1.21.11's OverlayTexture: the packed overlay coordinates.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = pack(0, 10);

    public static int pack(int u, int v) { return u | v << 16; }
    public static int pack(float whiteOverlayProgress, boolean hurt) { return pack((int) (whiteOverlayProgress * 15.0F), hurt ? 3 : 10); }
}
