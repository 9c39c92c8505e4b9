package com.callevan.apeescape.client.model;

import com.callevan.apeescape.client.animation.MonkeyAnimationHelper;
import com.callevan.apeescape.client.render.PigMonkeyRenderState;

import net.minecraft.client.model.geom.ModelPart;

/** The revealed Pig Monkey: a pig body whose own head is hidden; PigMonkeyHeadLayer draws a monkey head where it is. */
public class PigMonkeyModel extends PigDisguiseModel {

    public PigMonkeyModel(ModelPart root) {
        super(root);
        this.head.visible = false;
    }

    public ModelPart getHead() {
        return this.head;
    }

    @Override
    public void setupAnim(PigMonkeyRenderState state) {
        MonkeyAnimationHelper.resetPigMonkeyModelRotations(head, body, leftHindLeg, rightHindLeg, leftFrontLeg, rightFrontLeg);
        super.setupAnim(state);
        if (state.isStunned) {
            MonkeyAnimationHelper.applyStunnedHeadOnly(head, state.ageInTicks);
        }
    }
}
