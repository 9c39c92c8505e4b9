/*
 * Supplies its own creeper-shaped mesh on a 64×32 texture, with the same part names, so the
 * parent's lookup and posing work unchanged. setupAnim resets all six rotations through
 * MonkeyAnimationHelper and then runs the parent's head and leg posing. When the monkey is
 * stunned, applyStunnedHeadOnly then adjusts the head using ageInTicks.
 */
package com.callevan.apeescape.client.model;

import com.callevan.apeescape.client.animation.MonkeyAnimationHelper;
import com.callevan.apeescape.client.render.CreeperMonkeyRenderState;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;

/** The revealed Creeper Monkey: creeper-shaped, with its own texture; the head wobbles while stunned. */
public class CreeperMonkeyModel extends CreeperDisguiseModel {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(Identifier.fromNamespaceAndPath("apeescape", "creeper_monkey"), "main");

    public CreeperMonkeyModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();
        // The head and body share the pivot (0, 6, 0). The head box extends 8 up from it and the
        // body 12 down, so the body ends at y 18, where the legs' pivots start.
        partdefinition.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F), PartPose.offset(0.0F, 6.0F, 0.0F));
        partdefinition.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 16).addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F), PartPose.offset(0.0F, 6.0F, 0.0F));
        // One builder is reused for all four 6-tall legs. They differ only in pivot: ±2 on X and
        // ±4 on Z.
        CubeListBuilder leg = CubeListBuilder.create().texOffs(0, 16).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F);
        partdefinition.addOrReplaceChild("right_hind_leg", leg, PartPose.offset(-2.0F, 18.0F, 4.0F));
        partdefinition.addOrReplaceChild("left_hind_leg", leg, PartPose.offset(2.0F, 18.0F, 4.0F));
        partdefinition.addOrReplaceChild("right_front_leg", leg, PartPose.offset(-2.0F, 18.0F, -4.0F));
        partdefinition.addOrReplaceChild("left_front_leg", leg, PartPose.offset(2.0F, 18.0F, -4.0F));
        return LayerDefinition.create(meshdefinition, 64, 32);
    }

    @Override
    public void setupAnim(CreeperMonkeyRenderState state) {
        // The reset runs first so that last frame's rotations, such as the stun change, do not
        // linger on parts the parent does not set.
        MonkeyAnimationHelper.resetCreeperMonkeyModelRotations(head, body, leftHindLeg, rightHindLeg, leftFrontLeg, rightFrontLeg);
        super.setupAnim(state);
        if (state.isStunned) {
            // This runs after the parent, so its head change is applied last.
            MonkeyAnimationHelper.applyStunnedHeadOnly(head, state.ageInTicks);
        }
    }
}
