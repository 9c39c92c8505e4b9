// Stand-in for Minecraft 1.21.11's RenderTypes: the entity render types the stand-in renderers pick.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {}

    /**
     * Each call builds a new RenderType; Minecraft caches one per texture.
     */
    public static RenderType entityCutoutNoCull(Identifier texture) { return new RenderType("entity_cutout_no_cull", texture); }
    public static RenderType entityTranslucent(Identifier texture) { return new RenderType("entity_translucent", texture); }
    public static RenderType itemEntityTranslucentCull(Identifier texture) { return new RenderType("item_entity_translucent_cull", texture); }
    public static RenderType outline(Identifier texture) { return new RenderType("outline", texture); }
}
