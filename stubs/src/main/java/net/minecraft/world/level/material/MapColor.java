// Stand-in for Minecraft 1.21.11's MapColor: only the members this mod calls.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor COLOR_BROWN = new MapColor(6704179), COLOR_RED = new MapColor(10040115),
            COLOR_YELLOW = new MapColor(15066419), COLOR_BLUE = new MapColor(3361970), METAL = new MapColor(10987431);
    public final int col;

    private MapColor(int col) { this.col = col; }
}
