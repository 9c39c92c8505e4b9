// Stand-in for Minecraft 1.21.11's FallingBlockRenderer: only the members this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.item.FallingBlockEntity;

public class FallingBlockRenderer extends EntityRenderer<FallingBlockEntity, EntityRenderState> {
    public FallingBlockRenderer(EntityRendererProvider.Context context) { super(context); }

    /**
     * A plain EntityRenderState here; vanilla uses FallingBlockRenderState.
     */
    @Override public EntityRenderState createRenderState() { return new EntityRenderState(); }
}
