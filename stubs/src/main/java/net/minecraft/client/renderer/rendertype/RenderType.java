// Stand-in for Minecraft 1.21.11's RenderType: a named type over a texture; nothing is drawn.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public class RenderType {
    private final String name;
    private final Identifier texture;

    RenderType(String name, Identifier texture) {
        this.name = name;
        this.texture = texture;
    }

    @Override public String toString() { return name + "[" + texture + "]"; }
}
