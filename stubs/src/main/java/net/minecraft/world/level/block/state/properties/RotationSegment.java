// Stand-in for Minecraft 1.21.11's RotationSegment: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

public class RotationSegment {
    public static int convertToSegment(float degrees) { return (int) Math.floor(degrees / 22.5F + 0.5) & 15; }
    public static float convertToDegrees(int segment) { return segment * 22.5F; }
    public static int getMaxSegmentIndex() { return 15; }
}
