// Stand-in for Minecraft 1.21.11's Weighted: only the members this mod calls.
package net.minecraft.util.random;

public record Weighted<T>(T value, int weight) {
}
