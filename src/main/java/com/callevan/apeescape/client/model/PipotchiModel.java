/*
 * Builds and poses a small winged figure whose whole part tree hangs from one root part, "whole".
 * The head, body and both legs sit under whole, and the torso, rump box, wings and arms with their
 * hands sit under body. The constructor looks parts up by the same names createBodyLayer gives
 * them, so renaming a part in one place means renaming it in the other, or getChild fails. Each
 * frame, setupAnim first clears every rotation and then applies exactly one pose chosen from the
 * render state. translateToRightHand follows the same chain of parents so that an item can be
 * placed in the right hand.
 */
package com.callevan.apeescape.client.model;

import com.callevan.apeescape.client.animation.PipotchiAnimationHelper;
import com.callevan.apeescape.client.render.PipotchiRenderState;
import com.callevan.apeescape.entity.PipotchiEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;

public class PipotchiModel<S extends PipotchiRenderState> extends EntityModel<S> {
    /**
     * Layer key "apeescape:pipotchi" with layer "main"; createBodyLayer must be registered under
     * it, and a renderer bakes it to get the root passed to the constructor.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(Identifier.fromNamespaceAndPath("apeescape", "pipotchi"), "main");
    private final ModelPart whole;
    private final ModelPart head;
    private final ModelPart body;
    private final ModelPart torso;
    private final ModelPart wings;
    private final ModelPart Rwing;
    private final ModelPart Lwing;
    private final ModelPart but;
    private final ModelPart Rleg;
    private final ModelPart Lleg;
    private final ModelPart Larm;
    private final ModelPart Lhand;
    private final ModelPart Rarm;
    private final ModelPart Rhand;

    /**
     * The lookups mirror the tree built below: the legs are children of whole and not of body, so
     * rotating body leaves the legs where they are, while the arms, wings and rump follow it.
     */
    public PipotchiModel(ModelPart root) {
        super(root);
        this.whole = root.getChild("whole");
        this.head = this.whole.getChild("head");
        this.body = this.whole.getChild("body");
        this.torso = this.body.getChild("torso");
        this.but = this.body.getChild("but");
        this.wings = this.body.getChild("wings");
        this.Rwing = this.wings.getChild("Rwing");
        this.Lwing = this.wings.getChild("Lwing");
        this.Larm = this.body.getChild("Larm");
        this.Lhand = this.Larm.getChild("Lhand");
        this.Rarm = this.body.getChild("Rarm");
        this.Rhand = this.Rarm.getChild("Rhand");
        this.Rleg = this.whole.getChild("Rleg");
        this.Lleg = this.whole.getChild("Lleg");
    }

    // Rest pose as PipotchiAnimationHelper assumes it: whole at y 11.25 tilted 25 degrees, wings spread at 45 degrees, arms at the chest
    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        // 0.4363 rad is about 25 degrees; every child inherits this forward tilt and the 11.25
        // drop, so part offsets below are in the tilted frame.
        PartDefinition whole = meshdefinition.getRoot().addOrReplaceChild("whole", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, 11.25F, 0.0F, 0.4363F, 0.0F, 0.0F));

        whole.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F), PartPose.offset(0.0F, -4.0F, 0.0F));
        PartDefinition body = whole.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.ZERO);
        body.addOrReplaceChild("torso", CubeListBuilder.create().texOffs(0, 16).addBox(-3.0F, -4.0F, -2.0F, 6.0F, 5.0F, 4.0F), PartPose.ZERO);
        body.addOrReplaceChild("but", CubeListBuilder.create().texOffs(0, 25).addBox(-2.5F, 0.0F, -2.0F, 5.0F, 2.0F, 4.0F), PartPose.offset(0.0F, 1.0F, 0.0F));
        // The wing pivot sits 2 units behind the body centre. Each wing box has zero depth, so it
        // is a flat plane, and the wings are turned plus and minus 0.7854 rad (45 degrees) about Y
        // to spread them.
        PartDefinition wings = body.addOrReplaceChild("wings", CubeListBuilder.create(), PartPose.offset(0.0F, -2.0F, 2.0F));
        wings.addOrReplaceChild("Rwing", CubeListBuilder.create().texOffs(32, 0).addBox(-6.0F, -2.0F, 0.0F, 6.0F, 4.0F, 0.0F), PartPose.offsetAndRotation(-1.0F, 0.0F, 0.0F, 0.0F, 0.7854F, 0.0F));
        wings.addOrReplaceChild("Lwing", CubeListBuilder.create().texOffs(32, 4).addBox(0.0F, -2.0F, 0.0F, 6.0F, 4.0F, 0.0F), PartPose.offsetAndRotation(1.0F, 0.0F, 0.0F, 0.0F, -0.7854F, 0.0F));
        PartDefinition Larm = body.addOrReplaceChild("Larm", CubeListBuilder.create().texOffs(20, 16).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 3.0F, 2.0F), PartPose.offset(4.15F, 1.2774F, -3.2563F));
        // Each hand pivots 2 units below its arm's pivot, so it swings with the arm and can also
        // turn on its own.
        Larm.addOrReplaceChild("Lhand", CubeListBuilder.create().texOffs(28, 16).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 1.0F, 2.0F), PartPose.offset(0.0F, 2.0F, 0.0F));
        PartDefinition Rarm = body.addOrReplaceChild("Rarm", CubeListBuilder.create().texOffs(20, 21).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 3.0F, 2.0F), PartPose.offset(-4.5F, 1.3774F, -3.3563F));
        Rarm.addOrReplaceChild("Rhand", CubeListBuilder.create().texOffs(28, 21).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 1.0F, 2.0F), PartPose.offset(0.0F, 2.0F, 0.0F));
        whole.addOrReplaceChild("Rleg", CubeListBuilder.create().texOffs(36, 16).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F), PartPose.offset(-1.5F, 3.0F, 0.0F));
        whole.addOrReplaceChild("Lleg", CubeListBuilder.create().texOffs(36, 21).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F), PartPose.offset(1.5F, 3.0F, 0.0F));
        // The texture is 64 by 32, so every texOffs above must fit inside that sheet.
        return LayerDefinition.create(meshdefinition, 64, 32);
    }

    @Override
    public void setupAnim(S renderState) {
        // ModelPart keeps its rotations between frames, so without this reset a pose from the last
        // mode (for example the sitting pose) would carry over into the next one.
        PipotchiAnimationHelper.resetModelRotations(whole, head, body, torso, wings, Rwing, Lwing, but, Rleg, Lleg, Larm, Lhand, Rarm, Rhand);
        // Sitting takes priority over shoulder mode; any mode other than MODE_SHOULDER falls
        // through to the floating pose.
        if (renderState.isSitting) {
            PipotchiAnimationHelper.applySittingAnimation(whole, head, body, torso, but, Rleg, Lleg, Rarm, renderState.ageInTicks);
        } else if (renderState.mode == PipotchiEntity.MODE_SHOULDER) {
            PipotchiAnimationHelper.applyOnHeadAnimation(whole, head, Larm, Rarm, Lwing, Rwing, Rleg, Lleg, renderState.ageInTicks);
        } else {
            PipotchiAnimationHelper.applyFloatAnimation(whole, head, Rwing, Lwing, renderState.ageInTicks);
        }
    }

    /**
     * Applies the transforms parent first, in the same order the tree renders them. Skipping whole
     * or body would place the item at the hand's local offset without the 25 degree tilt. Call it
     * after setupAnim so the hand's current rotation is used.
     */
    public void translateToRightHand(PoseStack poseStack) {
        this.whole.translateAndRotate(poseStack);
        this.body.translateAndRotate(poseStack);
        this.Rarm.translateAndRotate(poseStack);
        this.Rhand.translateAndRotate(poseStack);
    }

    /**
     * Rendering from whole is enough, because every other part is its descendant.
     */
    public void render(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
        this.whole.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
    }
}
