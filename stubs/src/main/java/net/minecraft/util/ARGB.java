// Stand-in for Minecraft 1.21.11's ARGB: only the members this mod calls.
package net.minecraft.util;

public class ARGB {
    public static int white(float alpha) { return Math.round(Mth.clamp(alpha, 0f, 1f) * 255f) << 24 | 0xFFFFFF; }
}
