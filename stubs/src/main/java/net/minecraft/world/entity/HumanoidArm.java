// Stand-in for Minecraft 1.21.11's HumanoidArm: only the members this mod calls.
package net.minecraft.world.entity;

public enum HumanoidArm { LEFT, RIGHT }
