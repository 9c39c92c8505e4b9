/*
 * Humanoid model for Casi. The torso, head and arms hang from one "bone" part, while the two legs
 * attach to the root. The constructor records the starting positions of rarm and rightleg.
 * setupAnim then resets the rotations of all six parts, restores those two positions, and calls
 * CasiAnimationHelper.applyWaveAnimation only when the render state is waving and holds its
 * entity. Without the reset, poses left by a previous wave would carry into the next frame,
 * because the same parts are drawn again.
 */
package com.callevan.apeescape.client.model;

import com.callevan.apeescape.client.animation.CasiAnimationHelper;
import com.callevan.apeescape.client.render.CasiRenderState;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;

public class CasiModel<S extends CasiRenderState> extends EntityModel<S> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(Identifier.fromNamespaceAndPath("apeescape", "casi"), "main");
    private final ModelPart head;
    private final ModelPart bone;
    private final ModelPart rarm;
    private final ModelPart larm;
    private final ModelPart rightleg;
    private final ModelPart lleft;
    // Rest positions of the parts the wave animation moves
    private final float rarmX, rarmY, rarmZ;
    private final float rightlegX, rightlegY, rightlegZ;

    public CasiModel(ModelPart root) {
        super(root);
        this.bone = root.getChild("bone");
        this.head = this.bone.getChild("head");
        this.rarm = this.bone.getChild("rarm");
        this.larm = this.bone.getChild("larm");
        this.rightleg = root.getChild("rightleg");
        this.lleft = root.getChild("lleft");
        // These are read right after baking, so they hold the offsets from createBodyLayer: rarm
        // at (-5, -10, 0) and rightleg at (-1.9, 12, 0).
        this.rarmX = rarm.x;
        this.rarmY = rarm.y;
        this.rarmZ = rarm.z;
        this.rightlegX = rightleg.x;
        this.rightlegY = rightleg.y;
        this.rightlegZ = rightleg.z;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        // bone's pivot is at y 12, and its box reaches up to y 0. The children's offsets are
        // relative to that pivot, so the head at -12 sits on top of the torso and the arms at -10
        // hang from its shoulders.
        PartDefinition bone = partdefinition.addOrReplaceChild("bone", CubeListBuilder.create().texOffs(16, 16).addBox(-4.0F, -12.0F, -2.0F, 8.0F, 12.0F, 4.0F), PartPose.offset(0.0F, 12.0F, 0.0F));
        bone.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F), PartPose.offset(0.0F, -12.0F, 0.0F));
        bone.addOrReplaceChild("rarm", CubeListBuilder.create().texOffs(40, 16).addBox(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F), PartPose.offset(-5.0F, -10.0F, 0.0F));
        bone.addOrReplaceChild("larm", CubeListBuilder.create().texOffs(32, 48).addBox(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F), PartPose.offset(5.0F, -10.0F, 0.0F));
        // The legs are root children, so rotating bone tilts the upper body without moving the
        // legs.
        partdefinition.addOrReplaceChild("rightleg", CubeListBuilder.create().texOffs(0, 16).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F), PartPose.offset(-1.9F, 12.0F, 0.0F));
        partdefinition.addOrReplaceChild("lleft", CubeListBuilder.create().texOffs(16, 48).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F), PartPose.offset(1.9F, 12.0F, 0.0F));
        return LayerDefinition.create(meshdefinition, 64, 64);
    }

    @Override
    public void setupAnim(S renderState) {
        CasiAnimationHelper.resetModelRotations(head, bone, rarm, larm, rightleg, lleft);
        // The helper resets rotations but not positions, so the two parts the wave moves get their
        // rest positions back here.
        rarm.setPos(rarmX, rarmY, rarmZ);
        rightleg.setPos(rightlegX, rightlegY, rightlegZ);
        if (renderState.isWaving && renderState.entity != null) {
            CasiAnimationHelper.applyWaveAnimation(head, bone, rarm, larm, rightleg, lleft, renderState.entity, renderState.partialTick,
                    rarmX, rarmY, rarmZ, rightlegX, rightlegY, rightlegZ);
        }
    }
}
