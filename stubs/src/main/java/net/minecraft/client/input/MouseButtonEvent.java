// Stand-in for Minecraft 1.21.11's MouseButtonEvent: only the members this mod calls.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
