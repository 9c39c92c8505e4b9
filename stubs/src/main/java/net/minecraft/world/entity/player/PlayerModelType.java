// Stand-in for Minecraft 1.21.11's PlayerModelType: only the members this mod calls.
package net.minecraft.world.entity.player;

public enum PlayerModelType { SLIM, WIDE }
