/*
 * Draws a mob that switches between a creeper-shaped disguise model and its own monkey model.
 * extractRenderState copies the entity's disguise, swell, stun, alert and animation values into a
 * render state and picks the model. It also writes that model into the renderer's model field,
 * which is shared by every entity this renderer draws. submit writes the model in again from the
 * state before drawing, because another entity's extraction may have replaced it in between. The
 * texture, the white flash and the scaling are all chosen from the same state flags.
 */
package com.callevan.apeescape.client.render;

import com.callevan.apeescape.client.model.CreeperDisguiseModel;
import com.callevan.apeescape.client.model.CreeperMonkeyModel;
import com.callevan.apeescape.entity.CreeperMonkeyEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public class CreeperMonkeyRenderer extends MobRenderer<CreeperMonkeyEntity, CreeperMonkeyRenderState, EntityModel<CreeperMonkeyRenderState>> {
    private static final Identifier CREEPER_TEXTURE = Identifier.withDefaultNamespace("textures/entity/creeper/creeper.png");
    private static final Identifier CREEPER_MONKEY_TEXTURE = Identifier.fromNamespaceAndPath("apeescape", "textures/entity/creeper_monkey.png");
    private static final Identifier CREEPER_MONKEY_ALERT_TEXTURE = Identifier.fromNamespaceAndPath("apeescape", "textures/entity/creeper_monkey_alert.png");
    private static final Identifier CREEPER_MONKEY_STUNNED_TEXTURE = Identifier.fromNamespaceAndPath("apeescape", "textures/entity/creeper_monkey_stunned.png");
    private final CreeperDisguiseModel disguiseModel;
    private final CreeperMonkeyModel monkeyModel;

    public CreeperMonkeyRenderer(EntityRendererProvider.Context context) {
        // The parent receives the disguise model, so the model field starts out holding it; 0.5F
        // is the shadow radius.
        super(context, new CreeperDisguiseModel(context.bakeLayer(ModelLayers.CREEPER)), 0.5F);
        // This cast holds because the model field still contains the exact instance that was just
        // passed to super.
        this.disguiseModel = (CreeperDisguiseModel) this.model;
        this.monkeyModel = new CreeperMonkeyModel(context.bakeLayer(CreeperMonkeyModel.LAYER_LOCATION));
    }

    @Override
    public CreeperMonkeyRenderState createRenderState() {
        return new CreeperMonkeyRenderState();
    }

    @Override
    public void extractRenderState(CreeperMonkeyEntity entity, CreeperMonkeyRenderState state, float partialTick) {
        // Set model based on disguise state
        state.isDisguised = entity.isDisguised();
        // While the entity is disguised it uses the creeper-shaped model, and otherwise it uses
        // the monkey model.
        if (state.isDisguised) {
            state.model = this.disguiseModel;
        } else {
            state.model = this.monkeyModel;
        }

        // The swell value is interpolated with partialTick, and both getWhiteOverlayProgress and
        // scale read it.
        state.swell = entity.getSwelling(partialTick);

        // Set stunned state - CreeperMonkey uses isStunned() or stunReactionTicks > 0
        state.isStunned = entity.isStunned() || entity.getStunReactionTicks() > 0;

        // Set alerted state
        state.isAlertedOrEscaping = !entity.isDisguised() && (entity.isAlerted() || entity.isEscaping());

        // Extract animation data
        state.ageInTicks = entity.tickCount + partialTick;
        state.limbSwing = entity.walkAnimation.position(partialTick);
        state.limbSwingAmount = entity.walkAnimation.speed(partialTick);

        // Extract head rotation data
        state.bodyYaw = entity.yBodyRot;
        // The head yaw is stored relative to the body, so a head at 90 and a body at 60 give 30.
        state.relativeHeadYaw = entity.getYHeadRot() - entity.yBodyRot;
        state.pitch = entity.getXRot();

        // Set the model before calling super.extractRenderState()
        this.model = state.model;

        // Let MobRenderer populate standard fields
        super.extractRenderState(entity, state, partialTick);
    }

    @Override
    public void submit(CreeperMonkeyRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        // Ensure the correct model is set before rendering
        if (state.model != null) {
            // state.model is null only if extraction never ran; in that case the last model
            // assigned to the field is kept.
            this.model = state.model;
        }

        super.submit(state, poseStack, collector, cameraState);
    }

    @Override
    public Identifier getTextureLocation(CreeperMonkeyRenderState state) {
        // Disguise takes precedence over stun, and stun takes precedence over alert. A disguised
        // entity that is also stunned still shows the plain creeper texture.
        if (state.isDisguised) {
            return CREEPER_TEXTURE;
        }
        if (state.isStunned) {
            return CREEPER_MONKEY_STUNNED_TEXTURE;
        }
        return state.isAlertedOrEscaping ? CREEPER_MONKEY_ALERT_TEXTURE : CREEPER_MONKEY_TEXTURE;
    }

    @Override
    protected float getWhiteOverlayProgress(CreeperMonkeyRenderState state) {
        float f = state.swell;
        // The flash is produced only while the entity is disguised and actually swelling.
        if (!state.isDisguised || f <= 0.0F) {
            return 0.0F;
        }
        // The flash alternates in steps of 0.1 swell: 0.05 gives 0 (even, so 1.0), 0.15 gives 1
        // (odd, so 0.0), and 0.25 gives 2 (even, so 1.0 again).
        return (int) (f * 10.0F) % 2 == 0 ? 1.0F : 0.0F;
    }

    @Override
    protected void scale(CreeperMonkeyRenderState state, PoseStack poseStack) {
        if (state.isDisguised) {
            // Standard creeper swelling animation
            float f = state.swell;
            // The wobble uses the swell value before clamping. For f=0.5, sin(50) is about -0.264,
            // which gives f1 of about 0.9987.
            float f1 = 1.0F + Mth.sin(f * 100.0F) * f * 0.01F;
            f = Mth.clamp(f, 0.0F, 1.0F);
            // Squaring twice raises the clamped swell to the fourth power, so 0.5 becomes 0.0625
            // and growth stays small until late in the swell.
            f *= f;
            f *= f;
            // For f=0.0625, width becomes about 1.025*f1 and height about 1.006/f1. Dividing the
            // height by f1 makes it wobble opposite to the width.
            float f2 = (1.0F + f * 0.4F) * f1;
            float f3 = (1.0F + f * 0.1F) / f1;
            // X and Z share f2, so the model widens evenly while the Y axis uses f3.
            poseStack.scale(f2, f3, f2);
        } else if (state.isStunned) {
            // CreeperMonkey-specific: raise the model when stunned
            poseStack.translate(0.0, 0.3, 0.0);
        }
    }

}
