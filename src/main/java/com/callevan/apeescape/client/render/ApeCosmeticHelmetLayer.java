/*
 * Render layer for avatar models that draws one more helmet item on the head. The render state
 * holds only an entity id, so submit looks the live entity up in the client level and asks
 * CosmeticHelmetSource for its cosmetic helmet. It then resolves that stack as an item in the HEAD
 * display context and submits it in the parent model's head frame. A single ItemStackRenderState
 * is reused and refilled on each call.
 */
package com.callevan.apeescape.client.render;

import com.callevan.apeescape.client.cosmetic.CosmeticHelmetSource;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

// Renders the cosmetic helmet worn in the Curios head slot on players and mannequins (the vanilla head slot is drawn by vanilla layers).
public class ApeCosmeticHelmetLayer<S extends AvatarRenderState, M extends HumanoidModel<S>> extends RenderLayer<S, M> {
    private final ItemModelResolver itemModelResolver;
    /**
     * Reused across calls; updateForNonLiving overwrites it before every submit, so nothing from a
     * previous entity is drawn.
     */
    private final ItemStackRenderState helmetRenderState = new ItemStackRenderState();

    public ApeCosmeticHelmetLayer(RenderLayerParent<S, M> parent, ItemModelResolver itemModelResolver) {
        super(parent);
        this.itemModelResolver = itemModelResolver;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight, S state, float yRot, float xRot) {
        Minecraft mc = Minecraft.getInstance();
        // With no level loaded, or an id that no longer names a living entity, nothing is drawn.
        if (mc.level == null || !(mc.level.getEntity(state.id) instanceof LivingEntity entity)) {
            return;
        }
        ItemStack helmet = CosmeticHelmetSource.getHelmets(entity).cosmeticHelmet();
        if (helmet.isEmpty()) {
            return;
        }

        poseStack.pushPose();
        // Moving into the head's frame makes the helmet follow the head's yaw and pitch.
        this.getParentModel().getHead().translateAndRotate(poseStack);
        poseStack.translate(0.0f, -0.25f, 0.0f);
        // Negating Y and Z turns the model's Y-down head space into the upright orientation item
        // models are drawn in, and 0.625 sizes the item to the head.
        poseStack.scale(0.625f, -0.625f, -0.625f);

        this.itemModelResolver.updateForNonLiving(this.helmetRenderState, helmet, ItemDisplayContext.HEAD, entity);
        // The resolver can leave the state empty when the stack has no model to draw, so
        // submitting is skipped then.
        if (!this.helmetRenderState.isEmpty()) {
            this.helmetRenderState.submit(poseStack, collector, packedLight, OverlayTexture.NO_OVERLAY, state.outlineColor);
        }

        // This pop pairs with the push above; the early returns come before that push, so every
        // path stays balanced.
        poseStack.popPose();
    }
}
