// Stand-in for Minecraft 1.21.11's TextureSetup: only the members this mod calls.
package net.minecraft.client.gui.render;

import net.minecraft.resources.Identifier;

public record TextureSetup(Identifier texture) {
    public static TextureSetup noTexture() { return new TextureSetup(null); }
}
