// Stand-in for Minecraft 1.21.11's MobCategory: only the members this mod calls.
package net.minecraft.world.entity;

public enum MobCategory { MONSTER, CREATURE, MISC }
