// Stand-in for Minecraft 1.21.11's PositionSource: where a vibration travels to.
package net.minecraft.world.level.gameevent;

public interface PositionSource {}
