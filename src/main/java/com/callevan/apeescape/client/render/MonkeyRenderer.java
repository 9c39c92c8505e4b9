/*
 * Draws every monkey entity type with a single renderer. It swaps among five baked models
 * according to the entity's class and builds the texture path from a variant name plus a stunned
 * or alert suffix. extractRenderState sets the model first, then briefly overrides hurtTime for
 * angry red monkeys while the parent extracts. After that it fills the held-item fields and the
 * monkey-specific flags. It also stores the entity itself, which getTextureLocation and scale
 * read, and the head item, which MonkeyHelmetLayer reads. Alpha monkeys are drawn five times
 * larger than normal ones.
 */
package com.callevan.apeescape.client.render;

import com.callevan.apeescape.client.model.MonkeyBlueModel;
import com.callevan.apeescape.client.model.MonkeyGreenModel;
import com.callevan.apeescape.client.model.MonkeyModel;
import com.callevan.apeescape.client.model.MonkeyRedModel;
import com.callevan.apeescape.client.model.MonkeyWhiteModel;
import com.callevan.apeescape.entity.BlackMonkeyEntity;
import com.callevan.apeescape.entity.BlueMonkeyEntity;
import com.callevan.apeescape.entity.GreenMonkeyEntity;
import com.callevan.apeescape.entity.MonkeyEntity;
import com.callevan.apeescape.entity.RedMonkeyEntity;
import com.callevan.apeescape.entity.SkyBlueMonkeyEntity;
import com.callevan.apeescape.entity.UnknownMonkeyEntity;
import com.callevan.apeescape.entity.WhiteMonkeyEntity;
import com.callevan.apeescape.entity.YellowMonkeyEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class MonkeyRenderer extends MobRenderer<MonkeyEntity, MonkeyRenderState, EntityModel<MonkeyRenderState>> {
    /**
     * This offset is applied in scaled units, so for an alpha at scale 3 it lifts the model by
     * 1.05.
     */
    private static final double ALPHA_RENDER_Y_OFFSET = 0.35;

    private final ItemModelResolver itemModelResolver;
    private final MonkeyModel<MonkeyRenderState> defaultModel;
    private final MonkeyBlueModel<MonkeyRenderState> blueModel;
    private final MonkeyWhiteModel<MonkeyRenderState> whiteModel;
    private final MonkeyRedModel<MonkeyRenderState> redModel;
    private final MonkeyGreenModel<MonkeyRenderState> greenModel;

    public MonkeyRenderer(EntityRendererProvider.Context context) {
        // This instance only seeds the parent's model field, and extractRenderState replaces it
        // for each entity. 0.425F is the shadow radius.
        super(context, new MonkeyModel<>(context.bakeLayer(MonkeyModel.LAYER_LOCATION)), 0.425F);

        this.itemModelResolver = context.getItemModelResolver();

        this.defaultModel = new MonkeyModel<>(context.bakeLayer(MonkeyModel.LAYER_LOCATION));
        this.blueModel = new MonkeyBlueModel<>(context.bakeLayer(MonkeyBlueModel.LAYER_LOCATION));
        this.whiteModel = new MonkeyWhiteModel<>(context.bakeLayer(MonkeyWhiteModel.LAYER_LOCATION));
        this.redModel = new MonkeyRedModel<>(context.bakeLayer(MonkeyRedModel.LAYER_LOCATION));
        this.greenModel = new MonkeyGreenModel<>(context.bakeLayer(MonkeyGreenModel.LAYER_LOCATION));

        this.addLayer(new MonkeyHelmetLayer(this, context.getItemModelResolver()));
        ItemInHandLayer handLayer = new ItemInHandLayer(this);
        this.addLayer((RenderLayer) handLayer);
    }

    @Override
    public MonkeyRenderState createRenderState() {
        return new MonkeyRenderState();
    }

    @Override
    public void extractRenderState(MonkeyEntity entity, MonkeyRenderState state, float partialTick) {
        // Set the correct model based on entity type before rendering
        this.model = getModel(entity);

        // The real value is saved here so it can be restored once the parent has read the
        // temporarily swapped one.
        int originalHurtTime = entity.hurtTime;
        // Only angry red monkeys that are not stunned get the fake value. A fake value of zero or
        // less leaves hurtTime unchanged.
        if (entity instanceof RedMonkeyEntity redMonkey && redMonkey.isAngry() && !redMonkey.isStunned()) {
            int fakeHurtTime = redMonkey.getFakeHurtTime(partialTick);
            if (fakeHurtTime > 0) {
                entity.hurtTime = fakeHurtTime;
            }
        }

        super.extractRenderState(entity, state, partialTick);
        // The real hurtTime is restored right after the parent reads it, so the entity's own logic
        // never sees the fake value.
        entity.hurtTime = originalHurtTime;

        // This fills the held-item fields that ItemInHandLayer uses.
        ArmedEntityRenderState.extractArmedEntityRenderState(entity, state, itemModelResolver, partialTick);

        // Extract monkey-specific state
        state.isAlerted = entity.isAlerted();
        state.isEscaping = entity.isEscaping();
        // A monkey counts as stunned both while it is actually stunned and while its stun reaction
        // ticks are still counting down.
        state.isStunned = entity.isStunned() || entity.getStunReactionTicks() > 0;

        if (entity instanceof RedMonkeyEntity redMonkey) {
            state.isAngry = redMonkey.isAngry();
            state.isPunching = redMonkey.isPunching();
        } else {
            // These flags are always set for non-red types, so they never depend on whatever the
            // state held before.
            state.isAngry = false;
            state.isPunching = false;
        }

        if (entity instanceof GreenMonkeyEntity greenMonkey) {
            state.isRocketing = greenMonkey.isRocketing();
        } else {
            state.isRocketing = false;
        }

        state.isAlpha = entity.isAlpha();
        state.entity = entity;
        state.partialTick = partialTick;
        // Both slots are stored as copies, so the render state does not share an ItemStack with
        // the entity.
        state.headEquipment = getEquipmentIfRenderable(entity, EquipmentSlot.HEAD);
        state.chestEquipment = getEquipmentIfRenderable(entity, EquipmentSlot.CHEST);
    }

    private EntityModel<MonkeyRenderState> getModel(MonkeyEntity entity) {
        // White, sky blue and black monkeys share one model. Yellow monkeys, unknown monkeys and
        // any other type fall through to the default model.
        if (entity instanceof BlueMonkeyEntity) {
            return this.blueModel;
        } else if (entity instanceof WhiteMonkeyEntity || entity instanceof SkyBlueMonkeyEntity || entity instanceof BlackMonkeyEntity) {
            return this.whiteModel;
        } else if (entity instanceof RedMonkeyEntity) {
            return this.redModel;
        } else if (entity instanceof GreenMonkeyEntity) {
            return this.greenModel;
        } else {
            // For yellow and unknown monkeys, use the default model
            return this.defaultModel;
        }
    }

    private static ItemStack getEquipmentIfRenderable(MonkeyEntity entity, EquipmentSlot slot) {
        ItemStack itemstack = entity.getItemBySlot(slot);
        if (slot == EquipmentSlot.HEAD) {
            // The head slot skips the armor check, so any item there, not only armor, reaches
            // MonkeyHelmetLayer.
            return itemstack.copy();
        }
        // Other slots are kept only when HumanoidArmorLayer.shouldRender accepts the item, and
        // otherwise they become EMPTY.
        return HumanoidArmorLayer.shouldRender(itemstack, slot) ? itemstack.copy() : ItemStack.EMPTY;
    }

    @Override
    public Identifier getTextureLocation(MonkeyRenderState state) {
        MonkeyEntity entity = state.entity;
        // Without an entity the renderer falls back to the plain yellow texture.
        if (entity == null) {
            return Identifier.fromNamespaceAndPath( "apeescape", "textures/entity/monkey-yellow.png");
        }
        // Escaping uses the same alert texture as being alerted.
        final boolean isAlerted = state.isAlerted || state.isEscaping;
        final boolean isStunned = state.isStunned;

        // Get variant name based on entity type
        String variantName = getVariantName(entity);

        String textureName;
        // Stun takes precedence over alert. For example, an alerted red monkey maps to
        // textures/entity/monkey-red-alert.png, but if it is also stunned it maps to
        // monkey-red-stunned.png.
        if (isStunned) {
            textureName = "textures/entity/monkey-" + variantName + "-stunned.png";
        } else if (isAlerted) {
            textureName = "textures/entity/monkey-" + variantName + "-alert.png";
        } else {
            // Use base texture for all cases
            textureName = "textures/entity/monkey-" + variantName + ".png";
        }

        return Identifier.fromNamespaceAndPath( "apeescape", textureName);
    }

    private String getVariantName(MonkeyEntity entity) {
        return switch (entity) {
            case YellowMonkeyEntity e -> "yellow";
            case BlueMonkeyEntity e -> "blue";
            case SkyBlueMonkeyEntity e -> "skyblue";
            case WhiteMonkeyEntity e -> "white";
            case RedMonkeyEntity e -> "red";
            case BlackMonkeyEntity e -> "black";
            case GreenMonkeyEntity e -> "green";
            case UnknownMonkeyEntity e -> "unknown";
            // Any type not listed here gets the same name as UnknownMonkeyEntity.
            default -> "unknown";
        };
    }

    @Override
    protected void scale(MonkeyRenderState state, PoseStack poseStack) {
        // The scale is uniform on all three axes, and the translations that follow are multiplied
        // by it.
        float scale = state.isAlpha ? 3f : 0.6f;
        poseStack.scale(scale, scale, scale);

        // The alpha lift applies only while the monkey is in water or tethered to a balloon.
        if (state.isAlpha
            && state.entity != null
            && (state.entity.isInWater() || state.entity.isTetheredToBalloon())) {
            poseStack.translate(0.0, ALPHA_RENDER_Y_OFFSET, 0.0);
        }

        if (state.isStunned) {
            // This is 0.35 in scaled units: 0.21 for a normal monkey and 1.05 for an alpha. An
            // alpha that is stunned in water gets both lifts, 2.1 in total.
            poseStack.translate(0.0, 0.35, 0.0);
        }
    }

}
