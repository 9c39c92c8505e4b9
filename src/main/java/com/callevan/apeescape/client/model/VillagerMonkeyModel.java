/*
 * Monkey-headed villager model built as two separate top-level trees under one baked root: "head",
 * which MonkeyHeadModel.addHead adds, and "villager", which holds the body, robe, folded arms and
 * legs. Only the villager subtree goes to the superclass, so the model's own render draws the
 * body, and getHead hands the head to a layer that draws it with a different texture. setupAnim
 * resets every rotation, then applies either the stun wobble or head look plus leg swing, and ends
 * with the pupil fix, which needs the head's final rotation.
 */
package com.callevan.apeescape.client.model;

import com.callevan.apeescape.client.animation.MonkeyAnimationHelper;
import com.callevan.apeescape.client.render.VillagerMonkeyRenderState;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * The revealed Villager Monkey: a villager body (drawn with the villager texture) and a monkey head
 * that only VillagerMonkeyHeadLayer draws, with the monkey texture. The head therefore sits outside
 * the "villager" part the model itself renders.
 */
public class VillagerMonkeyModel extends EntityModel<VillagerMonkeyRenderState> {
    /**
     * Layer key "apeescape:villager_monkey" with layer "main"; createBodyLayer must be registered
     * under it.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(Identifier.fromNamespaceAndPath("apeescape", "villager_monkey"), "main");
    private final ModelPart head;
    private final ModelPart hexadecagon;
    private final ModelPart hexadecagon2;
    private final ModelPart body;
    private final ModelPart bodywear;
    private final ModelPart arms;
    private final ModelPart leftLeg;
    private final ModelPart rightLeg;

    public VillagerMonkeyModel(ModelPart root) {
        // getChild("villager") is looked up again below to reach its children; both calls name the
        // same child of root.
        super(root.getChild("villager"));
        this.head = root.getChild("head");
        // The two hexadecagon parts must exist under head exactly as addHead creates them, or
        // these lookups fail.
        this.hexadecagon = this.head.getChild("hexadecagon");
        this.hexadecagon2 = this.head.getChild("hexadecagon2");
        ModelPart villager = root.getChild("villager");
        this.body = villager.getChild("body");
        this.bodywear = this.body.getChild("bodywear");
        this.arms = villager.getChild("arms");
        this.leftLeg = villager.getChild("left_leg");
        this.rightLeg = villager.getChild("right_leg");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();
        // The head is placed on the root at PartPose.ZERO as a sibling of "villager", which keeps
        // it out of what the model itself draws.
        MonkeyHeadModel.addHead(partdefinition, PartPose.ZERO);

        PartDefinition villager = partdefinition.addOrReplaceChild("villager", CubeListBuilder.create(), PartPose.ZERO);
        PartDefinition body = villager.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 20).addBox(-4.0F, 0.0F, -3.0F, 8.0F, 12.0F, 6.0F), PartPose.ZERO);
        // The bodywear box is 20 tall against the body's 12 and is inflated by 0.5, so it is a
        // robe drawn over the body and down over the legs; as a child of body it follows the
        // body's rotation.
        body.addOrReplaceChild("bodywear", CubeListBuilder.create().texOffs(0, 38).addBox(-4.0F, 0.0F, -3.0F, 8.0F, 20.0F, 6.0F, new CubeDeformation(0.5F)), PartPose.ZERO);
        // Both arms and the bar joining them are three boxes in one part, folded -0.7505 rad
        // (about 43 degrees) forward, so they always move as a single piece.
        villager.addOrReplaceChild("arms", CubeListBuilder.create()
                .texOffs(44, 22).addBox(-8.0F, -2.0F, -2.0F, 4.0F, 8.0F, 4.0F)
                .texOffs(44, 22).addBox(4.0F, -2.0F, -2.0F, 4.0F, 8.0F, 4.0F)
                .texOffs(40, 38).addBox(-4.0F, 2.0F, -2.0F, 8.0F, 4.0F, 4.0F), PartPose.offsetAndRotation(0.0F, 3.0F, -1.0F, -0.7505F, 0.0F, 0.0F));
        // The legs pivot at y 12, hip height, so an xRot swings each leg from the hip.
        villager.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 22).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F), PartPose.offset(-2.0F, 12.0F, 0.0F));
        villager.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 22).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F), PartPose.offset(2.0F, 12.0F, 0.0F));
        // The texture is 64 by 64 and holds the villager texture regions used above.
        return LayerDefinition.create(meshdefinition, 64, 64);
    }

    public ModelPart getHead() {
        return this.head;
    }

    @Override
    public void setupAnim(VillagerMonkeyRenderState state) {
        MonkeyAnimationHelper.resetVillagerMonkeyModelRotations(head, body, bodywear, arms, leftLeg, rightLeg);
        // While stunned, head look and walking are ignored and the legs keep their reset pose.
        if (state.isStunned) {
            MonkeyAnimationHelper.applyStunnedHeadOnly(head, state.ageInTicks);
        } else {
            // The render state holds angles in degrees, and ModelPart rotations are in radians.
            head.yRot = state.relativeHeadYaw * Mth.DEG_TO_RAD;
            head.xRot = state.pitch * Mth.DEG_TO_RAD;
            // Walk cycle: limbSwingAmount scales the swing, so it is 0 when standing still and at
            // most 1.4 rad. For example, limbSwing 0 and amount 0.5 give cos(0) * 1.4 * 0.5 = 0.7,
            // which puts the right leg at +0.7 rad and the left at -0.7 rad, always in opposite
            // phase.
            float swing = Mth.cos(state.limbSwing * 0.6662F) * 1.4F * state.limbSwingAmount;
            rightLeg.xRot = swing;
            leftLeg.xRot = -swing;
        }
        // Keep the eyes upright while the head turns or wobbles
        MonkeyAnimationHelper.applyPupilFix(head, hexadecagon, hexadecagon2);
    }
}
