// Stand-in for Minecraft 1.21.11's LightLayer: only the members this mod calls.
package net.minecraft.world.level;

public enum LightLayer { SKY, BLOCK }
