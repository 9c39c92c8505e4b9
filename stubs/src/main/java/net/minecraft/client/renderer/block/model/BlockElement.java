// Stand-in for Minecraft 1.21.11's BlockElement: only the members this mod names (its Deserializer is a client mixin target).
package net.minecraft.client.renderer.block.model;

public record BlockElement(org.joml.Vector3fc from, org.joml.Vector3fc to) {
    static class Deserializer {}
}
