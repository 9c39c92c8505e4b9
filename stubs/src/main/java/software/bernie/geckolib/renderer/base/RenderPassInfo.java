// Stand-in for GeckoLib's RenderPassInfo: the render state and pose of one render pass.
package software.bernie.geckolib.renderer.base;

import com.mojang.blaze3d.vertex.PoseStack;
import software.bernie.geckolib.constant.dataticket.DataTicket;

public record RenderPassInfo<R extends GeoRenderState>(R renderState, PoseStack poseStack) {
    public <D> D getOrDefaultGeckolibData(DataTicket<D> ticket, D defaultValue) { return renderState.getOrDefaultGeckolibData(ticket, defaultValue); }
}
