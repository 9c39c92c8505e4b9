// Stand-in for Minecraft 1.21.11's TextureAtlasSprite: a type only (the mod passes none).
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
