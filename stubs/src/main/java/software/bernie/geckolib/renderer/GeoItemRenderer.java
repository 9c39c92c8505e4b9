// Stand-in for GeckoLib's GeoItemRenderer: the hooks a subclass overrides; no model is loaded or drawn.
package software.bernie.geckolib.renderer;

import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.base.BoneSnapshots;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.RenderPassInfo;

public class GeoItemRenderer<T extends Item & GeoAnimatable> {
    private final GeoModel<T> model;

    public GeoItemRenderer(GeoModel<T> model) { this.model = model; }


    /** Puts the display context in the render state, as GeckoLib does before a subclass adds its own data. */
    public void addRenderData(T animatable, RenderData renderData, GeoRenderState renderState, float partialTick) {
        renderState.addGeckolibData(DataTickets.ITEM_RENDER_PERSPECTIVE, renderData.renderPerspective());
    }

    public void adjustRenderPose(RenderPassInfo<GeoRenderState> renderPassInfo) {}

    public void adjustModelBonesForRender(RenderPassInfo<GeoRenderState> renderPassInfo, BoneSnapshots snapshots) {}

    public record RenderData(ItemStack itemStack, ItemDisplayContext renderPerspective, ItemOwner itemOwner) {}
}
