// Stand-in for Minecraft 1.21.11's CursorType: selecting one records it on the window.
package com.mojang.blaze3d.platform.cursor;

import com.mojang.blaze3d.platform.Window;

public class CursorType {
    public static final CursorType DEFAULT = new CursorType("default");
    private final String name;

    public CursorType(String name) { this.name = name; }

    public void select(Window window) { window.cursor = this; }

    @Override public String toString() { return name; }
}
