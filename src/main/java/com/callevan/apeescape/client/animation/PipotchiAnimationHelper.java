/*
 * Poses the Pipotchi model for three looping states: flying, perched on a head, and sitting. Each
 * state turns ageInTicks into seconds, wraps it by the clip length, and samples linear keyframe
 * curves. resetModelRotations restores every part's stored pose and must run before
 * applySittingAnimation each frame, because the sitting pose adds onto current values. The float
 * and on-head animations mostly assign values outright, and the parts they leave alone keep
 * whatever they held before.
 */
package com.callevan.apeescape.client.animation;

import net.minecraft.client.model.geom.ModelPart;

/**
 * Helper class for Pipotchi entity animations to reduce complexity in the model class.
 */
public class PipotchiAnimationHelper {

    /**
     * Reset all model parts to their default state.
     */
    public static void resetModelRotations(ModelPart whole, ModelPart head, ModelPart body,
                                           ModelPart torso, ModelPart wings, ModelPart Rwing,
                                           ModelPart Lwing, ModelPart but, ModelPart Rleg,
                                           ModelPart Lleg, ModelPart Larm, ModelPart Lhand,
                                           ModelPart Rarm, ModelPart Rhand) {
        // resetPose restores each part to the pose captured when the model was built, covering
        // both position and rotation.
        whole.resetPose();
        head.resetPose();
        body.resetPose();
        torso.resetPose();
        wings.resetPose();
        Rwing.resetPose();
        Lwing.resetPose();
        but.resetPose();
        Rleg.resetPose();
        Lleg.resetPose();
        Larm.resetPose();
        Lhand.resetPose();
        Rarm.resetPose();
        Rhand.resetPose();
    }

    /**
     * Apply the fly animation (floating animation during flight).
     */
    public static void applyFloatAnimation(ModelPart whole, ModelPart head, ModelPart Rwing,
                                           ModelPart Lwing, float ageInTicks) {
        float animLen = 2.0f;
        // The clip loops every 2 s. For example, ageInTicks 50 gives 2.5 s, which wraps to 0.5 s
        // and normalizes to 0.25. At that time the whole model is pitched by -7.5 degrees and the
        // wings are at their opposite extreme.
        float normalizedTime = (ageInTicks * 0.05f) % animLen / animLen;

        // Animate position and rotation
        float wholeXRot = interpolateFloatRotation(normalizedTime, new float[]{0.0f, 0.25f, 0.5f, 0.75f, 1.0f},
                new float[]{2.5f, -7.5f, 2.5f, -7.5f, 2.5f});
        // The keyframe result is added to a fixed base rotation given in radians. The first and
        // last keyframes match, so the loop has no jump at the wrap point.
        whole.xRot = 0.4363f + wholeXRot * ((float) Math.PI / 180F);

        float wholeYOffset = interpolateFloatPosition(normalizedTime, new float[]{0.0f, 0.25f, 0.5f, 0.75f, 1.0f},
                new float[]{-1.75f, -0.5f, 0.75f, -0.5f, -1.75f});
        // The Y position is assigned outright rather than added, so it cannot build up across
        // frames.
        whole.y = 11.25f + wholeYOffset;

        // Wing flapping
        float lwingYRot = interpolateFloatRotation(normalizedTime, new float[]{0.0f, 0.25f, 0.5f, 0.75f, 1.0f},
                new float[]{45.0f, -45.0f, 45.0f, -45.0f, 45.0f});
        // The wings swing through 90 degrees twice per loop. The left wing swings between 45 and
        // -45 degrees, and the right wing mirrors it with a slight offset.
        Lwing.yRot = -0.7854f + lwingYRot * ((float) Math.PI / 180F);

        float rwingYRot = interpolateFloatRotation(normalizedTime, new float[]{0.0f, 0.25f, 0.5f, 0.75f, 1.0f},
                new float[]{-50.0f, 40.0f, -50.0f, 40.0f, -50.0f});
        Rwing.yRot = 0.7854f + rwingYRot * ((float) Math.PI / 180F);
    }

    /**
     * Apply the on head animation (perching on player's head).
     */
    public static void applyOnHeadAnimation(ModelPart whole, ModelPart head, ModelPart Larm,
                                            ModelPart Rarm, ModelPart Lwing, ModelPart Rwing,
                                            ModelPart Rleg, ModelPart Lleg, float ageInTicks) {
        float animLen = 3.0f;
        // The clip loops every 3 s, so at time 0.8611 (about 2.58 s) the arms reach their raised
        // height and hold it until the loop wraps.
        float normalizedTime = (ageInTicks * 0.05f) % animLen / animLen;

        // Set fixed pose rotations for on-head state
        head.xRot = -1.1780653f;
        whole.xRot = 0.8289991f;

        // Left arm static pose, then add animation keyframes
        Larm.xRot = -0.85819846f;
        float larmYPos = interpolateFloatPosition(normalizedTime, new float[]{0.0f, 0.8611f, 1.0f},
                new float[]{1.5f, 2.2f, 2.2f});
        Larm.x = 4.15f;
        Larm.y = 1.2774f + larmYPos;
        Larm.z = -3.2563f;

        // Right arm static pose, then add animation keyframes
        Rarm.xRot = -0.9309311f;
        float rarmYPos = interpolateFloatPosition(normalizedTime, new float[]{0.0f, 0.8611f, 1.0f},
                new float[]{1.75f, 2.65f, 2.65f});
        Rarm.x = -4.5f;
        Rarm.y = 1.3774f + rarmYPos;
        Rarm.z = -3.3562999f;

        // Wing flapping
        float lwingYRot = interpolateFloatRotation(normalizedTime, new float[]{0.0f, 0.5f, 1.0f},
                new float[]{45.0f, -45.0f, 45.0f});
        // The wings flap once per 3 s loop, slower than in flight.
        Lwing.yRot = -0.7854f + lwingYRot * ((float) Math.PI / 180F);

        float rwingYRot = interpolateFloatRotation(normalizedTime, new float[]{0.0f, 0.5f, 1.0f},
                new float[]{-50.0f, 40.0f, -50.0f});
        Rwing.yRot = 0.7854f + rwingYRot * ((float) Math.PI / 180F);
    }

    /**
     * Apply the sitting animation (resting on ground/surface).
     */
    public static void applySittingAnimation(ModelPart whole, ModelPart head, ModelPart body,
                                             ModelPart torso, ModelPart but, ModelPart Rleg,
                                             ModelPart Lleg, ModelPart Rarm, float ageInTicks) {
        float animLen = 1.5417f;
        // The clip loops every 1.5417 s.
        float normalizedTime = (ageInTicks * 0.05f) % animLen / animLen;

        // Static pose offsets
        body.xRot += -0.61086524f;
        body.z += -5.0f;

        // Head animation
        float[] headTimes = {0.0f, 0.5f / animLen, 1.0f / animLen, 1.5f / animLen};
        head.xRot += interpolateFloatRotation(normalizedTime, headTimes,
                new float[]{0.0f, -0.0636f, -0.2189f, -0.3653f}) * ((float) Math.PI / 180F);
        head.yRot += interpolateFloatRotation(normalizedTime, headTimes,
                new float[]{0.0f, -4.7622f, 3.3614f, -0.7048f}) * ((float) Math.PI / 180F);
        head.zRot += interpolateFloatRotation(normalizedTime, headTimes,
                new float[]{0.0f, -5.7928f, 6.8284f, 0.5233f}) * ((float) Math.PI / 180F);
        // The sampled offset is subtracted from the head's Y position. For example, the 0.5
        // keyframe value lowers Y by 0.5.
        head.y -= interpolateFloatPosition(normalizedTime, headTimes,
                new float[]{0.0f, -0.25f, 0.5f, 0.0f});

        // Static pose adjustments
        Rleg.xRot += -2.2240713f;
        Rleg.yRot += 0.5084493f;
        Rleg.zRot += -0.44611314f;
        Rleg.x += -3.0f;
        Rleg.y += -6.5f;
        Rleg.z += -9.75f;

        Lleg.xRot += -2.224586f;
        Lleg.yRot += -0.46271646f;
        Lleg.zRot += 0.24380854f;
        Lleg.x += 2.75f;
        Lleg.y += -7.0f;
        Lleg.z += -10.25f;

        // More static pose offsets
        but.y += -1.0f;
        torso.y += -2.0f;

        Rarm.xRot += -0.9984994f;
        Rarm.yRot += 0.089661054f;
        Rarm.zRot += 0.09553757f;
        Rarm.x += 0.5f;
        Rarm.y += -1.75f;
        Rarm.z += -2.75f;
    }

    /**
     * Interpolate between float rotation keyframes at the given time.
     */
    private static float interpolateFloatRotation(float normalizedTime, float[] times, float[] values) {
        // Uses the same clamped linear interpolation as interpolateFloatPosition. Times outside
        // the first and last keyframes return the end values, and the arrays must be non-empty,
        // equal in length, and in ascending order.
        if (normalizedTime <= times[0]) {
            return values[0];
        }
        if (normalizedTime >= times[times.length - 1]) {
            return values[values.length - 1];
        }
        for (int i = 0; i < times.length - 1; i++) {
            if (normalizedTime >= times[i] && normalizedTime <= times[i + 1]) {
                // For the float wing curve at time 0.125, t = 0.5, so the left wing value is 45 +
                // (-90) × 0.5 = 0 degrees.
                float t = (normalizedTime - times[i]) / (times[i + 1] - times[i]);
                return values[i] + (values[i + 1] - values[i]) * t;
            }
        }
        return values[values.length - 1];
    }

    /**
     * Interpolate between float position keyframes at the given time.
     */
    private static float interpolateFloatPosition(float normalizedTime, float[] times, float[] values) {
        // Same logic as interpolateFloatRotation. The result is applied in model units rather than
        // converted from degrees.
        if (normalizedTime <= times[0]) {
            return values[0];
        }
        if (normalizedTime >= times[times.length - 1]) {
            return values[values.length - 1];
        }
        for (int i = 0; i < times.length - 1; i++) {
            if (normalizedTime >= times[i] && normalizedTime <= times[i + 1]) {
                float t = (normalizedTime - times[i]) / (times[i + 1] - times[i]);
                return values[i] + (values[i + 1] - values[i]) * t;
            }
        }
        // Only reached when no segment matches, such as a NaN time.
        return values[values.length - 1];
    }
}
