/*
 * Draws the small companion entity by hand, because it uses the plain entity renderer instead of a
 * living-entity one. Extraction copies interpolated rotation, light, variant and mode flags plus a
 * reference to the entity into the render state. Submit orients and halves the model, draws it
 * with a per-variant texture and may then attach one held item to its right hand, picked by a
 * fixed priority of guide, bomb, light and black-variant modes. A separate GUI path draws the
 * model straight into a vertex consumer.
 */
package com.callevan.apeescape.client.render;

import com.callevan.apeescape.client.model.PipotchiModel;
import com.callevan.apeescape.entity.PipotchiEntity;
import com.callevan.apeescape.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class PipotchiRenderer extends EntityRenderer<PipotchiEntity, PipotchiRenderState> {

    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("apeescape", "textures/entity/pipotchi.png");

    private static final ItemStack COMPASS_STACK = new ItemStack(Items.COMPASS);
    private static final ItemStack LANTERN_STACK = new ItemStack(Items.LANTERN);
    private static final ItemStack TNT_STACK = new ItemStack(Items.TNT);
    private static final ItemStack GUN_STACK = new ItemStack(ModItems.GUN.get());

    private final PipotchiModel<PipotchiRenderState> model;
    private final ItemModelResolver itemModelResolver;
    /**
     * One reusable item render state per held item, refilled by updateForNonLiving just before it
     * is submitted.
     */
    private final net.minecraft.client.renderer.item.ItemStackRenderState compassRenderState = new net.minecraft.client.renderer.item.ItemStackRenderState();
    private final net.minecraft.client.renderer.item.ItemStackRenderState lanternRenderState = new net.minecraft.client.renderer.item.ItemStackRenderState();
    private final net.minecraft.client.renderer.item.ItemStackRenderState tntRenderState = new net.minecraft.client.renderer.item.ItemStackRenderState();
    private final net.minecraft.client.renderer.item.ItemStackRenderState gunRenderState = new net.minecraft.client.renderer.item.ItemStackRenderState();

    public PipotchiRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new PipotchiModel<>(context.bakeLayer(PipotchiModel.LAYER_LOCATION));
        this.itemModelResolver = context.getItemModelResolver();
    }

    @Override
    public PipotchiRenderState createRenderState() {
        return new PipotchiRenderState();
    }

    @Override
    public void extractRenderState(PipotchiEntity entity, PipotchiRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        
        // For example, tickCount 40 with partialTick 0.25 gives 40.25.
        state.ageInTicks = entity.tickCount + partialTick;
        state.entity = entity;  // Store entity reference for item rendering
        
        // Extract animation data
        state.partialTick = partialTick;
        state.mode = entity.getMode();
        // Interpolates between the last and current tick so turning looks smooth: yRotO 10 and
        // yRot 20 at partialTick 0.5 give 15.
        state.yRot = Mth.lerp(partialTick, entity.yRotO, entity.getYRot());  // Body rotation
        state.xRot = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());  // Pitch
        
        // Extract rendering data
        state.lightCoords = this.getPackedLightCoords(entity, partialTick);
        state.overlayCoords = OverlayTexture.NO_OVERLAY;
        
        // Extract visual state
        state.variant = entity.getVariant();
        state.isGuidingBiome = entity.isGuidingBiome();
        state.isLightSourceMode = entity.isLightSourceMode();
        state.bombRunActive = entity.isBombRunActive();
        state.isSitting = entity.isSitting();
    }

    @Override
    public void submit(PipotchiRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraState) {
        // The parent submit runs before the push below, so nothing it draws picks up this
        // renderer's rotations or half scale.
        super.submit(state, poseStack, submitNodeCollector, cameraState);
        
        poseStack.pushPose();
        // Apply yRot first, then flip, then xRot
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - state.yRot));
        // A half turn about Z negates the X and Y axes for everything drawn after it, model and
        // held item alike.
        poseStack.mulPose(Axis.ZP.rotationDegrees(180));
        poseStack.mulPose(Axis.XP.rotationDegrees(state.xRot));

        // Scale the model to make it 50% smaller
        poseStack.scale(0.5f, 0.5f, 0.5f);
        
        // Setup model animation
        this.model.setupAnim(state);

        // Submit model to collector with a white tint (0xFFFFFFFF = -1)
        // The actual render type is provided by model.renderType()
        net.minecraft.client.renderer.rendertype.RenderType renderType = this.model.renderType(this.textureForVariant(state.variant));
        int tintColor = 0xFFFFFFFF; // White with full alpha
        int outlineColor = 0; // No outline color
        submitNodeCollector.submitModel(
            this.model,
            state,
            poseStack,
            renderType,
            state.lightCoords,
            OverlayTexture.NO_OVERLAY,
            tintColor,
            null, // sprite
            outlineColor,
            null  // breakProgress
        );

        // The entity reference is needed by updateForNonLiving, so without it no held item is
        // drawn even when a mode flag is set.
        if (state.entity != null) {
            // Only the first matching branch runs: a pipotchi that is guiding during a bomb run
            // holds only the compass, and a black one in any of the three modes holds that mode's
            // item instead of the gun.
            if (state.isGuidingBiome) {
                poseStack.pushPose();
                this.model.translateToRightHand(poseStack);
                // Every branch uses the same offset and 0.6 scale, applied after
                // translateToRightHand, so both are measured in the hand's space.
                poseStack.translate(0.0, -0.2, -0.1F);
                poseStack.scale(0.6F, 0.6F, 0.6F);
                this.itemModelResolver.updateForNonLiving(this.compassRenderState, COMPASS_STACK, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, state.entity);
                // An item state that resolves to empty is skipped instead of submitted.
                if (!this.compassRenderState.isEmpty()) {
                    this.compassRenderState.submit(poseStack, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, outlineColor);
                }
                poseStack.popPose();
            } else if (state.bombRunActive) {
                poseStack.pushPose();
                this.model.translateToRightHand(poseStack);
                poseStack.translate(0.0, -0.2, -0.1F);
                poseStack.scale(0.6F, 0.6F, 0.6F);
                this.itemModelResolver.updateForNonLiving(this.tntRenderState, TNT_STACK, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, state.entity);
                if (!this.tntRenderState.isEmpty()) {
                    this.tntRenderState.submit(poseStack, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, outlineColor);
                }
                poseStack.popPose();
            } else if (state.isLightSourceMode) {
                poseStack.pushPose();
                this.model.translateToRightHand(poseStack);
                poseStack.translate(0.0, -0.2, -0.1F);
                poseStack.scale(0.6F, 0.6F, 0.6F);
                this.itemModelResolver.updateForNonLiving(this.lanternRenderState, LANTERN_STACK, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, state.entity);
                if (!this.lanternRenderState.isEmpty()) {
                    this.lanternRenderState.submit(poseStack, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, outlineColor);
                }
                poseStack.popPose();
            } else if (state.variant == PipotchiEntity.Variant.BLACK) {
                poseStack.pushPose();
                this.model.translateToRightHand(poseStack);
                poseStack.translate(0.0, -0.2, -0.1F);
                poseStack.scale(0.6F, 0.6F, 0.6F);
                this.itemModelResolver.updateForNonLiving(this.gunRenderState, GUN_STACK, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, state.entity);
                if (!this.gunRenderState.isEmpty()) {
                    this.gunRenderState.submit(poseStack, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, outlineColor);
                }
                poseStack.popPose();
            }
        }

        // Closes the push made before the body rotations, leaving the stack as the caller passed
        // it.
        poseStack.popPose();
    }

    /**
     * Maps each named variant to its own texture, and any other constant falls back to TEXTURE; a
     * null variant throws NullPointerException from the switch instead of reaching the default.
     */
    private Identifier textureForVariant(PipotchiEntity.Variant v) {
        return switch (v) {
            case RED -> Identifier.fromNamespaceAndPath("apeescape", "textures/entity/pipotchi_red.png");
            case YELLOW -> Identifier.fromNamespaceAndPath("apeescape", "textures/entity/pipotchi_yellow.png");
            case BLUE -> Identifier.fromNamespaceAndPath("apeescape", "textures/entity/pipotchi_blue.png");
            case WHITE -> Identifier.fromNamespaceAndPath("apeescape", "textures/entity/pipotchi_white.png");
            case BLACK -> Identifier.fromNamespaceAndPath("apeescape", "textures/entity/pipotchi_black.png");
            case GREEN -> Identifier.fromNamespaceAndPath("apeescape", "textures/entity/pipotchi_green.png");
            case SKY_BLUE -> Identifier.fromNamespaceAndPath("apeescape", "textures/entity/pipotchi_sky_blue.png");
            default -> TEXTURE;
        };
    }

    /**
     * Gives outside callers the same texture choice the world path uses, wrapped in the model's
     * render type.
     */
    public RenderType getRenderTypeForVariant(PipotchiEntity.Variant variant) {
        Identifier texture = this.textureForVariant(variant);
        // Use RenderType from the model itself
        return this.model.renderType(texture);
    }

    /**
     * Draws into a supplied vertex consumer with only a half turn about Y, without the Z flip,
     * pitch or half scale of the world path. The caller must already have filled lightCoords,
     * overlayCoords and whatever else setupAnim reads from the state.
     */
    public void renderInGui(PipotchiRenderState state, PoseStack poseStack, com.mojang.blaze3d.vertex.VertexConsumer vertexConsumer) {
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));

        this.model.setupAnim(state);
        // An opaque white tint leaves the texture colours unchanged.
        this.model.render(poseStack, vertexConsumer, state.lightCoords, state.overlayCoords, 0xFFFFFFFF);
        
        poseStack.popPose();
    }
}
