package com.callevan.apeescape.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

/** Monkey models that can move a pose stack onto their head, for worn helmets. */
public interface IMonkeyModel {
    void positionForHelmet(PoseStack poseStack);
}
