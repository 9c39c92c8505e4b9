/*
 * Sets rotations, and one head offset, on Pipotron model bones for a rest pose, an idle pose,
 * three attack animations and a looping stun. Every method writes ModelPart fields directly. The
 * pose methods touch only some bones, so a caller is expected to run resetModelRotations first and
 * then one pose per frame; otherwise bones keep values from an earlier pose. Time-driven methods
 * scale ticks by 0.05, so 20 ticks map to 1.0. Angles written in degrees are turned into radians
 * with RAD.
 */
package com.callevan.apeescape.client.animation;

import net.minecraft.client.model.geom.ModelPart;

/**
 * Static animation logic for the Pipotron model.
 */
public class PipotronAnimationHelper {

    /**
     * Degrees-to-radians factor (pi/180). Literal angles passed through clampLerp or the keyframe
     * tables are in degrees and are multiplied by this; bare float literals assigned elsewhere are
     * already radians.
     */
    private static final float RAD = 0.017453292f;

    /**
     * Holds vA at or before tA and vB at or after tB, and blends linearly between them. Example:
     * t=0.125, tA=0, tB=0.25, vA=0, vB=27.5 gives 27.5*0.5 = 13.75.
     */
    private static float clampLerp(float t, float tA, float tB, float vA, float vB) {
        if (t <= tA) return vA;
        if (t >= tB) return vB;
        return vA + (vB - vA) * ((t - tA) / (tB - tA));
    }

    /**
     * Reset all Pipotron model bone rotations to the default pose.
     */
    public static void resetModelRotations(
            ModelPart bone13, ModelPart armL, ModelPart armR,
            ModelPart bicepL2, ModelPart bicepR, ModelPart forearmL2, ModelPart forearmR,
            ModelPart handL2, ModelPart handR,
            ModelPart Body, ModelPart LegR2, ModelPart RwholeLeg2, ModelPart pantR2,
            ModelPart legR, ModelPart thighR, ModelPart halflegR, ModelPart FootR, ModelPart cavR,
            ModelPart LegR3, ModelPart RwholeLeg, ModelPart pantR, ModelPart legR4,
            ModelPart thighR2, ModelPart halflegR2, ModelPart FootR2, ModelPart calvR,
            ModelPart shorts, ModelPart Torso, ModelPart toptorso, ModelPart bottorso,
            ModelPart head) {

        // A yRot of about pi turns the root half a turn. applyFlyingVortexAnimation adds its spin
        // on top of this same base.
        bone13.xRot = 0.0f;
        bone13.yRot = 3.1416f;
        bone13.zRot = 0.0f;

        armL.xRot = 0.0f;
        armL.yRot = 0.0f;
        // The arms rest splayed at plus or minus 0.7854 rad. The attack methods add degree offsets
        // to these bases rather than replacing them.
        armL.zRot = -0.7854f;
        armR.xRot = 0.0f;
        armR.yRot = 0.0f;
        armR.zRot = 0.7854f;
        // Left and right forearm bases are mirror images: the yRot and zRot signs are flipped. The
        // attack methods reuse these exact numbers as their additive bases.
        forearmL2.xRot = -0.116f;
        forearmL2.yRot = 0.7736f;
        forearmL2.zRot = -0.2833f;
        forearmR.xRot = -0.116f;
        forearmR.yRot = -0.7736f;
        forearmR.zRot = 0.2833f;

        bicepL2.xRot = 0; bicepL2.yRot = 0; bicepL2.zRot = 0;
        bicepR.xRot = 0; bicepR.yRot = 0; bicepR.zRot = 0;
        handL2.xRot = 0; handL2.yRot = 0; handL2.zRot = 0;
        handR.xRot = 0; handR.yRot = 0; handR.zRot = 0;

        Body.xRot = 0; Body.yRot = 0; Body.zRot = 0;
        LegR2.xRot = 0; LegR2.yRot = 0; LegR2.zRot = 0;
        RwholeLeg2.xRot = 0; RwholeLeg2.yRot = 0; RwholeLeg2.zRot = 0;
        pantR2.xRot = 0; pantR2.yRot = 0; pantR2.zRot = 0;
        legR.xRot = 0; legR.yRot = 0; legR.zRot = 0;
        thighR.xRot = 0; thighR.yRot = 0; thighR.zRot = 0;
        halflegR.xRot = 0; halflegR.yRot = 0; halflegR.zRot = 0;
        FootR.xRot = 0; FootR.yRot = 0; FootR.zRot = 0;
        cavR.xRot = 0; cavR.yRot = 0; cavR.zRot = 0;
        LegR3.xRot = 0; LegR3.yRot = 0; LegR3.zRot = 0;
        RwholeLeg.xRot = 0; RwholeLeg.yRot = 0; RwholeLeg.zRot = 0;
        pantR.xRot = 0; pantR.yRot = 0; pantR.zRot = 0;
        legR4.xRot = 0; legR4.yRot = 0; legR4.zRot = 0;
        thighR2.xRot = 0; thighR2.yRot = 0; thighR2.zRot = 0;
        halflegR2.xRot = 0; halflegR2.yRot = 0; halflegR2.zRot = 0;
        FootR2.xRot = 0; FootR2.yRot = 0; FootR2.zRot = 0;
        calvR.xRot = 0; calvR.yRot = 0; calvR.zRot = 0;
        shorts.xRot = 0; shorts.yRot = 0; shorts.zRot = 0;
        Torso.xRot = 0; Torso.yRot = 0; Torso.zRot = 0;
        toptorso.xRot = 0; toptorso.yRot = 0; toptorso.zRot = 0;
        bottorso.xRot = 0; bottorso.yRot = 0; bottorso.zRot = 0;
        head.xRot = 0; head.yRot = 0; head.zRot = 0;
        // The head position is restored here because applyFlyingVortexAnimation moves head.z, and
        // no other method puts it back.
        head.x = 0.2323f; head.y = -6.3715f; head.z = 1.6415f;
    }

    /**
     * Static idle pose.
     */
    public static void applyIdlePose(ModelPart forearmL2, ModelPart armR, ModelPart forearmR,
                                     ModelPart halflegR, ModelPart FootR, ModelPart FootR2) {
        // Only six bones are set here. All other bones keep whatever the reset gave them.
        forearmL2.xRot = -0.24252066f;
        forearmL2.yRot = 0.3179015f;
        forearmL2.zRot = -0.6490425f;
        armR.xRot = 0.011419688f;
        armR.yRot = -0.086517714f;
        armR.zRot = 0.78490600f;
        forearmR.xRot = -0.11988510f;
        forearmR.yRot = 0.009672344f;
        forearmR.zRot = 0.62993634f;
        halflegR.xRot = -0.34906584f;
        FootR.xRot = -0.91629785f;
        FootR2.xRot = -0.91629785f;
    }

    /**
     * Tentacle attack pose, blended in over the first ticks of the attack and then held.
     */
    public static void applyTentacleAnimation(
            ModelPart Body, ModelPart head, ModelPart armL, ModelPart forearmL2, 
            ModelPart armR, ModelPart forearmR, ModelPart halflegR2, 
            ModelPart halflegR, ModelPart FootR2, ModelPart FootR,
            float attackAgeTicks) {

        float rate = 0.05f;
        // 20 ticks per unit means t reaches its cap of 0.75 after 15 ticks. Every blend below ends
        // by t=0.375, so the pose is held after that. Example: at 2 ticks, t=0.1, so Body =
        // -60*(0.1/0.2083), about -28.8 degrees.
        float t = Math.min(attackAgeTicks * rate, 0.75f);

        Body.xRot  = clampLerp(t, 0f, 0.2083f, 0f, -60f) * RAD;
        head.xRot  = clampLerp(t, 0f, 0.2083f, 0f, 5f) * RAD;

        // Fixed forearmL2 pose
        forearmL2.xRot = -0.18270473f;
        forearmL2.yRot = 0.35484314f;
        forearmL2.zRot = -0.46829444f;

        // Left arm
        armL.xRot  = clampLerp(t, 0f, 0.25f, 0f, 27.5000f) * RAD;
        armL.yRot  = clampLerp(t, 0f, 0.25f, 0f, -35.0000f) * RAD;
        armL.zRot = -1.0035661f;

        // Right arm
        armR.xRot  = clampLerp(t, 0f, 0.25f, 0f, 20.6222f) * RAD;
        armR.yRot  = clampLerp(t, 0f, 0.25f, -5.0f, -51.8283f) * RAD;
        // The degree offset is added to the 0.7854 rad base. At t=0 it is already 7.5 degrees, so
        // the starting arm angle differs from the reset pose.
        armR.zRot  = 0.7854f + (clampLerp(t, 0f, 0.25f, 7.5000f, -33.5213f) * RAD);

        // Right forearm
        forearmR.xRot = -0.116f + (clampLerp(t, 0f, 0.25f, -0.2361f, -0.4111f) * RAD);
        forearmR.yRot = -0.7736f + (clampLerp(t, 0f, 0.25f, 43.9788f, 31.5705f) * RAD);
        forearmR.zRot =  0.2833f + (clampLerp(t, 0f, 0.25f, 12.4148f, 13.9392f) * RAD);

        // Legs
        halflegR2.xRot = clampLerp(t, 0f, 0.375f, 0f, -22.5000f) * RAD;
        // The blend starts at -20 degrees, which equals the idle pose's -0.34906584 rad. This lets
        // a switch from idle continue without a jump.
        halflegR.xRot = clampLerp(t, 0, 0.3333f, -20f, -42.5000f) * RAD;

        // The feet keep the same fixed tilt used by the idle and stun poses.
        FootR2.xRot = -0.91629785f;
        FootR.xRot = -0.91629785f;
    }

    /**
     * Dark seance attack animation.
     */
    public static void applyDarkSeanceAnimation(
            ModelPart head,
            ModelPart armL, ModelPart forearmL2,
            ModelPart armR, ModelPart forearmR, ModelPart handR, ModelPart handL2,
            ModelPart halflegR, ModelPart FootR2, ModelPart FootR,
            float attackAgeTicks) {

        float rate = 0.05f;
        // Every blend below reads poseT and finishes at 0.45, that is after 9 ticks. From then on
        // the pose is held unchanged.
        float t = Math.min(attackAgeTicks * rate, 1.5f);
        float poseT = Math.min(t, 0.5f);

        head.xRot = clampLerp(poseT, 0f, 0.45f, 0f, 37.5000f) * RAD;

        armL.xRot = clampLerp(poseT, 0f, 0.45f, 0f, 105.9479f) * RAD;
        armL.yRot = clampLerp(poseT, 0f, 0.45f, 0f, -7.3010f) * RAD;
        // The lerp offset runs from -12.5 to 28.9759 degrees and is added to the -0.7854 rad base.
        armL.zRot = -0.7854f + (clampLerp(poseT, 0f, 0.45f, -12.5f, 28.9759f) * RAD);

        forearmL2.xRot = -0.116f + (clampLerp(poseT, 0f, 0.45f, -3.8219f, 31.2171f) * RAD);
        forearmL2.yRot =  0.7736f + (clampLerp(poseT, 0f, 0.45f, -23.9930f, -27.3763f) * RAD);
        forearmL2.zRot = -0.2833f + (clampLerp(poseT, 0f, 0.45f, -10.5994f, -26.0297f) * RAD);

        armR.xRot = clampLerp(poseT, 0f, 0.45f, 0f, 58.9222f) * RAD;
        armR.yRot = clampLerp(poseT, 0f, 0.45f, -5f, -25.5274f) * RAD;
        armR.zRot = 0.7854f + (clampLerp(poseT, 0f, 0.45f, 7.5f, -32.0799f) * RAD);

        forearmR.xRot = -0.116f + (clampLerp(poseT, 0f, 0.45f, -0.2361f, 102.1318f) * RAD);
        forearmR.yRot =  -0.7736f + (clampLerp(poseT, 0f, 0.45f, 43.9788f, -0.6715f) * RAD);
        forearmR.zRot =  0.2833f + (clampLerp(poseT, 0f, 0.45f, 12.4148f, -25.6532f) * RAD);

        handR.xRot = clampLerp(poseT, 0f, 0.45f, 0f, 32.5000f) * RAD;
        handL2.xRot = clampLerp(poseT, 0f, 0.45f, 0f, 20.0000f) * RAD;

        // halflegR is snapped to a fixed angle with no blend, unlike the arms.
        halflegR.xRot = -0.43633232f;

        FootR2.xRot = -0.91629785f;
        FootR.xRot = -0.91629785f;
    }

    /**
     * Flying vortex attack: full body spin every half-second cycle.
     */
    public static void applyFlyingVortexAnimation(
            ModelPart bone13,
            ModelPart head,
            ModelPart armL, ModelPart forearmL2,
            ModelPart armR, ModelPart forearmR, ModelPart handR, ModelPart handL2,
            ModelPart halflegR, ModelPart halflegR2, ModelPart FootR2, ModelPart FootR,
            float attackAgeTicks) {

        float vortexRate = 0.05f;
        // The phase wraps every 0.5, which is 10 ticks, so spinT climbs from 0 to just under 1
        // once per 10 ticks. Example: at 15 ticks, 0.75 % 0.5 = 0.25, spinT is 0.5, and the twist
        // is -180 degrees.
        float rawSpin = attackAgeTicks * vortexRate % 0.5f;
        float spinT = rawSpin / 0.5f;

        // Moving the head along z is the one position change in this class; resetModelRotations
        // restores it.
        head.z = -0.3585f;

        // A full -360 degree turn per cycle makes the wrap back to 0 look continuous.
        float vortexTwist = -360.0f * spinT;
        bone13.yRot = 3.1416f + (vortexTwist * RAD);

        // The arm and leg angles are fixed radians set at once, so this pose snaps in rather than
        // blending.
        armL.xRot = 1.823555f;
        armL.yRot = -0.1733426f;
        armL.zRot = -0.10934669f;
        forearmL2.xRot = -1.7420099f;
        forearmL2.yRot = 0.011119723f;
        forearmL2.zRot = -0.4060979f;

        armR.xRot = 1.0776238f;
        armR.yRot = -0.17955598f;
        armR.zRot = 0.067076564f;
        forearmR.xRot = -0.11088269f;
        forearmR.yRot = -0.04667902f;
        forearmR.zRot = 0.15314208f;
        handR.xRot = -0.5235988f;

        halflegR2.xRot = -0.47996554f;

        halflegR.xRot = -0.43633232f;
        FootR2.xRot = -0.91629785f;
        FootR.xRot = -0.91629785f;
    }

    /**
     * Looping stunned animation driven by keyframed head rotations.
     */
    public static void applyStunnedAnimation(
            ModelPart head,
            ModelPart armL, ModelPart armR,
            ModelPart halflegR, ModelPart halflegR2, ModelPart FootR, ModelPart FootR2,
            float ageInTicks) {

        float rate = 0.05f;
        // norm loops from 0 to 1 every 30 ticks (1.5 / 0.05). Example: at 15 ticks, 0.75/1.5 =
        // 0.5, which falls between keys 0.3333 and 0.5278.
        float norm = (ageInTicks * rate % 1.5f) / 1.5f;

        // The time table and the three value tables must be the same length. The first and last
        // values of each axis match, so the loop has no jump.
        float[] times = {0.0f, 0.1667f, 0.3333f, 0.5278f, 0.6667f, 0.8333f, 1.0f};
        float[] headX = {-15.0000f, -14.6599f, 10.7350f, 17.9480f, 15.2945f, 0.2945f, -15.0000f};
        float[] headY = {0f, 3.2113f, 1.3780f, 10.6474f, 14.2370f, 14.2370f, 0f};
        float[] headZ = {0f, 12.0868f, 21.9257f, -4.1403f, -16.4052f, -16.4052f, 0f};

        // Each axis is sampled at the same norm from its own table. The result is in degrees until
        // multiplied by RAD.
        head.xRot = MonkeyAnimationHelper.interpolateKeyframes(norm, times, headX) * RAD;
        head.yRot = MonkeyAnimationHelper.interpolateKeyframes(norm, times, headY) * RAD;
        head.zRot = MonkeyAnimationHelper.interpolateKeyframes(norm, times, headZ) * RAD;
        // The arms keep their rest zRot bases but are held at a fixed -0.5236 rad xRot while
        // stunned.
        armL.xRot = -0.5235988f;
        armL.yRot = 0f;
        armL.zRot = -0.7854f;
        armR.xRot = -0.5235988f;
        armR.yRot = 0f;
        armR.zRot = 0.7854f;

        // Both lower legs share one fixed angle here, while the attack poses set them separately.
        halflegR.xRot  = -0.34906584f;
        halflegR2.xRot = -0.34906584f;

        FootR.xRot = -0.91629785f;
        FootR2.xRot = -0.91629785f;
    }
}
