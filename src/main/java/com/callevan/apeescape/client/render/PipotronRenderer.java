/*
 * Renders the Pipotron mob with a texture picked from its color and its stun or guard state, then
 * shrinks it and gives it a slow vertical bob. After the body is drawn, a dark beam model is added
 * while the attack type is 1 and the mob is not stunned. The beam grows over ten ticks, counted
 * from the start tick the entity reports.
 */
package com.callevan.apeescape.client.render;

import com.callevan.apeescape.client.model.DarkBeamModel;
import com.callevan.apeescape.client.model.PipotronModel;
import com.callevan.apeescape.entity.PipotronEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public class PipotronRenderer extends MobRenderer<PipotronEntity, PipotronRenderState, PipotronModel> {

    private static final Identifier DARK_BEAM_TEXTURE = Identifier.fromNamespaceAndPath("apeescape", "textures/entity/dark-thruster.png");

    private final DarkBeamModel darkBeamModel;

    public PipotronRenderer(EntityRendererProvider.Context context) {
        super(context, new PipotronModel(context.bakeLayer(PipotronModel.LAYER_LOCATION)), 0.5f);
        this.darkBeamModel = new DarkBeamModel(context.bakeLayer(DarkBeamModel.LAYER_LOCATION));
    }

    @Override
    public PipotronRenderState createRenderState() {
        return new PipotronRenderState();
    }

    @Override
    public void extractRenderState(PipotronEntity entity, PipotronRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        
        // Extract entity-specific state for rendering
        state.isGuarded = entity.isGuarded();
        state.isStunned = entity.isStunned();
        state.attackType = entity.getAttackType();
        // The start tick comes from the entity's client-side animation clock and is later
        // subtracted from tickCount to find the beam's age.
        state.attackStartTick = entity.getClientAnimationStartTick();
        state.tickCount = entity.tickCount;
        state.partialTick = partialTick;
        state.color = entity.getPipotronColor();
        
        // Body rotation and light for the dark beam attack
        state.yBodyRot = entity.yBodyRot;
        state.packedLight = this.getPackedLightCoords(entity, partialTick);
    }

    @Override
    public void submit(PipotronRenderState renderState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraState) {
        // The beam is submitted after super.submit returns, so the shrink and bob from scale() do
        // not apply to it.
        super.submit(renderState, poseStack, submitNodeCollector, cameraState);

        if (renderState.attackType == 1 && !renderState.isStunned) {
            renderDarkBeam(renderState, poseStack, submitNodeCollector);
        }
    }

    private void renderDarkBeam(PipotronRenderState renderState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector) {
        int animationAge = renderState.tickCount - renderState.attackStartTick;
        // The age is counted in whole ticks without partialTick, so the beam grows in steps: age 5
        // gives 0.5, and age 10 or more gives 1.0.
        float growScale = Mth.clamp(animationAge / 10.0f, 0.0f, 1.0f);
        // At age zero, or before the start tick, the scale is 0 and nothing is drawn.
        if (growScale <= 0.0f) return;

        poseStack.pushPose();

        // Turns the beam to the body's yaw so the fixed forward offset below follows the way the
        // body faces.
        poseStack.mulPose(Axis.YP.rotationDegrees(-renderState.yBodyRot));

        // The beam starts high and sinks as it grows: growScale 0.5 gives 1.5 + 0.5 × (−0.8 − 1.5)
        // = 0.35, and full growth gives −0.8.
        float yOffset = Mth.lerp(growScale, 1.5f, -0.8f);
        poseStack.translate(-0.2, yOffset, 2.8F);

        float totalScale = 1.5f * growScale;
        // Depth is scaled twice as much as width and height, giving 1.5, 1.5 and 3.0 at full
        // growth.
        poseStack.scale(totalScale, totalScale, totalScale * 2.0f);

        RenderType renderType = this.darkBeamModel.renderType(DARK_BEAM_TEXTURE);
        submitNodeCollector.submitModel(
            this.darkBeamModel,
            renderState,
            poseStack,
            renderType,
            renderState.packedLight,
            OverlayTexture.NO_OVERLAY,
            0xFFFFFFFF,
            null, // sprite
            0,    // outlineColor
            null  // breakProgress
        );
        
        poseStack.popPose();
    }

    @Override
    protected void scale(PipotronRenderState renderState, PoseStack poseStack) {
        // Lowers the body and shrinks it to 0.69 of model size.
        poseStack.translate(0.0, -0.35, 0.0);
        poseStack.scale(0.69f, 0.69f, 0.69f);

        // The bob is a sine of the age times 0.07 with amplitude 0.07, so one cycle takes about 2π
        // / 0.07 ≈ 90 ticks. Because it is applied after the scale, the real swing is 0.07 × 0.69
        // ≈ 0.048 units.
        float floatOffset = (float) Math.sin((renderState.tickCount + renderState.partialTick) * 0.07f) * 0.07f;
        poseStack.translate(0.0, floatOffset, 0.0);
    }

    @Override
    public Identifier getTextureLocation(PipotronRenderState renderState) {
        String color = renderState.color;
        String texturePrefix;
        // Stun takes priority over guard: a guarded yellow mob gets
        // textures/entity/alert-yellow-pipotron.png, or stun-yellow-pipotron.png if it is also
        // stunned.
        if (renderState.isStunned) {
            texturePrefix = "stun";
        } else if (renderState.isGuarded) {
            texturePrefix = "alert";
        } else {
            texturePrefix = "normal";
        }
        return Identifier.fromNamespaceAndPath("apeescape", "textures/entity/" + texturePrefix + "-" + color + "-pipotron.png");
    }
}
