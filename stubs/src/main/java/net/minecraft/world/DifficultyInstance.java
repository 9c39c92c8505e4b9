// Stand-in for Minecraft 1.21.11's DifficultyInstance: only the members this mod calls.
package net.minecraft.world;

public class DifficultyInstance {
}
