// Stand-in for Minecraft 1.21.11's ScreenRectangle: only the members this mod calls.
package net.minecraft.client.gui.navigation;

import org.joml.Matrix3x2fc;
import org.joml.Vector2f;

public record ScreenRectangle(int left, int top, int width, int height) {
    /** The axis-aligned box around this rectangle's corners after {@code pose}. */
    public ScreenRectangle transformMaxBounds(Matrix3x2fc pose) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            Vector2f p = pose.transformPosition(new Vector2f(i % 2 == 0 ? left : left + width, i < 2 ? top : top + height));
            minX = Math.min(minX, p.x); minY = Math.min(minY, p.y); maxX = Math.max(maxX, p.x); maxY = Math.max(maxY, p.y);
        }
        return new ScreenRectangle((int) Math.floor(minX), (int) Math.floor(minY), (int) Math.ceil(maxX - minX), (int) Math.ceil(maxY - minY));
    }
}
