// Stand-in for Minecraft 1.21.11's Pose: only the members this mod calls.
package net.minecraft.world.entity;

public enum Pose { STANDING, FALL_FLYING, SWIMMING, CROUCHING }
