// Stand-in for Minecraft 1.21.11's MoverType: only the members this mod calls.
package net.minecraft.world.entity;

public enum MoverType { SELF, PLAYER }
