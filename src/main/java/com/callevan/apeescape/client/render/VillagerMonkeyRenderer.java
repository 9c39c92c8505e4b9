package com.callevan.apeescape.client.render;

import com.callevan.apeescape.client.model.VillagerDisguiseModel;
import com.callevan.apeescape.client.model.VillagerMonkeyModel;
import com.callevan.apeescape.entity.VillagerMonkeyEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.resources.Identifier;

/**
 * Client-side renderer for VillagerMonkeyEntity using the render state pattern.
 * Uses VillagerDisguiseModel as base when disguised and VillagerMonkeyModel when not,
 * with VillagerDisguiseHeadLayer and VillagerMonkeyHeadLayer drawing the matching head.
 */
public class VillagerMonkeyRenderer extends MobRenderer<VillagerMonkeyEntity, VillagerMonkeyRenderState, EntityModel<VillagerMonkeyRenderState>> {
    private static final Identifier VILLAGER_TEXTURE = Identifier.withDefaultNamespace("textures/entity/villager/type/plains.png");
    private final VillagerDisguiseModel disguiseModel;
    private final VillagerMonkeyModel monkeyModel;

    public VillagerMonkeyRenderer(EntityRendererProvider.Context context) {
        super(context, new VillagerDisguiseModel(context.bakeLayer(ModelLayers.VILLAGER)), 0.5F);
        
        this.disguiseModel = (VillagerDisguiseModel) this.model;
        this.monkeyModel = new VillagerMonkeyModel(context.bakeLayer(com.callevan.apeescape.client.model.VillagerMonkeyModel.LAYER_LOCATION));

        // Layers: disguise head when disguised, monkey head when not
        this.addLayer(new VillagerDisguiseHeadLayer(this, this.disguiseModel));
        this.addLayer(new VillagerMonkeyHeadLayer(this, this.monkeyModel));
    }

    @Override
    public VillagerMonkeyRenderState createRenderState() {
        return new VillagerMonkeyRenderState();
    }

    @Override
    public void extractRenderState(VillagerMonkeyEntity entity, VillagerMonkeyRenderState state, float partialTick) {
        // Check if entity is disguised BEFORE calling super.extractRenderState()
        state.isDisguised = entity.isDisguised();
        state.model = state.isDisguised ? disguiseModel : monkeyModel;
        state.isStunned = entity.isStunned() || entity.getStunReactionTicks() > 0;
        state.isAlertedOrEscaping = !entity.isDisguised() && (entity.isAlerted() || entity.isEscaping());

        // Manually extract all the animation values needed by the model
        state.ageInTicks = entity.tickCount + partialTick;
        state.limbSwing = entity.walkAnimation.position(partialTick);
        state.limbSwingAmount = entity.walkAnimation.speed(partialTick);
        state.bodyYaw = entity.yBodyRot;
        state.relativeHeadYaw = entity.getYHeadRot() - entity.yBodyRot;
        state.pitch = entity.getXRot();

        // Set model before super.extractRenderState()
        this.model = state.model;
        
        // Call parent to extract all base rendering data (position, light coords, etc.)
        super.extractRenderState(entity, state, partialTick);
    }

    @Override
    public void submit(VillagerMonkeyRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        // Switch the parent MobRenderer's model to the currently selected one for this frame
        if (state.model != null) {
            this.model = state.model;
        }
        super.submit(state, poseStack, collector, cameraState);
    }

    @Override
    public Identifier getTextureLocation(VillagerMonkeyRenderState renderState) {
        return VILLAGER_TEXTURE;
    }

    @Override
    protected void scale(VillagerMonkeyRenderState renderState, PoseStack poseStack) {
        if (renderState.isStunned && !renderState.isDisguised) {
            poseStack.translate(0D, 0.3D, 0D);
        }
    }
}
