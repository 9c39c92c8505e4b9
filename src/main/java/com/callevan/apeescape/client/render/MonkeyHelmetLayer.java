/*
 * Draws whatever item sits in a monkey's head slot on top of the monkey model, placed at the
 * model's helmet anchor. Nothing is drawn when the slot is empty or when the parent model does not
 * implement IMonkeyModel. One item render state is kept for the life of the layer and is refilled
 * on every call.
 */
package com.callevan.apeescape.client.render;

import com.callevan.apeescape.client.model.IMonkeyModel;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

// Renders the helmet overlay for monkeys that wear any helmet.
public class MonkeyHelmetLayer extends RenderLayer<MonkeyRenderState, EntityModel<MonkeyRenderState>> {
    private final ItemModelResolver itemModelResolver;
    /**
     * This instance is reused on every submit, and updateForNonLiving overwrites it each time
     * before it is read.
     */
    private final ItemStackRenderState helmetRenderState = new ItemStackRenderState();

    public MonkeyHelmetLayer(RenderLayerParent<MonkeyRenderState, EntityModel<MonkeyRenderState>> parent, ItemModelResolver itemModelResolver) {
        super(parent);
        this.itemModelResolver = itemModelResolver;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight, MonkeyRenderState state, float yRot, float xRot) {
        ItemStack helmet = state.headEquipment;
        if (helmet.isEmpty()) {
            return;
        }

        EntityModel<MonkeyRenderState> model = this.getParentModel();
        if (!(model instanceof IMonkeyModel monkeyModel)) {
            return;
        }

        // Pushing here and popping at the end keeps the helmet transforms from leaking into later
        // layers.
        poseStack.pushPose();
        monkeyModel.positionForHelmet(poseStack);
        poseStack.translate(0.0f, -0.25f, 0.0f);
        // Negating both Y and Z amounts to a half-turn about X, and 0.625 shrinks the item to five
        // eighths of its size.
        poseStack.scale(0.625f, -0.625f, -0.625f);

        this.itemModelResolver.updateForNonLiving(this.helmetRenderState, helmet, ItemDisplayContext.HEAD, state.entity);
        if (!this.helmetRenderState.isEmpty()) {
            // The helmet follows the state's hasRedOverlay flag, so it changes together with the
            // body.
            int overlay = state.hasRedOverlay ? 3 : OverlayTexture.NO_OVERLAY;
            this.helmetRenderState.submit(poseStack, collector, packedLight, overlay, state.outlineColor);
        }

        poseStack.popPose();
    }
}
