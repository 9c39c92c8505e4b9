/*
 * Renders a mob that is either a pig disguise or a revealed pig monkey. Extraction copies the
 * entity's flags and animation values into the render state and picks one of two models, both
 * baked from the vanilla pig layer. The renderer's model field is shared by every such mob, so
 * submit restores the chosen model from the state before drawing. Both forms use the vanilla pig
 * texture, and the head layer adds the monkey head only when the mob is revealed.
 */
package com.callevan.apeescape.client.render;

import com.callevan.apeescape.client.model.MonkeyHeadModel;
import com.callevan.apeescape.client.model.PigDisguiseModel;
import com.callevan.apeescape.client.model.PigMonkeyModel;
import com.callevan.apeescape.entity.PigMonkeyEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.resources.Identifier;

public class PigMonkeyRenderer extends MobRenderer<PigMonkeyEntity, PigMonkeyRenderState, EntityModel<PigMonkeyRenderState>> {

    private static final Identifier PIG_TEXTURE = Identifier.withDefaultNamespace("textures/entity/pig/temperate_pig.png");

    // The model passed to the superclass constructor is the disguise model.
    private final PigDisguiseModel disguiseModel = (PigDisguiseModel) this.model;
    private final PigMonkeyModel monkeyModel;

    public PigMonkeyRenderer(EntityRendererProvider.Context context) {
        super(context, new PigDisguiseModel(context.bakeLayer(ModelLayers.PIG)), 0.5f);
        
        // Baked from the same pig layer as the disguise, so both forms share the pig's geometry.
        this.monkeyModel = new PigMonkeyModel(context.bakeLayer(ModelLayers.PIG));

        // Add the yellow head layer
        this.addLayer(new PigMonkeyHeadLayer(this, this.monkeyModel, new MonkeyHeadModel(context.bakeLayer(MonkeyHeadModel.LAYER_LOCATION))));
    }

    @Override
    public PigMonkeyRenderState createRenderState() {
        return new PigMonkeyRenderState();
    }

    @Override
    public void extractRenderState(PigMonkeyEntity entity, PigMonkeyRenderState renderState, float partialTick) {
        renderState.isDisguised = entity.isDisguised();
        renderState.model = renderState.isDisguised ? this.disguiseModel : this.monkeyModel;

        // Also counts as stunned whenever getStunReactionTicks() is above zero, even if
        // isStunned() is false.
        renderState.isStunned = entity.isStunned() || entity.getStunReactionTicks() > 0;
        // Forced to false while disguised, so the alert state never shows on the pig form.
        renderState.isAlertedOrEscaping = !entity.isDisguised() && (entity.isAlerted() || entity.isEscaping());

        // Extract animation data from the entity
        renderState.ageInTicks = entity.tickCount + partialTick;
        renderState.limbSwing = entity.walkAnimation.position(partialTick);
        renderState.limbSwingAmount = entity.walkAnimation.speed(partialTick);
        renderState.bodyYaw = entity.yBodyRot;
        // Head yaw relative to the body: a head at 100 degrees on a body at 70 gives 30.
        renderState.relativeHeadYaw = entity.getYHeadRot() - entity.yBodyRot;
        renderState.pitch = entity.getXRot();

        this.model = renderState.model;

        super.extractRenderState(entity, renderState, partialTick);
    }

    @Override
    public void submit(PigMonkeyRenderState renderState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraState) {
        // One renderer serves every pig monkey, and this.model is a single field, so a later
        // entity's extraction may have overwritten it. Restoring it from this state draws each mob
        // with the model picked for it; a state with no model keeps whatever is already set.
        if (renderState.model != null) {
            this.model = renderState.model;
        }
        super.submit(renderState, poseStack, submitNodeCollector, cameraState);
    }

    @Override
    public Identifier getTextureLocation(PigMonkeyRenderState renderState) {
        return PIG_TEXTURE;
    }

    @Override
    protected void scale(PigMonkeyRenderState renderState, PoseStack poseStack) {
        // Lifts a revealed, stunned mob by 0.3 units; the disguise is never lifted.
        if (renderState.isStunned && !renderState.isDisguised) {
            poseStack.translate(0.0, 0.3, 0.0);
        }
    }
}
