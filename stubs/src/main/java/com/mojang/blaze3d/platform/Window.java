// Stand-in for Minecraft 1.21.11's Window: the GUI-scaled size and the selected cursor.
package com.mojang.blaze3d.platform;

import com.mojang.blaze3d.platform.cursor.CursorType;

public final class Window {
    private final int guiScaledWidth, guiScaledHeight;
    public CursorType cursor = CursorType.DEFAULT;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    public int getGuiScaledWidth() { return guiScaledWidth; }
    public int getGuiScaledHeight() { return guiScaledHeight; }
}
