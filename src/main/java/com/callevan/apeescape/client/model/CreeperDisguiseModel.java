/*
 * Looks up the six creeper parts by their vanilla names in the given root and poses them each
 * frame from the render state. The head turns by yaw and pitch given in degrees, and the legs
 * swing in diagonal pairs.
 */
package com.callevan.apeescape.client.model;

import com.callevan.apeescape.client.render.CreeperMonkeyRenderState;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/** The creeper look of a disguised Creeper Monkey, baked from the vanilla creeper layer (or a layer with the same parts). */
public class CreeperDisguiseModel extends EntityModel<CreeperMonkeyRenderState> {
    protected final ModelPart head;
    protected final ModelPart body;
    protected final ModelPart leftHindLeg;
    protected final ModelPart rightHindLeg;
    protected final ModelPart leftFrontLeg;
    protected final ModelPart rightFrontLeg;

    public CreeperDisguiseModel(ModelPart root) {
        super(root);
        // The root must contain all six of these names, as the creeper layer does, or getChild
        // fails here.
        this.head = root.getChild("head");
        this.body = root.getChild("body");
        this.leftHindLeg = root.getChild("left_hind_leg");
        this.rightHindLeg = root.getChild("right_hind_leg");
        this.leftFrontLeg = root.getChild("left_front_leg");
        this.rightFrontLeg = root.getChild("right_front_leg");
    }

    @Override
    public void setupAnim(CreeperMonkeyRenderState state) {
        super.setupAnim(state);
        this.head.yRot = state.relativeHeadYaw * Mth.DEG_TO_RAD;
        this.head.xRot = state.pitch * Mth.DEG_TO_RAD;
        // A cosine walk cycle: limbSwing sets the phase and limbSwingAmount sets the size,
        // reaching up to 1.4 rad at an amount of 1. Opposite legs get opposite signs, so the right
        // hind and left front legs move together.
        float swing = Mth.cos(state.limbSwing * 0.6662F) * 1.4F * state.limbSwingAmount;
        this.rightHindLeg.xRot = swing;
        this.leftHindLeg.xRot = -swing;
        this.rightFrontLeg.xRot = -swing;
        this.leftFrontLeg.xRot = swing;
    }
}
