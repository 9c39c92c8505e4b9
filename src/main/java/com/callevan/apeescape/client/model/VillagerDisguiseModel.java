/*
 * Poses and draws a villager-shaped figure from five named parts of a baked root. setupAnim turns
 * the head toward the look angles, limited to ±75°, and swings the legs in opposite phase from the
 * walk cycle. render then draws only the arms and both legs, and head and body are exposed through
 * getters.
 */
package com.callevan.apeescape.client.model;

import com.callevan.apeescape.client.render.VillagerMonkeyRenderState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public class VillagerDisguiseModel extends EntityModel<VillagerMonkeyRenderState> {

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart body;
    private final ModelPart arms;
    private final ModelPart leftLeg;
    private final ModelPart rightLeg;

    public VillagerDisguiseModel(ModelPart root) {
        super(root);
        this.root = root;
        this.head = root.getChild("head");
        this.body = root.getChild("body");
        this.arms = root.getChild("arms");
        this.leftLeg = root.getChild("left_leg");
        this.rightLeg = root.getChild("right_leg");
    }

    public ModelPart getHead() { return head; }
    public ModelPart getBody() { return body; }

    /**
     * Limits in radians, since the ModelPart rotations set below are in radians.
     */
    private static final float MAX_HEAD_YAW   = (float) Math.toRadians(75.0);
    private static final float MAX_HEAD_PITCH = (float) Math.toRadians(75.0);

    @Override
    @SuppressWarnings("null")
    public void setupAnim(VillagerMonkeyRenderState state) {
        float limbSwing = state.limbSwing;
        float limbSwingAmount = state.limbSwingAmount;

        // Degrees become radians via π/180, and then the result is clamped. Example: a summed yaw
        // of 90° gives 1.5708 rad, which is cut to 1.309 (75°).
        float netHeadYaw = (state.bodyYaw + state.relativeHeadYaw) * 0.017453292f;
        float headPitch  = state.pitch * 0.017453292f;
        this.head.yRot = Mth.clamp(netHeadYaw, -MAX_HEAD_YAW,   MAX_HEAD_YAW);
        this.head.xRot = Mth.clamp(headPitch,  -MAX_HEAD_PITCH, MAX_HEAD_PITCH);
        this.leftLeg.xRot = Mth.cos(limbSwing * 0.6662f) * 1.4f * limbSwingAmount;
        // Adding π flips the cosine's sign, so the legs mirror each other. With limbSwing 0 and
        // amount 1, left is 1.4 and right is -1.4.
        this.rightLeg.xRot = Mth.cos(limbSwing * 0.6662f + (float) Math.PI) * 1.4f * limbSwingAmount;
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, int color) {
        this.arms.render(poseStack, consumer, packedLight, packedOverlay, color);
        this.leftLeg.render(poseStack, consumer, packedLight, packedOverlay, color);
        this.rightLeg.render(poseStack, consumer, packedLight, packedOverlay, color);
    }
}
