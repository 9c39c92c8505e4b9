// Stand-in for Minecraft 1.21.11's CursorTypes: only the members this mod calls.
package com.mojang.blaze3d.platform.cursor;

public class CursorTypes {
    public static final CursorType POINTING_HAND = new CursorType("pointing_hand");
}
