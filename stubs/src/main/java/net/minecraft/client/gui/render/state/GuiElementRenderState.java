// Stand-in for Minecraft 1.21.11's GuiElementRenderState: only the members this mod calls.
package net.minecraft.client.gui.render.state;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface GuiElementRenderState {
    void buildVertices(VertexConsumer consumer);
}
