// Stand-in for Minecraft 1.21.11's InputConstants: only the members this mod calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type { KEYSYM, SCANCODE, MOUSE }

    /** A key or mouse button. */
    public record Key(Type type, int value) {}
}
