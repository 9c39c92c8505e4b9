// Stand-in for Minecraft 1.21.11's Mth: only the members this mod calls.
package net.minecraft.util;

public class Mth {
    public static final float SQRT_OF_TWO = (float) Math.sqrt(2.0);
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

    /**
     * This uses the exact Math.sin, where Minecraft reads a 65536-entry table, so results differ
     * slightly.
     */
    public static float sin(double x) { return (float) Math.sin(x); }
    public static float cos(double x) { return (float) Math.cos(x); }
    public static int floor(float v) { return (int) Math.floor(v); }
    public static int floor(double v) { return (int) Math.floor(v); }
    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static double atan2(double y, double x) { return Math.atan2(y, x); }
    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }
    public static double lerp(double delta, double start, double end) { return start + delta * (end - start); }
    public static float wrapDegrees(float deg) {
        float f = deg % 360f;
        if (f >= 180f) f -= 360f;
        if (f < -180f) f += 360f;
        return f;
    }
    public static float rotLerp(float delta, float start, float end) { return start + delta * wrapDegrees(end - start); }
    public static int hsvToRgb(float hue, float saturation, float value) {
        int h = (int) (hue * 6f) % 6;
        float f = hue * 6f - (float) Math.floor(hue * 6f);
        float p = value * (1f - saturation), q = value * (1f - f * saturation), t = value * (1f - (1f - f) * saturation);
        float r, g, b;
        switch (h) {
            case 0 -> { r = value; g = t; b = p; }
            case 1 -> { r = q; g = value; b = p; }
            case 2 -> { r = p; g = value; b = t; }
            case 3 -> { r = p; g = q; b = value; }
            case 4 -> { r = t; g = p; b = value; }
            // A negative hue lands here too, where Minecraft throws for any sector outside 0 to 5.
            default -> { r = value; g = p; b = q; }
        }
        return clamp((int) (r * 255f), 0, 255) << 16 | clamp((int) (g * 255f), 0, 255) << 8 | clamp((int) (b * 255f), 0, 255);
    }
}
