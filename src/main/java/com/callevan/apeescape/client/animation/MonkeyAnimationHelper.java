/*
 * Poses the parts of a monkey model in place on each frame, using static helpers and keeping no
 * state of its own apart from constants. Reset methods write rest rotations, positions and scales
 * back. Each animation entry point turns a clock into a phase from 0 to 1: ageInTicks, limbSwing,
 * or an entity's start tick plus partialTick. The matching keyframe method then reads degree
 * tracks through interpolateKeyframes and writes radians. Because parts are mutated in place,
 * order matters: reset first, then animate, and run applyPupilFix last, once the head rotation is
 * final. Alert and run build on the ±0.7854 upper-arm roll that the reset writes.
 */
package com.callevan.apeescape.client.animation;

import com.callevan.apeescape.client.render.MonkeyRenderState;
import com.callevan.apeescape.entity.MonkeyEntity;
import com.callevan.apeescape.entity.RedMonkeyEntity;

import net.minecraft.client.model.geom.ModelPart;

/**
 * Helper class for monkey animations and transformations
 */
public class MonkeyAnimationHelper {

    /**
     * Rest pitch, in radians, that resetVillagerMonkeyModelRotations writes to the villager arms
     * part, where every other villager angle is reset to zero.
     */
    private static final float VILLAGER_ARMS_DEFAULT_XROT = -0.7505F;

    // Constants for stunned animation offsets
    private static final float STUNNED_Y_OFFSET = 2.5F;
    /**
     * These offsets are the gaps between rest and stunned positions in model units. The y shift of
     * 2.5 takes armL y from -5.7575 to -3.2575 and Torso y from 1.6818 to 4.1818. The leg shift of
     * 1.5 moves LegR3 z from 0.7957 to 2.2957, and LegR2 z likewise.
     */
    private static final float STUNNED_LEG_FORWARD_OFFSET = 1.5F;
    /**
     * The stunned head sits at z 1.6415 against its rest z of 0.1415, a 1.5 shift. Its y of
     * -3.8715 is the rest y of -6.3715 plus the 2.5 y offset.
     */
    private static final float STUNNED_HEAD_FORWARD_OFFSET = 1.5F;
    
    /**
     * Linear interpolation between keyframes for smooth animation
     * 
     * @param normalizedTime The current normalized time value (0-1)
     * @param times Array of keyframe times
     * @param values Array of values at each keyframe
     * @return The interpolated value at the current time
     */
    public static float interpolateKeyframes(float normalizedTime, float[] times, float[] values) {
        // Times must be in ascending order, non-empty and the same length as values; an empty
        // array throws here. Inputs before the first or after the last key clamp to the end
        // values. That clamp is how play-once animations hold their final pose. It also returns
        // the first key when a negative clock makes Java's % yield a negative phase.
        if (normalizedTime <= times[0]) return values[0];
        if (normalizedTime >= times[times.length - 1]) return values[values.length - 1];
        
        // Find the two keyframes we're between
        for (int i = 0; i < times.length - 1; i++) {
            // The scan is linear and the first matching segment wins. At an exact interior key
            // time, the earlier segment matches with t equal to 1 and returns that key's value.
            // With ascending times, a zero-width segment is never divided by, because the segment
            // ending at that time matches first.
            if (normalizedTime >= times[i] && normalizedTime <= times[i + 1]) {
                // Linear interpolation between these two keyframes
                float t = (normalizedTime - times[i]) / (times[i + 1] - times[i]);
                // Worked example: with times {0, 0.5, 1} and values {17.5, -30, 17.5}, an input of
                // 0.25 picks i = 0 and t = 0.5. The result is 17.5 + (-47.5 × 0.5) = -6.25.
                return values[i] + (values[i + 1] - values[i]) * t;
            }
        }
        
        // Fallback (shouldn't happen, but just in case)
        return values[values.length - 1];
    }
    
    /**
     * Reset all model part rotations to default values
     */
    public static void resetModelRotations(
            ModelPart head, ModelPart armL, ModelPart armR, ModelPart bicepL,
            ModelPart bicepR, ModelPart forearmL, ModelPart forearmR, ModelPart handL, ModelPart handR,
            ModelPart LegR3, ModelPart LegR2, ModelPart legR, ModelPart legR4, ModelPart thighR,
            ModelPart thighR2, ModelPart halflegR, ModelPart halflegR2, ModelPart FootR, ModelPart FootR2,
            ModelPart cavR, ModelPart calvR, ModelPart pantR, ModelPart pantR2, ModelPart shorts,
            ModelPart toptorso, ModelPart bottorso, ModelPart Torso, ModelPart RwholeLeg,
            ModelPart RwholeLeg2, ModelPart bone13) {
        
        // Reset leg parts
        LegR3.xRot = 0.0F; LegR3.yRot = 0.0F; LegR3.zRot = 0.0F;
        // Parts reached without a null check must be non-null; only cavR, forearmL, handL, Torso,
        // head and bone13 are guarded. legR4, thighR, thighR2, FootR, FootR2, cavR and calvR get
        // only xRot cleared, because no method in this class writes their yRot or zRot.
        LegR2.xRot = 0.0F; LegR2.yRot = 0.0F; LegR2.zRot = 0.0F;
        legR.xRot = 0.0F; legR.yRot = 0.0F; legR.zRot = 0.0F;
        legR4.xRot = 0.0F;
        thighR.xRot = 0.0F;
        thighR2.xRot = 0.0F;
        halflegR.xRot = 0.0F; halflegR.yRot = 0.0F; halflegR.zRot = 0.0F;
        halflegR2.xRot = 0.0F; halflegR2.yRot = 0.0F; halflegR2.zRot = 0.0F;
        FootR.xRot = 0.0F;
        FootR2.xRot = 0.0F;
        if (cavR != null) cavR.xRot = 0.0F;
        calvR.xRot = 0.0F;
        
        // Reset pants
        pantR.xRot = 0.0F; pantR.yRot = 0.0F; pantR.zRot = 0.0F;
        pantR2.xRot = 0.0F; pantR2.yRot = 0.0F; pantR2.zRot = 0.0F;
        
        // Reset arm parts (upper arms keep their permanent -45° / 45° roll)
        armL.xRot = 0.0F; armL.yRot = 0.0F; armL.zRot = -0.7854F;
        // The ±0.7854 roll is the base that applyAlertedAnimationKeyframes adds its keyframe
        // angles to and that the run animation writes back. Changing the value here means changing
        // those too, or the arms will jump between animations.
        armR.xRot = 0.0F; armR.yRot = 0.0F; armR.zRot = 0.7854F;
        // Beyond its rotation, forearmL gets its position back here. Swimming shifts it by (-1.25,
        // -0.25, -3.5) from this rest point, and the same numbers appear in resetWalkPositions and
        // the swim REST_forearmL values.
        if (forearmL != null) {
            forearmL.x = -8.0805F;
            forearmL.y = 1.1454F;
            forearmL.z = 1.9820F;
            forearmL.xRot = -0.1160F;
            forearmL.yRot = 0.7736F;
            forearmL.zRot = -0.2833F;
        }
        // This is forearmR's rest rotation, the mirror of forearmL with y and z signs flipped. The
        // alerted animation adds its keyframe angles to exactly these three values, so at phase 0
        // the arm is unchanged.
        forearmR.xRot = -0.1160F; forearmR.yRot = -0.7736F; forearmR.zRot = 0.2833F;
        bicepL.xRot = 0.0F; bicepL.yRot = 0.0F; bicepL.zRot = 0.0F;
        bicepR.xRot = 0.0F; bicepR.yRot = 0.0F; bicepR.zRot = 0.0F;
        if (handL != null) { handL.xRot = 0.0F; handL.yRot = 0.0F; handL.zRot = 0.0F; }
        handR.xRot = 0.0F; handR.yRot = 0.0F; handR.zRot = 0.0F;
        
        // Reset body parts
        toptorso.xRot = 0.0F; toptorso.yRot = 0.0F; toptorso.zRot = 0.0F;
        bottorso.xRot = 0.0F; bottorso.yRot = 0.0F; bottorso.zRot = 0.0F;
        // Torso is optional, and the same guard protects its position restore further down.
        if (Torso != null) { Torso.xRot = 0.0F; Torso.yRot = 0.0F; Torso.zRot = 0.0F; }
        
        // Reset shorts
        shorts.xRot = 0.0F; shorts.yRot = 0.0F; shorts.zRot = 0.0F;
        
        // Reset whole legs
        RwholeLeg.xRot = 0.0F; RwholeLeg.yRot = 0.0F; RwholeLeg.zRot = 0.0F;
        RwholeLeg2.xRot = 0.0F; RwholeLeg2.yRot = 0.0F; RwholeLeg2.zRot = 0.0F;
        
        // Only head.zRot is cleared, so head xRot and yRot keep whatever was last written to them
        // until an animation sets them.
        if (head != null) { head.zRot = 0.0F; }
        if (bone13 != null) { bone13.xRot = 0.0F; bone13.zRot = 0.0F; }
        // These positions undo the stunned pose, which moves Torso y to 4.1818 and head to y
        // -3.8715, z 1.6415. Each rest value here is 2.5 lower in y, and for the head also 1.5
        // lower in z.
        if (Torso != null) { Torso.x = -2.1648F; Torso.y = 1.6818F; Torso.z = 0.4804F; }
        if (head != null) { head.x = 0.2323F; head.y = -6.3715F; head.z = 0.1415F; }
    }
    
    /**
     * Reset walk animation positions to default values
     * This should be called when transitioning away from walk animations to ensure
     * smooth transitions without position jumps.
     */
    public static void resetWalkPositions(
            ModelPart LegR3, ModelPart calvR, ModelPart pantR, ModelPart armL,
            ModelPart armR, ModelPart FootR2, ModelPart legR4, ModelPart halflegR2,
            ModelPart LegR2, ModelPart pantR2, ModelPart legR, ModelPart thighR,
            ModelPart halflegR, ModelPart FootR, ModelPart cavR, ModelPart forearmL) {
        
        // Reset LegR3 to default hip position
        LegR3.x = 2.2323F;
        // Every value here matches a REST_ local in applyWalkingAnimationKeyframes, which writes
        // rest plus delta. After this call each leg part is where the walk cycle puts it with zero
        // delta, so both sets of numbers must change together.
        LegR3.y = 4.1250F;
        LegR3.z = 0.7957F;
        
        // calvR and cavR share the same rest offsets: (0, -4.1188, -2.6735).
        calvR.x = 0.0F;
        calvR.y = -4.1188F;
        calvR.z = -2.6735F;
        
        pantR.x = 0.1250F;
        pantR.y = -0.8750F;
        pantR.z = -0.1952F;
        
        // Reset arms to default shoulder position (skip if null)
        if (armL != null) {
            // The arms are guarded here, unlike in resetModelRotations. These are the shoulder
            // pivots that stunned lowers by 2.5 in y and that swimming moves for armR.
            armL.setPos(-2.4414F, -5.7575F, 0.6933F);
        }
        if (armR != null) {
            armR.setPos(2.8323F, -5.8215F, -0.3585F);
        }
        
        // FootR2, legR4 and halflegR2 take the same values as FootR, legR and halflegR below.
        FootR2.x = 0.0F;
        FootR2.y = -0.0627F;
        FootR2.z = -0.0072F;
        
        legR4.x = 0.0F;
        legR4.y = 3.1974F;
        legR4.z = -0.5956F;
        
        halflegR2.x = 0.0F;
        halflegR2.y = 4.0561F;
        halflegR2.z = 1.8663F;
        
        // LegR2 mirrors LegR3 across x (-1.9677 vs 2.2323) and shares its y and z.
        LegR2.x = -1.9677F;
        LegR2.y = 4.1250F;
        LegR2.z = 0.7957F;
        
        pantR2.x = 0.1250F;
        pantR2.y = -0.8750F;
        pantR2.z = -0.1952F;
        
        legR.x = 0.0F;
        legR.y = 3.1974F;
        legR.z = -0.5956F;
        
        thighR.x = 0.0F;
        thighR.y = -4.6483F;
        thighR.z = -0.0796F;
        
        halflegR.x = 0.0F;
        halflegR.y = 4.0561F;
        halflegR.z = 1.8663F;
        
        FootR.x = 0.0F;
        FootR.y = -0.0627F;
        FootR.z = -0.0072F;
        
        // cavR is optional here, as it is in resetModelRotations and the walk keyframes.
        if (cavR != null) {
            cavR.x = 0.0F;
            cavR.y = -4.1188F;
            cavR.z = -2.6735F;
        }
        
        // Reset forearmL to its default position
        if (forearmL != null) {
            // This is the same forearmL rest point that resetModelRotations writes; the position
            // is restored without touching its rotation.
            forearmL.x = -8.0805F;
            forearmL.y = 1.1454F;
            forearmL.z = 1.9820F;
        }
    }
    
    /**
     * Reset punch animation transformations
     */
    public static void resetPunchAnimationTransforms(ModelPart bone13, ModelPart handL) {
        // Reset bone13 scale
        if (bone13 != null) {
            // applyPunchAnimationKeyframes writes bone13's y scale, from 0.8 to 1, during wind-up,
            // and handL's scale up to about 1.79 during the strike. In this class, a reset such as
            // this one is what sets those scales back to 1 once punching stops.
            bone13.xScale = 1.0F;
            bone13.yScale = 1.0F;
            bone13.zScale = 1.0F;
        }
        
        // Reset handL scale
        if (handL != null) {
            handL.xScale = 1.0F;
            handL.yScale = 1.0F;
            handL.zScale = 1.0F;
        }
    }
    
    /**
     * Reset all animation transformations to default values
     */
    public static void resetAllAnimationTransforms(
            ModelPart LegR3, ModelPart Body, ModelPart head, ModelPart pantR,
            ModelPart shorts, ModelPart thighR2, ModelPart bone13, ModelPart armL,
            ModelPart armR, ModelPart forearmR, ModelPart legR4, ModelPart halflegR2,
            ModelPart LegR2, ModelPart pantR2, ModelPart thighR,
            ModelPart halflegR, ModelPart BACKPACK) {
        
        // Reset bone13
        if (bone13 != null) {
            // Undoes the parts of the rockets pose on bone13, Body and BACKPACK: bone13 pitch and
            // scale, Body pitch, and backpack scale. Each is null-guarded.
            bone13.xRot = 0.0F;
            bone13.zRot = 0.0F;
            bone13.xScale = 1.0F;
            bone13.yScale = 1.0F;
            bone13.zScale = 1.0F;
        }
        
        // Reset Body
        if (Body != null) {
            Body.xRot = 0.0F;
            Body.yRot = 0.0F;
            Body.zRot = 0.0F;
        }
        
        // Reset backpack scale
        if (BACKPACK != null) {
            BACKPACK.xScale = 1.0F;
            BACKPACK.yScale = 1.0F;
            BACKPACK.zScale = 1.0F;
        }
    }
    
    /**
     * Reset Creeper monkey model rotations
     */
    public static void resetCreeperMonkeyModelRotations(
            ModelPart head, ModelPart body, ModelPart leftHindLeg,
            ModelPart rightHindLeg, ModelPart leftFrontLeg, ModelPart rightFrontLeg) {
        
        // Zeroes pitch and roll only; yRot is not written, so any yaw set elsewhere stays. All six
        // parts are dereferenced directly and must be non-null.
        head.xRot = 0;
        head.zRot = 0;
        body.xRot = 0;
        body.zRot = 0;
        leftHindLeg.xRot = 0;
        leftHindLeg.zRot = 0;
        rightHindLeg.xRot = 0;
        rightHindLeg.zRot = 0;
        leftFrontLeg.xRot = 0;
        leftFrontLeg.zRot = 0;
        rightFrontLeg.xRot = 0;
        rightFrontLeg.zRot = 0;
    }
    
    /**
     * Reset Pig monkey model rotations
     */
    public static void resetPigMonkeyModelRotations(
            ModelPart head, ModelPart body, ModelPart leftHindLeg,
            ModelPart rightHindLeg, ModelPart leftFrontLeg, ModelPart rightFrontLeg) {
        
        // Same body of writes as the creeper reset: pitch and roll zeroed, yaw untouched, and no
        // null checks.
        head.xRot = 0;
        head.zRot = 0;
        body.xRot = 0;
        body.zRot = 0;
        leftHindLeg.xRot = 0;
        leftHindLeg.zRot = 0;
        rightHindLeg.xRot = 0;
        rightHindLeg.zRot = 0;
        leftFrontLeg.xRot = 0;
        leftFrontLeg.zRot = 0;
        rightFrontLeg.xRot = 0;
        rightFrontLeg.zRot = 0;
    }
    
    /**
     * Reset Villager monkey model rotations
     */
    public static void resetVillagerMonkeyModelRotations(
            ModelPart head, ModelPart body, ModelPart bodywear,
            ModelPart arms, ModelPart leftLeg, ModelPart rightLeg) {
        
        // Same pattern as the pig and creeper resets, except that the arms part returns to
        // VILLAGER_ARMS_DEFAULT_XROT instead of zero.
        head.xRot = 0;
        head.zRot = 0;
        body.xRot = 0;
        body.zRot = 0;
        bodywear.xRot = 0;
        bodywear.zRot = 0;
        arms.xRot = VILLAGER_ARMS_DEFAULT_XROT;
        arms.zRot = 0;
        leftLeg.xRot = 0;
        leftLeg.zRot = 0;
        rightLeg.xRot = 0;
        rightLeg.zRot = 0;
    }
    
    /**
     * Apply pupil fix to make pupils stay consistent during head transformations
     */
    public static void applyPupilFix(ModelPart head, ModelPart hexadecagon, ModelPart hexadecagon2) {
        // Counter-rotate the pupils against the head rotation
        if (hexadecagon != null) {
            // Each pupil angle is set to the negation of the head's current angle, so if head.xRot
            // is 0.2, the pupils get -0.2. The head is read here, so call this only after every
            // head rotation for the frame is written; an earlier call uses a stale angle.
            hexadecagon.xRot = -head.xRot;
            hexadecagon.yRot = -head.yRot;
            hexadecagon.zRot = -head.zRot;
        }
        
        // The second pupil gets the identical counter-rotation; each pupil is skipped on its own
        // when null.
        if (hexadecagon2 != null) {
            hexadecagon2.xRot = -head.xRot;
            hexadecagon2.yRot = -head.yRot;
            hexadecagon2.zRot = -head.zRot;
        }
    }
    
    /**
     * Apply only the stunned head animation without affecting body position
     * This is useful for applying stunned animation on top of other animations
     */
    public static void applyStunnedHeadOnly(ModelPart head, float ageInTicks) {
        // Multiplying by 0.05 turns ticks into seconds at 20 ticks per second, so the 1.5 s loop
        // lasts 30 ticks. For example, ageInTicks 40 gives 2.0 s, which wraps to 0.5 s and a phase
        // of 0.3333. That phase lands exactly on the third key: head pitch 10.735 degrees.
        float time = ageInTicks * 0.05f;
        float duration = 1.5f;
        float animationTime = time % duration;
        
        float normalizedTime = animationTime / duration;
        
        // These tracks duplicate the head tracks in applyStunnedAnimationKeyframes and must be
        // kept identical. Each track ends on its start value (-15, 0, 0 degrees), so the loop
        // wraps without a jump.
        float xRot = interpolateKeyframes(normalizedTime, 
            new float[]{0.0f, 0.1667f, 0.3333f, 0.5278f, 0.6667f, 0.8333f, 1.0f},
            new float[]{-15.0f, -14.6599f, 10.7350f, 17.9480f, 15.2945f, 0.2945f, -15.0f});
        
        float yRot = interpolateKeyframes(normalizedTime,
            new float[]{0.0f, 0.1667f, 0.3333f, 0.5278f, 0.6667f, 0.8333f, 1.0f},
            new float[]{0.0f, 3.2113f, 1.3780f, 10.6474f, 14.2370f, 14.2370f, 0.0f});
        
        float zRot = interpolateKeyframes(normalizedTime,
            new float[]{0.0f, 0.1667f, 0.3333f, 0.5278f, 0.6667f, 0.8333f, 1.0f},
            new float[]{0.0f, 12.0868f, 21.9257f, -4.1403f, -16.4052f, -16.4052f, 0.0f});
        
        // Apply head animation with full intensity
        head.xRot = xRot * ((float)Math.PI / 180.0f);
        // Only head rotation is written; positions are left as set, which is what lets this layer
        // over another pose.
        head.yRot = yRot * ((float)Math.PI / 180.0f);
        head.zRot = zRot * ((float)Math.PI / 180.0f);
    }
    
    /**
     * Apply stunned animation transformations
     */
    public static void applyStunnedAnimation(
            ModelPart head, ModelPart armL, ModelPart armR, ModelPart bicepL,
            ModelPart forearmL, ModelPart forearmR, ModelPart LegR3, ModelPart LegR2,
            ModelPart pantR, ModelPart pantR2, ModelPart shorts, ModelPart Torso,
            ModelPart bottorso, float ageInTicks) {
        
        // Loop the stunned animation
        float time = ageInTicks * 0.05f;
        // This is the same 30-tick clock as applyStunnedHeadOnly, so both produce the same head
        // angle for the same ageInTicks.
        float duration = 1.5f;
        float animationTime = time % duration;
        
        float normalizedTime = animationTime / duration;
        
        applyStunnedAnimationKeyframes(head, armL, armR, bicepL, forearmL, forearmR, 
                LegR3, LegR2, pantR, pantR2, shorts, Torso, bottorso, normalizedTime);
    }
    
    /**
     * Apply stunned animation transformations
     * Positions are the rest positions lowered by 2.5 and, for head and legs, pushed forward by 1.5
     */
    public static void applyStunnedAnimationKeyframes(
            ModelPart head, ModelPart armL, ModelPart armR, ModelPart bicepL,
            ModelPart forearmL, ModelPart forearmR, ModelPart LegR3, ModelPart LegR2,
            ModelPart pantR, ModelPart pantR2, ModelPart shorts, ModelPart Torso,
            ModelPart bottorso, float normalizedTime) {
        
        // Positions here are absolute, not deltas. Torso y 4.1818 is its rest y of 1.6818 plus
        // 2.5, and resetModelRotations or resetWalkPositions puts these parts back. Only the head
        // rotation depends on normalizedTime; the rest is a fixed pose.
        if (Torso != null) {
            Torso.y = 4.1818F;
        }
        
        head.y = -3.8715F;
        head.z = 1.6415F;
        
        // For the arms only y moves, by 2.5 from -5.7575 and -5.8215; x and z stay at rest.
        armL.setPos(-2.4414F, -3.2575002F, 0.6933F);
        armR.setPos(2.8323F, -3.3214998F, -0.3585F);
        // For the legs only z moves, by 1.5; y stays at the rest value of 4.125.
        LegR3.setPos(2.2323F, 4.1250F, 2.2957F);
        LegR2.setPos(-1.9677F, 4.1250F, 2.2957F);
        
        // These fixed leg angles are in radians. LegR2 below uses a similar pitch with yaw and
        // roll of the opposite sign.
        LegR3.xRot = 1.29557F;
        LegR3.yRot = 0.2367766F;
        LegR3.zRot = -0.112760484F;
        
        // Example: at a phase of 0.25, the segment runs from 0.1667 to 0.3333 and t = 0.5. The
        // pitch is then -14.6599 + 25.3949 × 0.5 ≈ -1.96 degrees.
        float xRot = interpolateKeyframes(normalizedTime, 
            new float[]{0.0f, 0.1667f, 0.3333f, 0.5278f, 0.6667f, 0.8333f, 1.0f},
            new float[]{-15.0f, -14.6599f, 10.7350f, 17.9480f, 15.2945f, 0.2945f, -15.0f});
        
        float yRot = interpolateKeyframes(normalizedTime,
            new float[]{0.0f, 0.1667f, 0.3333f, 0.5278f, 0.6667f, 0.8333f, 1.0f},
            new float[]{0.0f, 3.2113f, 1.3780f, 10.6474f, 14.2370f, 14.2370f, 0.0f});
        
        float zRot = interpolateKeyframes(normalizedTime,
            new float[]{0.0f, 0.1667f, 0.3333f, 0.5278f, 0.6667f, 0.8333f, 1.0f},
            new float[]{0.0f, 12.0868f, 21.9257f, -4.1403f, -16.4052f, -16.4052f, 0.0f});
        
        head.xRot = xRot * ((float)Math.PI / 180.0f);
        head.yRot = yRot * ((float)Math.PI / 180.0f);
        head.zRot = zRot * ((float)Math.PI / 180.0f);
        
        pantR.xRot = -0.47996554F;
        shorts.xRot = 0.43633232F;
        
        if (Torso != null) {
            Torso.xRot = -0.34906584F;
        }
        
        // armL.zRot and all of armR's rotation are left alone, so the stunned arms rely on the
        // ±0.7854 roll from resetModelRotations having run first this frame.
        armL.xRot = -0.28797933F;
        if (forearmL != null) {
            forearmL.zRot = -0.30543262F;
        }
        bicepL.yRot = 0.2617994F;
        forearmR.xRot = -0.20386842F;
        forearmR.yRot = -0.5332958F;
        forearmR.zRot = 0.22360285F;
        bottorso.xRot = 0.31415927F;
        LegR2.xRot = 1.2844279F;
        LegR2.yRot = -0.41213158F;
        LegR2.zRot = 0.117408305F;
        pantR2.xRot = -0.41887903F;
    }
    
    /**
     * Apply alerted animation transformations
     */
    public static void applyAlertedAnimation(
            ModelPart head, ModelPart armL, ModelPart armR, ModelPart bicepL,
            ModelPart bicepR, ModelPart forearmL, ModelPart forearmR, ModelPart handR,
            ModelPart LegR3, ModelPart LegR2, ModelPart legR, ModelPart halflegR,
            ModelPart halflegR2, ModelPart shorts, ModelPart bottorso, ModelPart toptorso,
            MonkeyEntity entity, float partialTick) {
        // Get the alert animation start tick to continue from where we left off
        int alertStartTick = entity.getAlertAnimationStartTick();
        // Adding partialTick to the whole ticks since the recorded start keeps the motion smooth
        // between ticks. A start tick later than tickCount gives a negative age, which clamps to
        // the first keys.
        float alertAgeInTicks = entity.tickCount - alertStartTick + partialTick;
        // 0.4583 s is about 9.2 ticks. Because of the Math.min below, the phase stops at 1 and the
        // final pose is held instead of looping.
        float duration = 0.4583f;
        // Play once and hold the final pose
        float animationTime = Math.min(alertAgeInTicks * 0.05f, duration);
        
        // Example: 3 ticks in, the time is 0.15 s and the phase is 0.15 / 0.4583 ≈ 0.327.
        float normalizedTime = animationTime / duration;
        
        applyAlertedAnimationKeyframes(head, armL, armR, bicepL, bicepR, forearmL, forearmR, handR,
                LegR3, LegR2, legR, halflegR, halflegR2, shorts, bottorso, toptorso, normalizedTime);
    }
    
    /**
     * Apply alerted animation transformations
     */
    public static void applyAlertedAnimationKeyframes(
            ModelPart head, ModelPart armL, ModelPart armR, ModelPart bicepL,
            ModelPart bicepR, ModelPart forearmL, ModelPart forearmR, ModelPart handR,
            ModelPart LegR3, ModelPart LegR2, ModelPart legR, ModelPart halflegR,
            ModelPart halflegR2, ModelPart shorts, ModelPart bottorso, ModelPart toptorso,
            float normalizedTime) {
        
        // LegR3 - rotation.Z animation
        float legR3ZRot = interpolateKeyframes(normalizedTime, 
            new float[]{0.0f, 0.5455f},
            new float[]{-17.5f, -42.5f});
        // Most tracks here end at 0.5455 of the phase, which is 0.25 s or 5 ticks, and clamp after
        // that. Continuing the 3-tick example: t = 0.327 / 0.5455 ≈ 0.6, so LegR3 roll is -17.5 +
        // (-25 × 0.6) = -32.5 degrees.
        LegR3.zRot = legR3ZRot * ((float)Math.PI / 180.0f);
        
        // head - rotation.X animation
        float headXRot = interpolateKeyframes(normalizedTime,
            new float[]{0.0f, 0.5455f},
            new float[]{-15.0f, 7.5f});
        // Head pitch goes from -15 to 7.5 degrees over the same 5 ticks.
        head.xRot = headXRot * ((float)Math.PI / 180.0f);
        
        // shorts - rotation.X animation
        float shortsXRot = interpolateKeyframes(normalizedTime,
            new float[]{0.0f, 0.5455f},
            new float[]{0.0f, -15.0f});
        shorts.xRot = shortsXRot * ((float)Math.PI / 180.0f);
        
        // armL - rotation.X, Y, Z animation
        float armLXRot = interpolateKeyframes(normalizedTime,
            new float[]{0.0f, 0.5455f},
            new float[]{0.0f, 63.4269f});
        float armLYRot = interpolateKeyframes(normalizedTime,
            new float[]{0.0f, 0.5455f},
            new float[]{0.0f, 11.5201f});
        float armLZRot = interpolateKeyframes(normalizedTime,
            new float[]{0.0f, 0.5455f},
            new float[]{0.0f, 50.6899f});
        // Pitch and yaw replace the reset values, but roll is added to the -0.7854 base. At the
        // end, 50.6899 degrees ≈ 0.8847 rad, giving a final roll of about 0.0993 rad.
        armL.xRot = armLXRot * ((float)Math.PI / 180.0f);
        armL.yRot = armLYRot * ((float)Math.PI / 180.0f);
        // Z rotation: base value is -45° (-0.7854 rad) from default transform, so ADD to it
        armL.zRot = (armLZRot * ((float)Math.PI / 180.0f)) + (-0.7854F);
        
        // bicepL is zeroed every frame, so nothing left from another animation shows during the
        // alert.
        bicepL.xRot = 0.0F;
        bicepL.yRot = 0.0F;
        bicepL.zRot = 0.0F;
        
        // armR - rotation.Z animation on top of its 45° base
        float armRZRot = interpolateKeyframes(normalizedTime,
            new float[]{0.0f, 0.5455f},
            new float[]{0.0f, -92.5f});
        // The end value is -92.5 degrees ≈ -1.6144 rad; added to the 0.7854 base, that gives about
        // -0.829 rad.
        armR.zRot = (armRZRot * ((float)Math.PI / 180.0f)) + 0.7854F;
        
        // forearmR - rotation.X, Y, Z animation added to its rest rotation
        float forearmRXRot = interpolateKeyframes(normalizedTime,
            new float[]{0.0f, 0.5455f},
            new float[]{0.0f, 29.0408f});
        float forearmRYRot = interpolateKeyframes(normalizedTime,
            new float[]{0.0f, 0.5455f},
            new float[]{0.0f, 1.5794f});
        float forearmRZRot = interpolateKeyframes(normalizedTime,
            new float[]{0.0f, 0.5455f},
            new float[]{0.0f, -33.7835f});
        // The rest triple added here equals the forearmR values in resetModelRotations, so the
        // offsets start from zero and the forearm does not jump at phase 0.
        forearmR.xRot = (forearmRXRot * ((float)Math.PI / 180.0f)) + (-0.1160f);
        forearmR.yRot = (forearmRYRot * ((float)Math.PI / 180.0f)) + (-0.7736f);
        forearmR.zRot = (forearmRZRot * ((float)Math.PI / 180.0f)) + (0.2833f);
        
        // forearmL - keep its default rotation
        if (forearmL != null) {
            // forearmL is pinned to its rest rotation so the left forearm stays still while the
            // right arm moves.
            forearmL.xRot = -0.1160F;
            forearmL.yRot = 0.7736F;
            forearmL.zRot = -0.2833F;
        }
        
        // bicepR - rotation.Y, Z animation
        float bicepRYRot = interpolateKeyframes(normalizedTime,
            new float[]{0.0f, 0.5455f},
            new float[]{0.0f, -15.0f});
        float bicepRZRot = interpolateKeyframes(normalizedTime,
            new float[]{0.0f, 0.5455f},
            new float[]{0.0f, 27.5f});
        bicepR.yRot = bicepRYRot * ((float)Math.PI / 180.0f);
        bicepR.zRot = bicepRZRot * ((float)Math.PI / 180.0f);
        
        // handR - rotation.X animation
        float handRXRot = interpolateKeyframes(normalizedTime,
            new float[]{0.0f, 0.5455f},
            new float[]{0.0f, 77.5f});
        handR.xRot = handRXRot * ((float)Math.PI / 180.0f);
        
        // bottorso - rotation.X animation
        float bottorsoXRot = interpolateKeyframes(normalizedTime,
            new float[]{0.0f, 0.5455f},
            new float[]{0.0f, -20.0f});
        bottorso.xRot = bottorsoXRot * ((float)Math.PI / 180.0f);
        
        // toptorso - rotation.X animation
        float toptorsoXRot = interpolateKeyframes(normalizedTime,
            new float[]{0.0f, 0.5455f},
            new float[]{0.0f, -20.0f});
        toptorso.xRot = toptorsoXRot * ((float)Math.PI / 180.0f);
        
        // halflegR2 - rotation.X animation
        float halflegR2XRot = interpolateKeyframes(normalizedTime,
            new float[]{0.0f, 0.6364f},
            new float[]{0.0f, -40.0f});
        // This track ends at 0.6364 rather than 0.5455, about 0.29 s or 5.8 ticks, so the knee
        // finishes slightly after the other parts.
        halflegR2.xRot = halflegR2XRot * ((float)Math.PI / 180.0f);
        
        // This z is absolute: the rest z of 1.8663 minus 2.75. It is written every frame, and
        // resetWalkPositions restores the rest value afterwards.
        halflegR2.z = -0.8837f;
        
        // LegR2 - rotation.Z animation
        float legR2ZRot = interpolateKeyframes(normalizedTime,
            new float[]{0.0f, 0.5455f},
            new float[]{17.5f, 42.5f});
        // LegR2 mirrors LegR3: the same 25-degree sweep with a positive sign, from 17.5 to 42.5.
        LegR2.zRot = legR2ZRot * ((float)Math.PI / 180.0f);
        
        // legR - constant 7.5° yaw
        legR.yRot = 0.1308997F;
        
        // halflegR - rotation.X animation
        float halflegRXRot = interpolateKeyframes(normalizedTime,
            new float[]{0.0f, 0.5455f},
            new float[]{0.0f, -32.5f});
        // halflegR bends to -32.5 degrees, a little less than halflegR2's -40.
        halflegR.xRot = halflegRXRot * ((float)Math.PI / 180.0f);
        
        // Same absolute z as halflegR2, so both lower legs shift the same distance off rest.
        halflegR.z = -0.8837f;
    }
    
    /**
     * Apply walking animation transformations
     */
    public static void applyWalkingAnimations(
            ModelPart head, ModelPart armL, ModelPart armR, ModelPart LegR3,
            ModelPart RwholeLeg, ModelPart pantR, ModelPart pantR2, ModelPart legR,
            ModelPart thighR, ModelPart halflegR, ModelPart FootR, ModelPart cavR,
            ModelPart calvR, ModelPart shorts, ModelPart legR4, ModelPart thighR2,
            ModelPart halflegR2, ModelPart FootR2, ModelPart LegR2, ModelPart RwholeLeg2,
            float limbSwing, float limbSwingAmount) {
        
        // The walk phase comes from limbSwing rather than ageInTicks: it is scaled by 0.3 and
        // wrapped to a 2-unit cycle.
        float time = limbSwing * 0.3f;
        
        // Walking animation duration
        float duration = 2.0f;
        // Java's % keeps the dividend's sign, so a negative limbSwing yields a negative value here
        // that clamps to the first keys.
        float animationTime = time % duration;
        
        // Higher limbSwingAmount = faster movement = faster animation
        float movementIntensity = Math.min(limbSwingAmount * 0.8f + 0.6f, 1.5f); // 0.6 to 1.5 range
        // For limbSwingAmount ≥ 0 the factor ranges from 0.6 up to 1.5, and the cap is reached at
        // limbSwingAmount 1.125. Example: limbSwing 5 gives 1.5; limbSwingAmount 0.5 gives a
        // factor of 1.0, so the time stays 1.5. The keyframe method then maps that to a phase of
        // 0.75.
        animationTime = animationTime * movementIntensity % duration;
        
        // The time passed on is still on the 0 to 2 scale, not normalized;
        // applyWalkingAnimationKeyframes does the division.
        applyWalkingAnimationKeyframes(head, armL, armR, LegR3, RwholeLeg, pantR, pantR2, legR, thighR,
                halflegR, FootR, cavR, calvR, shorts, legR4, thighR2, halflegR2, FootR2, LegR2,
                RwholeLeg2, animationTime);
    }
    
    /**
     * Apply walking animation transformations
     */
    public static void applyWalkingAnimationKeyframes(
            ModelPart head, ModelPart armL, ModelPart armR, ModelPart LegR3,
            ModelPart RwholeLeg, ModelPart pantR, ModelPart pantR2, ModelPart legR,
            ModelPart thighR, ModelPart halflegR, ModelPart FootR, ModelPart cavR,
            ModelPart calvR, ModelPart shorts, ModelPart legR4, ModelPart thighR2,
            ModelPart halflegR2, ModelPart FootR2, ModelPart LegR2, ModelPart RwholeLeg2,
            float animationTime) {
        
        // Normalize time to 0-1 range for interpolation
        float duration = 2.0f;
        // Wrapping again is harmless for values already in range, and it lets callers pass an
        // unwrapped time. Example: 1.5 becomes 0.75.
        float normalizedTime = (animationTime % duration) / duration;
        
        // Convert degrees to radians for Minecraft
        
        // Arm rotations
        float armLYRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.5f, 1.0f},
                new float[]{17.5f, -30.0f, 17.5f});
        // Most walk tracks end on their start value, so the cycle wraps without a pop. The arms
        // swing in yaw, each through its own range.
        armL.yRot = armLYRot * ((float)Math.PI / 180.0f);
        
        float armRYRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.5f, 1.0f},
                new float[]{37.5f, -20.0f, 37.5f});
        armR.yRot = armRYRot * ((float)Math.PI / 180.0f);
        
        // Leg rotation
        float legR3XRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.5f, 1.0f},
                new float[]{37.5f, -30.0f, 37.5f});
        // LegR3 pitch runs from 37.5 to -30 degrees and back, while legR below runs -41 to 37.5,
        // the opposite phase.
        LegR3.xRot = legR3XRot * ((float)Math.PI / 180.0f);
        
        // RwholeLeg constant 2.5° yaw
        RwholeLeg.yRot = 0.04363323F;
        
        // Pants rotation
        float pantRXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.125f, 0.5f, 1.0f},
                new float[]{-10.0f, -15.0f, -15.0f, -10.0f});
        // pantR stays between -10 and -15 degrees, holding -15 from 0.125 to 0.5.
        pantR.xRot = pantRXRot * ((float)Math.PI / 180.0f);
        
        float halflegR2XRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.125f, 0.625f, 1.0f},
                new float[]{-30.0f, -22.5f, -50.0f, -30.0f});
        halflegR2.xRot = halflegR2XRot * ((float)Math.PI / 180.0f);
        
        float footR2XRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.3125f, 0.5f, 1.0f},
                new float[]{0.0f, 17.5f, 10.0f, 0.0f});
        FootR2.xRot = footR2XRot * ((float)Math.PI / 180.0f);
        
        float calvRXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.5f, 1.0f},
                new float[]{0.0f, 17.5f, 0.0f});
        calvR.xRot = calvRXRot * ((float)Math.PI / 180.0f);
        
        // pantR2 pitch swings from -15 to 15 degrees. Its small yaw and roll, -2.9 and 0.78, are
        // non-zero only near the cycle ends.
        float pantR2XRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.125f, 0.5f, 1.0f},
                new float[]{-15.01966f, -15.0f, 15.0f, -15.01966f});
        
        float pantR2YRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.125f, 0.5f, 1.0f},
                new float[]{-2.89769f, 0.0f, 0.0f, -2.89769f});
        
        float pantR2ZRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.125f, 0.5f, 1.0f},
                new float[]{0.77712f, 0.0f, 0.0f, 0.77712f});
        
        pantR2.xRot = pantR2XRot * ((float)Math.PI / 180.0f);
        pantR2.yRot = pantR2YRot * ((float)Math.PI / 180.0f);
        pantR2.zRot = pantR2ZRot * ((float)Math.PI / 180.0f);
        
        // legR rotation
        float legRXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.5f, 1.0f},
                new float[]{-41.0f, 37.5f, -41.0f});
        legR.xRot = legRXRot * ((float)Math.PI / 180.0f);
        
        // thighR rotation
        float thighRXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.5f, 1.0f},
                new float[]{-12.0f, -2.0f, -12.0f});
        thighR.xRot = thighRXRot * ((float)Math.PI / 180.0f);
        
        // halflegR rotation
        float halflegRXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.54165f, 0.875f, 1.0f},
                new float[]{-6.5f, -46.32f, -22.5f, -6.5f});
        halflegR.xRot = halflegRXRot * ((float)Math.PI / 180.0f);
        
        // FootR rotation
        float footRXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.5f, 0.75f, 1.0f},
                new float[]{0.0f, 3.33f, 26.0f, 0.0f});
        FootR.xRot = footRXRot * ((float)Math.PI / 180.0f);
        
        // cavR is optional; calvR gets its own track above without a null check.
        if (cavR != null) { 
            float cavRXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.75f, 1.0f},
                    new float[]{0.0f, 28.0f, 0.0f});
            cavR.xRot = cavRXRot * ((float)Math.PI / 180.0f);
        }
        
        // Shorts rotations
        float shortsXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.125f, 0.625f, 1.0f},
                new float[]{3.0251f, 2.92167f, 2.93006f, 3.0251f});
        float shortsYRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.125f, 0.625f, 1.0f},
                new float[]{-6.55492f, -0.61572f, 4.37777f, -6.55492f});
        float shortsZRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.125f, 0.625f, 1.0f},
                new float[]{-2.2234f, -1.2345f, -0.9793f, -2.2234f});
        
        shorts.xRot = shortsXRot * ((float)Math.PI / 180.0f);
        shorts.yRot = shortsYRot * ((float)Math.PI / 180.0f);
        shorts.zRot = shortsZRot * ((float)Math.PI / 180.0f);
        
        // Head rotation
        float headXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.3125f, 0.85415f, 1.0f},
                new float[]{-5.0f, 2.5f, -2.5f, -5.0f});
        // Head pitch bobs between -5 and 2.5 degrees over the cycle.
        head.xRot = headXRot * ((float)Math.PI / 180.0f);
        
        // Directly control leg part positions/pivots during walking animation
        float REST_LegR3_X = 2.2323f;
        float REST_LegR3_Y = 4.1250f;
        float REST_LegR3_Z = 0.7957f;
        float REST_calvR_Y = -4.1188f;
        float REST_calvR_Z = -2.6735f;
        float REST_pantR_X = 0.1250f;
        float REST_pantR_Y = -0.8750f;
        float REST_pantR_Z = -0.1952f;
        float REST_armL_X = -2.4414f;
        float REST_armL_Y = -5.7575f;
        float REST_armL_Z = 0.6933f;
        float REST_FootR2_Y = -0.0627f;
        float REST_FootR2_Z = -0.0072f;
        float REST_legR4_Y = 3.1974f;
        float REST_legR4_Z = -0.5956f;
        float REST_halflegR2_Y = 4.0561f;
        float REST_halflegR2_Z = 1.8663f;
        float REST_LegR2_X = -1.9677f;
        float REST_LegR2_Y = 4.1250f;
        float REST_LegR2_Z = 0.7957f;
        float REST_pantR2_X = 0.1250f;
        float REST_pantR2_Y = -0.8750f;
        float REST_pantR2_Z = -0.1952f;
        float REST_legR_Y = 3.1974f;
        float REST_legR_Z = -0.5956f;
        float REST_thighR_Y = -4.6483f;
        float REST_thighR_Z = -0.0796f;
        float REST_halflegR_Y = 4.0561f;
        float REST_halflegR_Z = 1.8663f;
        float REST_FootR_Y = -0.0627f;
        float REST_FootR_Z = -0.0072f;
        float REST_cavR_Y = -4.1188f;
        float REST_cavR_Z = -2.6735f;
        
        // LegR3 position delta
        float legR3Py = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.5f, 1.0f},
                new float[]{0.7f, 0.0f, 0.7f});
        // Example at a phase of 0.25: the y delta is 0.35 and the z delta is 1 + (-3.7 × 0.5) =
        // -0.85. LegR3 then sits at y 4.475, z ≈ -0.054.
        float legR3Pz = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.5f, 1.0f},
                new float[]{1.0f, -2.7f, 1.0f});
        LegR3.x = REST_LegR3_X;
        LegR3.y = REST_LegR3_Y + legR3Py;
        LegR3.z = REST_LegR3_Z + legR3Pz;
        
        // calvR position delta
        float calvRPz = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.5f, 1.0f},
                new float[]{0.0f, -1.9f, 0.0f});
        // x is pinned to 0 every frame so no leftover offset from another animation carries into
        // the walk.
        calvR.x = 0.0f;
        calvR.y = REST_calvR_Y;
        calvR.z = REST_calvR_Z + calvRPz;

        // pantR position delta
        float pantRPz = interpolateKeyframes(normalizedTime, new float[]{0.125f, 0.39585f, 0.5f, 0.625f, 0.875f},
                new float[]{0.0f, 1.17f, 0.9f, 2.0f, 0.6f});
        // The pantR z delta's keys start at 0.125 and end at 0.875. Below 0.125 the delta holds 0;
        // above 0.875 it holds 0.6.
        pantR.x = REST_pantR_X;
        pantR.y = REST_pantR_Y;
        pantR.z = REST_pantR_Z + pantRPz;

        // armL position delta
        float armLPz = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.5f, 0.75f, 1.0f},
                new float[]{2.5f, -3.67f, -0.75f, 2.5f});
        // Only armL gets a walk position; armR's position is not written here.
        armL.x = REST_armL_X;
        armL.y = REST_armL_Y;
        armL.z = REST_armL_Z + armLPz;

        // FootR2 position delta
        float footR2Py = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.5f, 1.0f},
                new float[]{0.00f, -0.6f, 0.0f});
        float footR2Pz = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.5f, 1.0f},
                new float[]{0.00f, -0.9f, 0.0f});
        FootR2.x = 0.0f;
        FootR2.y = REST_FootR2_Y + footR2Py;
        FootR2.z = REST_FootR2_Z + footR2Pz;

        // legR4 position delta
        float legR4Pz = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.625f, 1.0f},
                new float[]{0.0f, 0.5f, 0.0f});
        // legR4's only walk motion is a z delta of up to 0.5 at a phase of 0.625.
        legR4.x = 0.0f;
        legR4.y = REST_legR4_Y;
        legR4.z = REST_legR4_Z + legR4Pz;

        // halflegR2 position delta
        float halflegR2Py = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.125f, 0.5f, 0.625f, 1.0f},
                new float[]{0.0f, 0.0f, 0.0f, -0.7f, 0.0f});
        float halflegR2Pz = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.125f, 0.5f, 0.625f, 1.0f},
                new float[]{-1.5f, -2.2f, 0.2f, -2.0f, -1.5f});
        halflegR2.x = 0.0f;
        halflegR2.y = REST_halflegR2_Y + halflegR2Py;
        halflegR2.z = REST_halflegR2_Z + halflegR2Pz;

        // LegR2 position delta (X-axis displacement 0.2 at mid-phase)
        float legR2Px = interpolateKeyframes(normalizedTime, new float[]{0.0f,0.3125f,1.0f},
                new float[]{0.0f,0.2f, 0.0f});
        // LegR2 moves only in x, by up to 0.2 at a phase of 0.3125; its y and z stay at rest.
        LegR2.x = REST_LegR2_X + legR2Px;
        LegR2.y = REST_LegR2_Y;
        LegR2.z = REST_LegR2_Z;

        // pantR2 position delta
        float pantR2Pz = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.125f, 0.625f, 1.0f},
                new float[]{0.0f, 0.0f, 1.00f, 0.0f});
        pantR2.x = REST_pantR2_X;
        pantR2.y = REST_pantR2_Y;
        pantR2.z = REST_pantR2_Z + pantR2Pz;

        // legR position delta
        float legRPy = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.29165f, 0.39585f, 0.47915f, 0.5f, 0.625f, 0.875f, 1.0f},
                new float[]{0.2f, 0.49f, 0.59f, 0.68f, 0.7f, 0.7f, 0.36f, 0.2f});
        float legRPz = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.29165f, 0.39585f, 0.47915f, 0.5f, 0.625f, 0.875f, 1.0f},
                new float[]{-2.9f, 0.16f, 1.75f, 2.46f, 2.8f, 2.8f, -0.86f, -2.9f});
        // At a phase of 0.5, legR is at y 3.1974 + 0.7 = 3.8974 and z -0.5956 + 2.8 = 2.2044;
        // those deltas hold until 0.625.
        legR.x = 0.0f;
        legR.y = REST_legR_Y + legRPy;
        legR.z = REST_legR_Z + legRPz;

        // thighR position delta
        float thighRPy = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.5f, 1.0f},
                new float[]{0.0f, -0.3f, 0.0f});
        thighR.x = 0.0f;
        thighR.y = REST_thighR_Y + thighRPy;
        thighR.z = REST_thighR_Z;

        // halflegR position delta
        float halflegRPy = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.125f, 0.54165f, 0.75f, 1.0f},
                new float[]{-0.5f, 0.0f, -0.38f, -0.57f, -0.5f});
        float halflegRPz = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.125f, 0.54165f, 0.75f, 1.0f},
                new float[]{-1.7f, -2.2f, -3.85f, -2.27f, -1.7f});
        // halflegR's deltas never return to zero: at phase 0 they are (-0.5, -1.7), so it rests
        // off its reset position for the whole walk.
        halflegR.x = 0.0f;
        halflegR.y = REST_halflegR_Y + halflegRPy;
        halflegR.z = REST_halflegR_Z + halflegRPz;

        // FootR position delta
        float footRPz = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.75f, 1.0f},
                new float[]{0.0f, 1.00f, 0.0f});
        FootR.x = 0.0f;
        FootR.y = REST_FootR_Y;
        FootR.z = REST_FootR_Z + footRPz;

        // cavR position delta
        if (cavR != null) {
            // cavR's position is only animated when the part exists, matching its rotation guard
            // above.
            float cavRPy = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.39585f, 0.75f, 1.0f},
                    new float[]{0.0f, -0.26f, -0.50f, 0.0f});
            float cavRPz = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.39585f, 0.75f, 1.0f},
                    new float[]{0.0f, 0.19f, -0.40f, 0.0f});
            cavR.x = 0.0f;
            cavR.y = REST_cavR_Y + cavRPy;
            cavR.z = REST_cavR_Z + cavRPz;
        }
    }
    
    /**
     * Apply punch animation transformations
     */
    public static void applyPunchAnimation(
            ModelPart bone13, ModelPart pantR, ModelPart thighR2, ModelPart armL,
            ModelPart forearmL, ModelPart bicepL, ModelPart armR, ModelPart RwholeLeg,
            ModelPart legR4, ModelPart halflegR2, ModelPart LegR2, ModelPart handL,
            MonkeyRenderState state, float ageInTicks) {
        
        // Returning early leaves every part as it was. Scales written by an earlier punch frame
        // remain until resetPunchAnimationTransforms runs.
        if (!state.isPunching || state.entity == null) {
            return;
        }
        
        // Only red monkeys punch. A start tick of 0 or less is treated as unset, and nothing is
        // drawn for it.
        if (state.entity instanceof RedMonkeyEntity redMonkey) {
            // Use actual punch animation start tick
            int punchStartTick = redMonkey.getPunchAnimationStartTick();
            if (punchStartTick > 0) {
                // Ticks elapsed since the punch began, with partialTick added for smooth
                // inter-tick motion.
                float punchTicks = (state.entity.tickCount - punchStartTick) + state.partialTick;
                float PUNCH_DURATION_SECONDS = 1.0833f;
                float PUNCH_SPEED = 0.05f;
                float animAge = punchTicks * PUNCH_SPEED;
                // The punch loops every 1.0833 s, about 21.7 ticks. Example: 10 ticks in, that is
                // 0.5 s and a phase of 0.5 / 1.0833 ≈ 0.4616, which falls in the strike phase.
                float animProg = (animAge % PUNCH_DURATION_SECONDS) / PUNCH_DURATION_SECONDS;
                applyPunchAnimationKeyframes(bone13, pantR, thighR2, armL, forearmL, bicepL, armR, RwholeLeg, legR4, halflegR2, LegR2, handL, animProg);
            }
        }
    }
    
    /**
     * Apply punch animation transformations
     */
    private static void applyPunchAnimationKeyframes(
            ModelPart bone13, ModelPart pantR, ModelPart thighR2, ModelPart armL,
            ModelPart forearmL, ModelPart bicepL, ModelPart armR, ModelPart RwholeLeg,
            ModelPart legR4, ModelPart halflegR2, ModelPart LegR2, ModelPart handL,
            float normalizedTime) {
        
        // Phase boundaries: 0.2308 (wind-up end) and 0.6923 (strike end) of the normalized cycle
        
        // pantR rotation.X: 7.5 -> 20.0
        float pantRXRot = 0.0f;
        // Each phase is remapped to a local t from 0 to 1, and a two-key {0, 1} interpolation is a
        // plain lerp. Here pantR pitches from 7.5 to 20 degrees during wind-up, then holds 20.
        if (normalizedTime < 0.2308f) {
            float t = normalizedTime / 0.2308f;
            pantRXRot = interpolateKeyframes(t, new float[]{0, 1}, new float[]{7.5f, 20.0f});
        } else {
            pantRXRot = 20.0f;
        }
        pantR.xRot = pantRXRot * ((float)Math.PI / 180.0f);
        
        // thighR2 rotation.X: 25 degrees after the wind-up
        if (normalizedTime >= 0.2308f) {
            // thighR2 is not written during wind-up, so it keeps whatever value earlier code set
            // this frame.
            thighR2.xRot = 0.43633232F;
        }
        
        // bone13 rotation/scale
        bone13.xRot = 0.0f;
        bone13.zRot = 0.0f;
        // bone13 is squashed to 0.8 in y at the start of wind-up and grows back to 1; xRot and
        // zRot are cleared every frame.
        if (normalizedTime < 0.2308f) {
            // Y scale 0.8 -> 1.0
            float t = normalizedTime / 0.2308f;
            float yScale = interpolateKeyframes(t, new float[]{0, 1}, new float[]{0.8f, 1.0f});
            bone13.xScale = 1.0f;
            bone13.yScale = yScale;
            bone13.zScale = 1.0f;
        } else {
            bone13.xScale = 1.0f;
            bone13.yScale = 1.0f;
            bone13.zScale = 1.0f;
        }
        
        // armL rotation.Y: -62.5 -> 0 -> 47.5 -> 0, Z fixed at 27.5
        float armLXRot = 0.0f;
        float armLYRot = 0.0f;
        float armLZRot = 27.5f;
        // In the earlier example, a phase of 0.4616 gives strike t = (0.4616 - 0.2308) / 0.4615 ≈
        // 0.5, so armL yaw is 23.75 degrees.
        if (normalizedTime < 0.2308f) {
            float t = normalizedTime / 0.2308f;
            armLYRot = interpolateKeyframes(t, new float[]{0, 1}, new float[]{-62.5f, 0.0f});
        } else if (normalizedTime < 0.6923f) {
            // 0.4615 is the strike length (0.6923 - 0.2308), and 0.3077 below is the recovery
            // length (1 - 0.6923), so t runs from 0 to 1 within each phase.
            float t = (normalizedTime - 0.2308f) / 0.4615f;
            armLYRot = interpolateKeyframes(t, new float[]{0, 1}, new float[]{0.0f, 47.5f});
        } else {
            float t = (normalizedTime - 0.6923f) / 0.3077f;
            armLYRot = interpolateKeyframes(t, new float[]{0, 1}, new float[]{47.5f, 0.0f});
        }
        armL.xRot = armLXRot * ((float)Math.PI / 180.0f);
        armL.yRot = armLYRot * ((float)Math.PI / 180.0f);
        armL.zRot = armLZRot * ((float)Math.PI / 180.0f);
        
        // forearmL rotation.Y: 0 -> 2.5 -> 0
        if (normalizedTime >= 0.2308f) {
            // This and the next blocks run only once wind-up is over; before that, forearmL,
            // bicepL, armR, RwholeLeg and handL keep earlier values.
            float rotY = 0.0f;
            if (normalizedTime < 0.6923f) {
                float t = (normalizedTime - 0.2308f) / 0.4615f;
                rotY = interpolateKeyframes(t, new float[]{0, 1}, new float[]{0.0f, 2.5f});
            } else {
                float t = (normalizedTime - 0.6923f) / 0.3077f;
                rotY = interpolateKeyframes(t, new float[]{0, 1}, new float[]{2.5f, 0.0f});
            }
            forearmL.yRot = rotY * ((float)Math.PI / 180.0f);
        }
        
        // bicepL rotation.Y: 0 -> 47.5 -> 0
        if (normalizedTime >= 0.2308f) {
            float rotY = 0.0f;
            if (normalizedTime < 0.6923f) {
                float t = (normalizedTime - 0.2308f) / 0.4615f;
                rotY = interpolateKeyframes(t, new float[]{0, 1}, new float[]{0.0f, 47.5f});
            } else {
                float t = (normalizedTime - 0.6923f) / 0.3077f;
                rotY = interpolateKeyframes(t, new float[]{0, 1}, new float[]{47.5f, 0.0f});
            }
            bicepL.yRot = rotY * ((float)Math.PI / 180.0f);
        }
        
        // armR rotation.Y: 0 -> 50 -> 0
        if (normalizedTime >= 0.2308f) {
            float rotY = 0.0f;
            if (normalizedTime < 0.6923f) {
                float t = (normalizedTime - 0.2308f) / 0.4615f;
                rotY = interpolateKeyframes(t, new float[]{0, 1}, new float[]{0.0f, 50.0f});
            } else {
                float t = (normalizedTime - 0.6923f) / 0.3077f;
                rotY = interpolateKeyframes(t, new float[]{0, 1}, new float[]{50.0f, 0.0f});
            }
            // armR's roll is forced to a fixed value whenever it is past wind-up, replacing the
            // +0.7854 rest roll.
            armR.yRot = rotY * ((float)Math.PI / 180.0f);
            // Z rotation fixed at -45°
            armR.zRot = -0.7853982F;
        }
        
        // RwholeLeg rotation.X: 0 -> 12.5 -> 0
        if (normalizedTime >= 0.2308f) {
            float rotX = 0.0f;
            if (normalizedTime < 0.6923f) {
                float t = (normalizedTime - 0.2308f) / 0.4615f;
                rotX = interpolateKeyframes(t, new float[]{0, 1}, new float[]{0.0f, 12.5f});
            } else {
                float t = (normalizedTime - 0.6923f) / 0.3077f;
                rotX = interpolateKeyframes(t, new float[]{0, 1}, new float[]{12.5f, 0.0f});
            }
            RwholeLeg.xRot = rotX * ((float)Math.PI / 180.0f);
        }
        
        // LegR2 rotation.X: 5 degrees during wind-up, then -30 degrees
        if (normalizedTime < 0.2308f) {
            // LegR2 switches pitch at 0.2308 with no interpolation, from 5 to -30 degrees.
            LegR2.xRot = 0.08726646F;
        } else {
            LegR2.xRot = -0.5235988F;
        }
        
        // handL scale: 1 -> (1.4852, 1.7884, 1.7617) -> 1
        if (normalizedTime >= 0.2308f) {
            // handL peaks at (1.4852, 1.7884, 1.7617) at 0.6923 of the phase. Midway through the
            // strike, at t = 0.5, the scale is about (1.243, 1.394, 1.381).
            if (normalizedTime < 0.6923f) {
                float t = (normalizedTime - 0.2308f) / 0.4615f;
                float scale = interpolateKeyframes(t, new float[]{0, 1}, new float[]{1.0f, 1.4852f});
                handL.xScale = scale;
                scale = interpolateKeyframes(t, new float[]{0, 1}, new float[]{1.0f, 1.7884f});
                handL.yScale = scale;
                scale = interpolateKeyframes(t, new float[]{0, 1}, new float[]{1.0f, 1.7617f});
                handL.zScale = scale;
            } else {
                float t = (normalizedTime - 0.6923f) / 0.3077f;
                float scale = interpolateKeyframes(t, new float[]{0, 1}, new float[]{1.4852f, 1.0f});
                handL.xScale = scale;
                scale = interpolateKeyframes(t, new float[]{0, 1}, new float[]{1.7884f, 1.0f});
                handL.yScale = scale;
                scale = interpolateKeyframes(t, new float[]{0, 1}, new float[]{1.7617f, 1.0f});
                handL.zScale = scale;
            }
        }
    }
    
    /**
     * Apply run animation transformations
     */
    public static void applyRunAnimation(
            ModelPart head, ModelPart shorts, ModelPart bone13, ModelPart armL,
            ModelPart forearmL2, ModelPart armR, ModelPart forearmR, ModelPart handR,
            ModelPart RwholeLeg, ModelPart bottorso, ModelPart toptorso,
            ModelPart halflegR2, ModelPart LegR2, ModelPart RwholeLeg2,
            ModelPart halflegR, ModelPart handL2, float ageInTicks) {
        
        // Loop the run animation
        float time = ageInTicks * 0.05f;
        // 0.5833 s is about 11.7 ticks per run stride.
        float duration = 0.5833f;
        float animationTime = time % duration;
        
        float normalizedTime = animationTime / duration;
        
        applyRunAnimationKeyframes(head, shorts, bone13, armL, forearmL2, armR, forearmR, handR,
                RwholeLeg, bottorso, toptorso, halflegR2, LegR2, RwholeLeg2, halflegR, 
                handL2, normalizedTime);
    }
    
    /**
     * Apply run animation transformations
     */
    private static void applyRunAnimationKeyframes(
            ModelPart head, ModelPart shorts, ModelPart bone13, ModelPart armL,
            ModelPart forearmL2, ModelPart armR, ModelPart forearmR, ModelPart handR,
            ModelPart RwholeLeg, ModelPart bottorso, ModelPart toptorso,
            ModelPart halflegR2, ModelPart LegR2, ModelPart RwholeLeg2,
            ModelPart halflegR, ModelPart handL2, float normalizedTime) {
        
        // Convert degrees to radians for Minecraft
        
        // Head rotation
        float headXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.2143f, 0.5f, 0.7143f, 1.0f},
                new float[]{7.4929f, -2.5306f, 7.4366f, -4.8060f, 7.4929f});
        // Each head track ends on its start value, so the loop is seamless; the head tilts and
        // nods every half-stride.
        float headYRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.2143f, 0.5f, 0.7143f, 1.0f},
                new float[]{0.3262f, -0.2165f, -0.9762f, -1.3857f, 0.3262f});
        float headZRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.2143f, 0.5f, 0.7143f, 1.0f},
                new float[]{-2.4786f, 1.6527f, 7.4366f, 2.3466f, -2.4786f});
        
        head.xRot = headXRot * ((float)Math.PI / 180.0f);
        head.yRot = headYRot * ((float)Math.PI / 180.0f);
        head.zRot = headZRot * ((float)Math.PI / 180.0f);
        
        // shorts rotation.X
        float shortsXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.5f, 1.0f},
                new float[]{0.0f, 5.0f, 0.0f});
        shorts.xRot = shortsXRot * ((float)Math.PI / 180.0f);
        
        // bone13 rotation.Z
        float bone13ZRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.2143f, 0.5f, 0.7143f, 1.0f},
                new float[]{-5.0f, 0.0f, 5.0f, 0.0f, -5.0f});
        // bone13 is optional; its roll value is computed even when the part is absent.
        if (bone13 != null) {
            bone13.zRot = bone13ZRot * ((float)Math.PI / 180.0f);
        }
        
        // armL rotation.Y
        float armLYRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.5f, 1.0f},
                new float[]{-29.7439f, -2.2462f, -29.7439f});
        // The fixed pitch and roll match the reset values, so the run owns the whole arm rotation
        // and does not depend on a prior reset for these axes.
        armL.xRot = 0.0f; // Fixed rotation
        armL.yRot = armLYRot * ((float)Math.PI / 180.0f);
        armL.zRot = -0.7854F; // Fixed rotation
        
        // forearmL2 rotation.Y
        if (forearmL2 != null) {
            float forearmL2YRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.5f, 1.0f},
                    new float[]{0.0f, 17.5f, 0.0f});
            forearmL2.yRot = forearmL2YRot * ((float)Math.PI / 180.0f);
        }
        
        // armR rotation.Y
        float armRYRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.5f, 1.0f},
                new float[]{4.1144f, 25.1546f, 4.1144f});
        armR.xRot = 0.0f; // Fixed rotation
        armR.yRot = armRYRot * ((float)Math.PI / 180.0f);
        armR.zRot = 0.7854F; // Fixed rotation
        
        // forearmR rotation.Y
        float forearmRYRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.5f, 1.0f},
                new float[]{-15.0f, 10.0f, -15.0f});
        forearmR.yRot = forearmRYRot * ((float)Math.PI / 180.0f);
        
        // handR fixed rotation
        handR.xRot = 0.87770337f;
        // handR is held in a fixed pose, in radians, for the whole stride.
        handR.yRot = 0.30847126f;
        handR.zRot = -0.24700773f;
        
        // RwholeLeg rotation.X
        float rwholeLegXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.2143f, 0.5f, 0.7143f, 1.0f},
                new float[]{-42.5f, -2.5f, 57.5f, -2.5f, -42.5f});
        // RwholeLeg swings from -42.5 to 57.5 degrees at mid-stride, passing -2.5 at the quarter
        // points.
        RwholeLeg.xRot = rwholeLegXRot * ((float)Math.PI / 180.0f);
        
        // bottorso rotation.X
        float bottorsoXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.5f, 1.0f},
                new float[]{-5.0f, 0.0f, -5.0f});
        bottorso.xRot = bottorsoXRot * ((float)Math.PI / 180.0f);
        
        // toptorso rotation.X
        float toptorsoXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.2143f, 0.5f, 0.7143f, 1.0f},
                new float[]{-17.5f, -7.5f, -12.5f, -10.0f, -17.5f});
        toptorso.xRot = toptorsoXRot * ((float)Math.PI / 180.0f);
        
        // halflegR2 rotation.X
        float halflegR2XRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.5f, 0.7143f, 1.0f},
                new float[]{0.0f, -25.0f, -7.5f, 0.0f});
        halflegR2.xRot = halflegR2XRot * ((float)Math.PI / 180.0f);
        
        // LegR2 rotation.X
        float legR2XRot;
        // LegR2 is piecewise: 50 down to 2.5 by 0.2143, a hold, then back up over the last 0.2857.
        // Example: a phase of 0.1 gives t ≈ 0.467 and a pitch of 50 - 47.5 × 0.467 ≈ 27.8 degrees.
        if (normalizedTime < 0.2143f) {
            // From 0 to 0.2143: 50 -> 2.5
            float t = normalizedTime / 0.2143f;
            legR2XRot = interpolateKeyframes(t, new float[]{0.0f, 1.0f}, new float[]{50.0f, 2.5f});
        } else if (normalizedTime < 0.7143f) {
            // From 0.2143 to 0.7143: 2.5 (stays constant)
            legR2XRot = 2.5f;
        } else {
            // From 0.7143 to 1.0: 2.5 -> 50
            float t = (normalizedTime - 0.7143f) / 0.2857f;
            // 0.2857 is the length of the last segment (1 - 0.7143), so t reaches 1 exactly at the
            // loop end.
            legR2XRot = interpolateKeyframes(t, new float[]{0.0f, 1.0f}, new float[]{2.5f, 50.0f});
        }
        LegR2.xRot = legR2XRot * ((float)Math.PI / 180.0f);
        
        // RwholeLeg2 rotation.X
        float rwholeLeg2XRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.5f, 0.7143f, 1.0f},
                new float[]{0.0f, -40.0f, -2.5f, 0.0f});
        RwholeLeg2.xRot = rwholeLeg2XRot * ((float)Math.PI / 180.0f);
        
        // halflegR rotation.X
        float halflegRXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.2143f, 0.7143f, 1.0f},
                new float[]{-15.0f, -12.5f, -2.5f, -15.0f});
        halflegR.xRot = halflegRXRot * ((float)Math.PI / 180.0f);
        
        // handL2 fixed rotation
        if (handL2 != null) {
            // handL2 is optional and held in a fixed pose.
            handL2.xRot = 0.43039647f;
            handL2.yRot = -0.056047756f;
            handL2.zRot = 0.21095444f;
        }
    }
    
    /**
     * Apply scared animation transformations
     */
    public static void applyScaredAnimation(
            ModelPart LegR3, ModelPart head, ModelPart pantR, ModelPart shorts,
            ModelPart thighR2, ModelPart bone13, ModelPart armL, ModelPart forearmL2,
            ModelPart bicepL2, ModelPart forearmR, ModelPart bicepR, ModelPart RwholeLeg,
            ModelPart bottorso, ModelPart toptorso, ModelPart halflegR2, ModelPart LegR2,
            ModelPart pantR2, ModelPart thighR, ModelPart halflegR,
            float ageInTicks) {
        
        // Loop the scared animation
        float time = ageInTicks * 0.05f;
        // The scared loop is 4.0417 s, about 80.8 ticks, much longer than the other loops, so the
        // head sways slowly.
        float duration = 4.0417f;
        float animationTime = time % duration;
        
        float normalizedTime = animationTime / duration;
        
        applyScaredAnimationKeyframes(LegR3, head, pantR, shorts, thighR2, bone13, armL, forearmL2,
                bicepL2, forearmR, bicepR, RwholeLeg, bottorso, toptorso, halflegR2, LegR2,
                pantR2, thighR, halflegR, normalizedTime);
    }
    
    /**
     * Apply scared animation transformations
     */
    private static void applyScaredAnimationKeyframes(
            ModelPart LegR3, ModelPart head, ModelPart pantR, ModelPart shorts,
            ModelPart thighR2, ModelPart bone13, ModelPart armL, ModelPart forearmL2,
            ModelPart bicepL2, ModelPart forearmR, ModelPart bicepR, ModelPart RwholeLeg,
            ModelPart bottorso, ModelPart toptorso, ModelPart halflegR2, ModelPart LegR2,
            ModelPart pantR2, ModelPart thighR, ModelPart halflegR,
            float normalizedTime) {
        
        // LegR3 - static position and rotation
        LegR3.xRot = 0.65449846f;  // 37.5 degrees in radians
        // Positions in the scared pose are absolute (LegR3 y 2 against its rest of 4.125). The
        // reset methods undo them when another animation takes over.
        LegR3.y = 2.0f;
        LegR3.z = 4.5f;
        
        // head - interpolate between keyframes
        float headXRot = interpolateKeyframes(normalizedTime, 
            new float[]{0.0f, 0.1237f, 0.2474f, 0.3711f, 0.4021f, 0.4948f, 0.6185f, 0.7422f, 1.0f},
            new float[]{-40.0f, -78.3079f, -78.3079f, -40.0f, -40.0f, -78.3079f, -78.3079f, -40.0f, -40.0f});
        // The head turns one way, holds from 0.1237 to 0.2474, returns by 0.3711, and pauses until
        // 0.4021. It then mirrors to the other side and rests level after 0.7422. Example: at 0.2
        // it holds (-78.3079, 48.9735, -74.6602) degrees.
        float headYRot = interpolateKeyframes(normalizedTime, 
            new float[]{0.0f, 0.1237f, 0.2474f, 0.3711f, 0.4021f, 0.4948f, 0.6185f, 0.7422f, 1.0f},
            new float[]{0.0f, 48.9735f, 48.9735f, 0.0f, 0.0f, -48.9735f, -48.9735f, 0.0f, 0.0f});
        float headZRot = interpolateKeyframes(normalizedTime, 
            new float[]{0.0f, 0.1237f, 0.2474f, 0.3711f, 0.4021f, 0.4948f, 0.6185f, 0.7422f, 1.0f},
            new float[]{0.0f, -74.6602f, -74.6602f, 0.0f, 0.0f, 74.6602f, 74.6602f, 0.0f, 0.0f});
        
        head.xRot = headXRot * ((float)Math.PI / 180.0f);
        head.yRot = headYRot * ((float)Math.PI / 180.0f);
        head.zRot = headZRot * ((float)Math.PI / 180.0f);
        
        // pantR - static values
        pantR.xRot = 0.8290314f;  // 47.5 degrees in radians
        pantR.y = 1.0f;
        
        // shorts - static values
        shorts.xRot = 0.7417649f;  // 42.5 degrees in radians
        shorts.y = 2.25f;
        
        thighR2.xRot = 1.3089969f;  // 75.0 degrees
        
        // bone13 - sideways shake
        float shakeTime = normalizedTime * 4.0417f;
        // Multiplying back by 4.0417 recovers seconds within the loop. The sine period is 2π/24 ≈
        // 0.26 s, about 5 ticks, with an amplitude of 0.25 around x 0. Example: at 0.0654 s the
        // angle is ≈ π/2, so x is 0.25.
        float bone13XPos = (float)(0.25 * Math.sin(shakeTime * 24.0f));
        if (bone13 != null) {
            bone13.x = bone13XPos;
            bone13.y = -8.0f;
            bone13.z = 1.5f;
        }
        
        // armL - static rotation
        armL.xRot = 0.30079702f;
        armL.yRot = 0.031108748f;
        armL.zRot = 0.19246793f;
        
        // forearmL2 - static values
        if (forearmL2 != null) {
            // The optional parts get fixed rotations and absolute positions; each is skipped on
            // its own when null.
            forearmL2.xRot = -1.5353138f;
            forearmL2.yRot = -0.023464207f;
            forearmL2.zRot = -1.5898466f;
            forearmL2.x = 3.25f;
            forearmL2.y = -3.0f;
            forearmL2.z = -2.75f;
        }
        
        // bicepL2 - static values
        if (bicepL2 != null) {
            bicepL2.xRot = -0.2854521f;
            bicepL2.yRot = 0.7231475f;
            bicepL2.zRot = -0.049087387f;
            bicepL2.x = -0.75f;
        }
        
        // forearmR - static values
        forearmR.xRot = -0.635244f;
        forearmR.yRot = -0.028632125f;
        forearmR.zRot = 1.342132f;
        forearmR.x = -2.0f;
        forearmR.y = -4.25f;
        forearmR.z = 4.25f;
        
        // bicepR - static values
        bicepR.yRot = -0.43633232f;  // -25.0 degrees
        bicepR.y = -0.25f;
        bicepR.z = 1.5f;
        
        // Only RwholeLeg's z is set; its rotation is left as it was.
        RwholeLeg.z = -0.5f;
        
        // bottorso - static rotation
        bottorso.xRot = 0.567232f;  // 32.5 degrees
        
        // toptorso - static values
        toptorso.xRot = -0.08726646f;  // -5.0 degrees
        toptorso.y = -0.75f;
        toptorso.z = -0.25f;
        
        // halflegR2
        halflegR2.xRot = -0.43633232f;  // -25.0 degrees
        halflegR2.y = 3.25f;
        halflegR2.z = 3.0f;
        
        // LegR2 - static values
        LegR2.xRot = 0.65449846f;  // 37.5 degrees
        LegR2.y = 2.0f;
        LegR2.z = 4.25f;
        
        // pantR2 - static values
        pantR2.xRot = 0.9599311f;  // 55.0 degrees
        pantR2.y = 1.0f;
        pantR2.z = -0.75f;
        
        // thighR - static values
        thighR.xRot = 1.2653637f;
        thighR.y = 0.25f;
        thighR.z = -0.75f;
        
        // halflegR - static values
        halflegR.xRot = -0.47996554f;  // -27.5 degrees
        halflegR.y = -3.5f;
        halflegR.z = 1.75f;
    }
    
    /**
     * Apply rockets animation transformations
     * Duration is 1.0 seconds (20 ticks at 20 TPS); the animation plays once and holds its final pose.
     */
    public static void applyRocketsAnimation(
            ModelPart LegR3, ModelPart Body, ModelPart head, ModelPart pantR,
            ModelPart shorts, ModelPart thighR2, ModelPart bone13, ModelPart armL,
            ModelPart forearmL2, ModelPart bicepL2, ModelPart armR, ModelPart forearmR,
            ModelPart legR4, ModelPart halflegR2, ModelPart LegR2, ModelPart pantR2,
            ModelPart thighR, ModelPart halflegR, ModelPart BACKPACK,
            float ageInTicks, int animationStartTick,
            float bone13DefaultX, float bone13DefaultY, float bone13DefaultZ) {
        
        // Age is measured from the supplied start tick. The 1 s, 20-tick animation plays once and
        // then holds.
        float animationAgeInTicks = ageInTicks - animationStartTick;
        // When the start is unset (0) or in the future, the current whole tick becomes the start,
        // so the age is just the fractional part of ageInTicks. For example, 105.4 gives an age of
        // 0.4 ticks and a phase of 0.02.
        if (animationStartTick == 0 || animationAgeInTicks < 0.0f) {
            // Start tick unset or in the future: start from the current tick
            animationStartTick = (int) ageInTicks;
            animationAgeInTicks = ageInTicks - animationStartTick;
        } else {
            // This branch re-bases the start to the current whole tick when at least two whole
            // ticks separate them while the phase is still under 0.05. The adjusted start lives
            // only in this call's parameter, and the caller's value is unchanged.
            int currentTick = (int) ageInTicks;
            int tickDifference = currentTick - animationStartTick;
            float tempAnimationTime = Math.min(animationAgeInTicks * 0.05f, 1.0f);
            float tempNormalizedTime = tempAnimationTime / 1.0f;
            // Re-sync the start tick if the timing has drifted at the very beginning
            if (tickDifference >= 2 && tempNormalizedTime < 0.05f) {
                animationStartTick = currentTick;
                animationAgeInTicks = ageInTicks - animationStartTick;
            }
        }
        
        float rocketsDuration = 1.0f;
        // The Math.min holds the phase at 1 from tick 20 on, so the final pose stays; the clamp
        // below also keeps it at 0 or above.
        float animationTime = Math.min(animationAgeInTicks * 0.05f, rocketsDuration); // Cap to 1.0
        float normalizedTime = animationTime / rocketsDuration;
        
        // Ensure normalized time is in valid range (safety clamp)
        normalizedTime = Math.max(0.0f, Math.min(1.0f, normalizedTime));
        
        // The caller passes bone13's rest position so that the part moves relative to wherever the
        // model placed it.
        applyRocketsAnimationKeyframes(LegR3, Body, head, pantR, shorts, thighR2, bone13,
                armL, forearmL2, bicepL2, armR, forearmR, legR4, halflegR2, LegR2, pantR2,
                thighR, halflegR, BACKPACK, normalizedTime,
                bone13DefaultX, bone13DefaultY, bone13DefaultZ);
    }
    
    /**
     * Apply rockets animation transformations
     */
    private static void applyRocketsAnimationKeyframes(
            ModelPart LegR3, ModelPart Body, ModelPart head, ModelPart pantR,
            ModelPart shorts, ModelPart thighR2, ModelPart bone13, ModelPart armL,
            ModelPart forearmL2, ModelPart bicepL2, ModelPart armR, ModelPart forearmR,
            ModelPart legR4, ModelPart halflegR2, ModelPart LegR2, ModelPart pantR2,
            ModelPart thighR, ModelPart halflegR, ModelPart BACKPACK,
            float normalizedTime, float bone13DefaultX, float bone13DefaultY, float bone13DefaultZ) {
        
        // Body rotation.X: 0 -> -45 over the first 40%, then hold
        float bodyXRot = normalizedTime < 0.4f
                ? interpolateKeyframes(normalizedTime / 0.4f, new float[]{0.0f, 1.0f}, new float[]{0.0f, -45.0f})
                : -45.0f;
        // Example at a phase of 0.2: local t = 0.5, so Body pitches -22.5 degrees. From 0.4 on it
        // holds -45.
        if (Body != null) {
            Body.xRot = bodyXRot * ((float)Math.PI / 180.0f);
        }
        
        float headXRot = normalizedTime < 0.4f
                ? interpolateKeyframes(normalizedTime / 0.4f, new float[]{0.0f, 1.0f}, new float[]{0.0f, -42.5f})
                : -42.5f;
        head.xRot = headXRot * ((float)Math.PI / 180.0f);
        
        float pantRXRot = normalizedTime < 0.4f
                ? interpolateKeyframes(normalizedTime / 0.4f, new float[]{0.0f, 1.0f}, new float[]{0.0f, 12.5f})
                : 12.5f;
        pantR.xRot = pantRXRot * ((float)Math.PI / 180.0f);
        
        // shorts pitch reaches 20 degrees by 0.4, then 30 by 0.6 over a 0.2-long second segment,
        // then holds.
        float shortsXRot = normalizedTime < 0.4f
                ? interpolateKeyframes(normalizedTime / 0.4f, new float[]{0.0f, 1.0f}, new float[]{0.0f, 20.0f})
                : normalizedTime < 0.6f
                ? interpolateKeyframes((normalizedTime - 0.4f) / 0.2f, new float[]{0.0f, 1.0f},
                        new float[]{20.0f, 30.0f})
                : 30.0f;
        shorts.xRot = shortsXRot * ((float)Math.PI / 180.0f);
        
        // bone13 rotation.X: static before 0.25, then 0 -> 40 until 0.6, then hold
        float bone13XRot;   
        bone13XRot = 0.0f;
        // bone13 pitch is 0 until 0.25, rises to 40 degrees over the 0.35 up to 0.6, then holds.
        if (normalizedTime < 0.25f) {
            bone13XRot = 0.0f;
        } else if (normalizedTime < 0.6f) {
            float t = (normalizedTime - 0.25f) / 0.35f;
            bone13XRot = interpolateKeyframes(t, new float[] {0.0f, 1.0f}, new float[] {0.0f, 40.0f});
        } else {
            bone13XRot = 40.0f;
        }
        
        if (bone13 != null) {
            bone13.xRot = bone13XRot * ((float)Math.PI / 180.0f);
            bone13.zRot = 0.0f;
            
            // Target offsets for bone13 relative to its default position
            float targetXOffset = 0.0f;
            // The position lerps linearly over the whole animation from the rest point to rest
            // plus (0, 7, 1.5). At a phase of 0.5, y is rest + 3.5 and z is rest + 0.75.
            float targetYOffset = 7.0f;
            float targetZOffset = 1.5f;
            
            // Interpolate position from default to target offsets
            float bone13XPos = interpolateKeyframes(normalizedTime,
                new float[]{0.0f, 1.0f},
                new float[]{bone13DefaultX, bone13DefaultX + targetXOffset});
            
            float bone13YPos = interpolateKeyframes(normalizedTime,
                new float[]{0.0f, 1.0f},
                new float[]{bone13DefaultY, bone13DefaultY + targetYOffset});
            
            float bone13ZPos = interpolateKeyframes(normalizedTime,
                new float[]{0.0f, 1.0f},
                new float[]{bone13DefaultZ, bone13DefaultZ + targetZOffset});
            
            bone13.x = bone13XPos;
            bone13.y = bone13YPos;
            bone13.z = bone13ZPos;
        }
        
        // armL rotation.X, Y, Z
        float armLXRot = interpolateKeyframes(normalizedTime,
            new float[]{0.0f, 0.25f, 0.5f, 0.75f, 1.0f},
            new float[]{0.0f, -1.0717f, -36.5252f, -18.2803f, -3.0619f});
        // armL has five keys spaced a quarter apart and no hold, so its final pose is the 1.0 key:
        // roll -74.39 degrees.
        float armLYRot = interpolateKeyframes(normalizedTime,
            new float[]{0.0f, 0.25f, 0.5f, 0.75f, 1.0f},
            new float[]{0.0f, 52.5377f, 36.9529f, 14.3897f, 70.8802f});
        float armLZRot = interpolateKeyframes(normalizedTime,
            new float[]{0.0f, 0.25f, 0.5f, 0.75f, 1.0f},
            new float[]{0.0f, 6.6211f, -42.9169f, -12.1704f, -74.3895f});
        armL.xRot = armLXRot * ((float)Math.PI / 180.0f);
        armL.yRot = armLYRot * ((float)Math.PI / 180.0f);
        armL.zRot = armLZRot * ((float)Math.PI / 180.0f);
        
        // forearmL2 - held at rest until 0.6, then animated
        if (forearmL2 != null) {
            // forearmL2 stays at zero until 0.6, then ramps over the last 0.4 of the phase (8
            // ticks) to its final angles.
            float forearmL2XRot = normalizedTime < 0.6f ? 0.0f : interpolateKeyframes((normalizedTime - 0.6f) / 0.4f,
                new float[]{0.0f, 1.0f},
                new float[]{0.0f, -46.6618f});
            float forearmL2YRot = normalizedTime < 0.6f ? 0.0f : interpolateKeyframes((normalizedTime - 0.6f) / 0.4f,
                new float[]{0.0f, 1.0f},
                new float[]{0.0f, -9.6045f});
            float forearmL2ZRot = normalizedTime < 0.6f ? 0.0f : interpolateKeyframes((normalizedTime - 0.6f) / 0.4f,
                new float[]{0.0f, 1.0f},
                new float[]{0.0f, -35.4144f});
            forearmL2.xRot = forearmL2XRot * ((float)Math.PI / 180.0f);
            forearmL2.yRot = forearmL2YRot * ((float)Math.PI / 180.0f);
            forearmL2.zRot = forearmL2ZRot * ((float)Math.PI / 180.0f);
        }
        
        // bicepL2 - held at rest until 0.6, then animated
        if (bicepL2 != null) {
            float bicepL2XRot = normalizedTime < 0.6f ? 0.0f : interpolateKeyframes((normalizedTime - 0.6f) / 0.4f,
                new float[]{0.0f, 1.0f},
                new float[]{0.0f, 40.5168f});
            float bicepL2YRot = normalizedTime < 0.6f ? 0.0f : interpolateKeyframes((normalizedTime - 0.6f) / 0.4f,
                new float[]{0.0f, 1.0f},
                new float[]{0.0f, 39.6801f});
            float bicepL2ZRot = normalizedTime < 0.6f ? 0.0f : interpolateKeyframes((normalizedTime - 0.6f) / 0.4f,
                new float[]{0.0f, 1.0f},
                new float[]{0.0f, 71.1193f});
            bicepL2.xRot = bicepL2XRot * ((float)Math.PI / 180.0f);
            bicepL2.yRot = bicepL2YRot * ((float)Math.PI / 180.0f);
            bicepL2.zRot = bicepL2ZRot * ((float)Math.PI / 180.0f);
        }
        
        // armR rotation.X, Y, Z
        float armRXRot = interpolateKeyframes(normalizedTime,
            new float[]{0.0f, 0.25f, 0.5f, 0.75f, 1.0f},
            new float[]{0.0f, 0.0f, 22.5f, -5.9056f, 62.1989f});
        // armR yaws to 85 degrees by 0.25, then sweeps back past zero to -21.5 by the end while
        // pitch and roll take over.
        float armRYRot = interpolateKeyframes(normalizedTime,
            new float[]{0.0f, 0.25f, 0.5f, 0.75f, 1.0f},
            new float[]{0.0f, 85.0f, 70.0f, -1.6344f, -21.5463f});
        float armRZRot = interpolateKeyframes(normalizedTime,
            new float[]{0.0f, 0.25f, 0.5f, 0.75f, 1.0f},
            new float[]{0.0f, 0.0f, 0.0f, 16.6727f, -65.3907f});
        armR.xRot = armRXRot * ((float)Math.PI / 180.0f);
        armR.yRot = armRYRot * ((float)Math.PI / 180.0f);
        armR.zRot = armRZRot * (float)Math.PI / 180.0f;
        
        // forearmR - held at rest until 0.6, then animated
        float forearmRXRot = normalizedTime < 0.6f ? 0.0f : interpolateKeyframes((normalizedTime - 0.6f) / 0.4f,
            new float[]{0.0f, 1.0f},
            new float[]{0.0f, 3.5895f});
        float forearmRYRot = normalizedTime < 0.6f ? 0.0f : interpolateKeyframes((normalizedTime - 0.6f) / 0.4f,
            new float[]{0.0f, 1.0f},
            new float[]{0.0f, -18.7841f});
        float forearmRZRot = normalizedTime < 0.6f ? 0.0f : interpolateKeyframes((normalizedTime - 0.6f) / 0.4f,
            new float[]{0.0f, 1.0f},
            new float[]{0.0f, 63.7969f});
        forearmR.xRot = forearmRXRot * ((float)Math.PI / 180.0f);
        forearmR.yRot = forearmRYRot * ((float)Math.PI / 180.0f);
        forearmR.zRot = forearmRZRot * ((float)Math.PI / 180.0f);
        
        // halflegR2 rotation.X: 0 -> -50 over the first 40%, then hold
        float halflegR2XRot = normalizedTime < 0.4f
                ? interpolateKeyframes(normalizedTime / 0.4f, new float[]{0.0f, 1.0f}, new float[]{0.0f, -50.0f})
                : -50.0f;
        halflegR2.xRot = halflegR2XRot * ((float)Math.PI / 180.0f);
        
        // pantR2 rotation.X: 0 -> 12.5 over the first 40%, then hold
        float pantR2XRot = normalizedTime < 0.4f
                ? interpolateKeyframes(normalizedTime / 0.4f, new float[]{0.0f, 1.0f}, new float[]{0.0f, 12.5f})
                : 12.5f;
        pantR2.xRot = pantR2XRot * ((float)Math.PI / 180.0f);
        
        // thighR rotation.X: 0 -> 15 over the first 40%, then hold
        float thighRXRot = normalizedTime < 0.4f
                ? interpolateKeyframes(normalizedTime / 0.4f, new float[]{0.0f, 1.0f}, new float[]{0.0f, 15.0f})
                : 15.0f;
        thighR.xRot = thighRXRot * ((float)Math.PI / 180.0f);
        
        // halflegR rotation.X: 0 -> -15 -> -47.5, then hold
        float halflegRXRot = normalizedTime < 0.4f
                ? interpolateKeyframes(normalizedTime / 0.4f, new float[]{0.0f, 1.0f}, new float[]{0.0f, -15.0f})
                : normalizedTime < 0.6f
                ? interpolateKeyframes((normalizedTime - 0.4f) / 0.2f, new float[]{0.0f, 1.0f},
                        new float[]{-15.0f, -47.5f})
                : -47.5f;
        halflegR.xRot = halflegRXRot * ((float)Math.PI / 180.0f);
        
        // Backpack rotation, position and scale
        if (BACKPACK != null) {
            // Backpack roll has four phases: 0 until 0.25, down to -30 by 0.6, back to -2.5 by
            // 0.7, then nearly 0 by the end. Example: 0.65 gives t = 0.5 and a roll of -16.25
            // degrees.
            float backpackXRot = normalizedTime < 0.6f ? 0.0f : interpolateKeyframes((normalizedTime - 0.6f) / 0.4f,
                new float[]{0.0f, 1.0f},
                new float[]{0.0f, 7.4929f});
            float backpackYRot = normalizedTime < 0.6f ? 0.0f : interpolateKeyframes((normalizedTime - 0.6f) / 0.4f,
                new float[]{0.0f, 1.0f},
                new float[]{0.0f, -0.3262f});
            float backpackZRot = normalizedTime < 0.25f ? 0.0f
                : normalizedTime < 0.6f
                ? interpolateKeyframes((normalizedTime - 0.25f) / 0.35f, new float[]{0.0f, 1.0f},
                        new float[]{0.0f, -30.0f})
                : normalizedTime < 0.7f
                ? interpolateKeyframes((normalizedTime - 0.6f) / 0.1f, new float[]{0.0f, 1.0f},
                        new float[]{-30.0f, -2.5f})
                : interpolateKeyframes((normalizedTime - 0.7f) / 0.3f, new float[]{0.0f, 1.0f},
                        new float[]{-2.5f, -0.0214f});
            BACKPACK.xRot = backpackXRot * ((float)Math.PI / 180.0f);
            BACKPACK.yRot = backpackYRot * ((float)Math.PI / 180.0f);
            BACKPACK.zRot = backpackZRot * ((float)Math.PI / 180.0f);
            
            // Backpack positions are absolute and start from (0, 0, 0), not from a rest point like
            // bone13. At 0.5 the backpack is at (3.25, -2.0, 8.375), and at the end at (0, 1.5,
            // 20.25).
            float backpackXPos = normalizedTime < 0.4f
                ? interpolateKeyframes(normalizedTime / 0.4f, new float[]{0.0f, 1.0f}, new float[]{0.0f, 6.5f})
                : normalizedTime < 0.6f
                ? interpolateKeyframes((normalizedTime - 0.4f) / 0.2f, new float[]{0.0f, 1.0f},
                        new float[]{6.5f, 0.0f})
                : 0.0f;
            float backpackYPos = normalizedTime < 0.4f
                ? interpolateKeyframes(normalizedTime / 0.4f, new float[]{0.0f, 1.0f}, new float[]{0.0f, -4.75f})
                : normalizedTime < 0.6f
                ? interpolateKeyframes((normalizedTime - 0.4f) / 0.2f, new float[]{0.0f, 1.0f},
                        new float[]{-4.75f, 0.75f})
                : interpolateKeyframes((normalizedTime - 0.6f) / 0.4f, new float[]{0.0f, 1.0f},
                        new float[]{0.75f, 1.5f});
            float backpackZPos = normalizedTime < 0.4f
                ? interpolateKeyframes(normalizedTime / 0.4f, new float[]{0.0f, 1.0f}, new float[]{0.0f, 1.75f})
                : normalizedTime < 0.6f
                ? interpolateKeyframes((normalizedTime - 0.4f) / 0.2f, new float[]{0.0f, 1.0f},
                        new float[]{1.75f, 15.0f})
                : interpolateKeyframes((normalizedTime - 0.6f) / 0.4f, new float[]{0.0f, 1.0f},
                        new float[]{15.0f, 20.25f});
            BACKPACK.x = backpackXPos;
            BACKPACK.y = backpackYPos;
            BACKPACK.z = backpackZPos;
            
            // Scale stays at 1 until 0.6 and then grows in two segments to (2.475, 2.275, 3.975).
            // At 0.65 it is (1.3875, 1.1375, 1.7875); resetAllAnimationTransforms sets it back to
            // 1.
            float backpackXScale = normalizedTime < 0.6f ? 1.0f
                : normalizedTime < 0.7f
                ? interpolateKeyframes((normalizedTime - 0.6f) / 0.1f, new float[]{0.0f, 1.0f},
                        new float[]{1.0f, 1.775f})
                : interpolateKeyframes((normalizedTime - 0.7f) / 0.3f, new float[]{0.0f, 1.0f},
                        new float[]{1.775f, 2.475f});
            float backpackYScale = normalizedTime < 0.6f ? 1.0f
                : normalizedTime < 0.7f
                ? interpolateKeyframes((normalizedTime - 0.6f) / 0.1f, new float[]{0.0f, 1.0f},
                        new float[]{1.0f, 1.275f})
                : interpolateKeyframes((normalizedTime - 0.7f) / 0.3f, new float[]{0.0f, 1.0f},
                        new float[]{1.275f, 2.275f});
            float backpackZScale = normalizedTime < 0.6f ? 1.0f
                : normalizedTime < 0.7f
                ? interpolateKeyframes((normalizedTime - 0.6f) / 0.1f, new float[]{0.0f, 1.0f},
                        new float[]{1.0f, 2.575f})
                : interpolateKeyframes((normalizedTime - 0.7f) / 0.3f, new float[]{0.0f, 1.0f},
                        new float[]{2.575f, 3.975f});
            BACKPACK.xScale = backpackXScale;
            BACKPACK.yScale = backpackYScale;
            BACKPACK.zScale = backpackZScale;
        }
    }
    
    /**
     * Apply swimming animation transformations
     */
    public static void applySwimmingAnimation(
            ModelPart head, ModelPart armL, ModelPart armR, ModelPart forearmL,
            ModelPart forearmR, ModelPart shorts, ModelPart Torso, ModelPart LegR3,
            ModelPart LegR2, ModelPart pantR, ModelPart pantR2, ModelPart thighR,
            ModelPart thighR2, ModelPart halflegR, ModelPart halflegR2,
            ModelPart RwholeLeg, ModelPart bone13, ModelPart Body, float ageInTicks) {

        // Loop the swimming animation
        float time = ageInTicks * 0.05f;
        // The swim loop is 1 s, or 20 ticks. Unlike the other animations, every part here is
        // null-checked and skipped when absent.
        float duration = 1.0f;
        float animationTime = time % duration;

        float normalizedTime = animationTime / duration;

        // Head rotation
        if (head != null) {
            float headXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f,0.25f,0.5f,0.75f,1.0f},
                new float[]{72.5f,80.0f,87.5f,48.5f,72.5f});
            head.xRot = headXRot * ((float)Math.PI / 180.0f);
        }
        // Right arm rotations and position
        if (armR != null) {
            // armR pitch stays 0 until 0.5, rises to 189.4 degrees by 0.75 (94.7 at 0.625), and
            // drops back to 0 by the end. Roll has five distinct keys, ending on its start value.
            float armRXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f,0.25f,0.5f,0.75f,1.0f},
                new float[]{0f,0f,0f,189.408f,0f});
            float armRYRot = interpolateKeyframes(normalizedTime, new float[]{0.0f,0.25f,0.5f,0.75f,1.0f},
                new float[]{0f,0f,0f,-3.4049f,0f});
            float armRZRot = interpolateKeyframes(normalizedTime, new float[]{0.0f,0.25f,0.5f,0.75f,1.0f},
                new float[]{-102.5f,-27.5f,20f,-130.28030f,-102.5f});
            armR.xRot = armRXRot * ((float)Math.PI / 180.0f);
            armR.yRot = armRYRot * ((float)Math.PI / 180.0f);
            armR.zRot = armRZRot * ((float)Math.PI / 180.0f);
            // armR's pivot drifts up to (-1.5, +2) off its rest point at 0.75 and returns by 1.0;
            // z stays at rest.
            float rPx = interpolateKeyframes(normalizedTime, new float[]{0.0f,0.75f,1.0f}, new float[]{0f,-1.5f,0f});
            float rPy = interpolateKeyframes(normalizedTime, new float[]{0.0f,0.75f,1.0f}, new float[]{0f,2f,0f});
            float REST_armR_X = 2.8323f;
            float REST_armR_Y = -5.8215f;
            float REST_armR_Z = -0.3585f;
            armR.setPos(REST_armR_X + rPx, REST_armR_Y + rPy, REST_armR_Z);
        }
        if (forearmR != null) {
            // forearmR yaw is fixed at -37.5 degrees during the swim; its pitch and roll keep
            // earlier values.
            forearmR.yRot = -0.65449846f;
        }
        // Left arm rotations and position
        if (armL != null) {
            float armLXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f,0.25f,0.5f,0.75f,1.0f},
                new float[]{0f,0f,0f,186.9349f,0f});
            float armLYRot = interpolateKeyframes(normalizedTime, new float[]{0.0f,0.25f,0.5f,0.75f,1.0f},
                new float[]{0f,0f,0f,2.8631f,0f});
            float armLZRot = interpolateKeyframes(normalizedTime, new float[]{0.0f,0.25f,0.5f,0.75f,1.0f},
                new float[]{100f,30f,-22.5f,125.17350f,100f});
            armL.xRot = armLXRot * ((float)Math.PI / 180.0f);
            armL.yRot = armLYRot * ((float)Math.PI / 180.0f);
            armL.zRot = armLZRot * ((float)Math.PI / 180.0f);
            // armL's position is rewritten to its rest point every frame, the same numbers as in
            // resetWalkPositions.
            armL.setPos(-2.4414f, -5.7575f, 0.6933f);
        }
        // Left forearm: no rotation, shifted from its rest position
        if (forearmL != null) {
            forearmL.xRot = 0.0f;
            forearmL.yRot = 0.0f;
            forearmL.zRot = 0.0f;
            float REST_forearmL_X = -8.0805f;
            float REST_forearmL_Y = 1.1454f;
            float REST_forearmL_Z = 1.9820f;
            
            // forearmL sits at a fixed offset of (-1.25, -0.25, -3.5) from rest with no rotation;
            // resetModelRotations and resetWalkPositions move it back.
            forearmL.x = REST_forearmL_X + -1.25f;
            forearmL.y = REST_forearmL_Y + -0.25f;
            forearmL.z = REST_forearmL_Z + -3.5f;
        }
        if (shorts != null) {
            float shortsXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f,0.75f,1.0f},
                new float[]{0f,20f,0f});
            shorts.xRot = shortsXRot * ((float)Math.PI / 180.0f);
        }
        if (Torso != null) {
            float torsoXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f,0.75f,1.0f},
                new float[]{0f,-22.5f,0f});
            Torso.xRot = torsoXRot * ((float)Math.PI / 180.0f);
        }
        // LegR3 uses different key times per axis: yaw keys at 0.5, while roll only keys at 0.75.
        if (LegR3 != null) {
            float legR3XRot = interpolateKeyframes(normalizedTime, new float[]{0.0f,0.5f,0.75f,1.0f},
                new float[]{0f,0f,8.88930f,0f});
            float legR3YRot = interpolateKeyframes(normalizedTime, new float[]{0.0f,0.5f,0.75f,1.0f},
                new float[]{0f,-30f,4.59900f,0f});
            float legR3ZRot = interpolateKeyframes(normalizedTime, new float[]{0.0f,0.75f,1.0f},
                new float[]{0f,-27.14230f,0f});
            LegR3.xRot = legR3XRot * ((float)Math.PI / 180.0f);
            LegR3.yRot = legR3YRot * ((float)Math.PI / 180.0f);
            LegR3.zRot = legR3ZRot * ((float)Math.PI / 180.0f);
        }

        // Static swimming transformations
        if (bone13 != null) {
            // bone13 is pitched nearly flat for the whole swim; its roll is not written.
            bone13.xRot = -1.5271630f; // -87.5 degrees to radians
        }

        if (RwholeLeg != null) {
            RwholeLeg.yRot = 0.7417649f; // 42.5 degrees to radians
        }
        
        if (LegR2 != null) {
            // LegR2 yaw is -42.5 degrees at both ends, swings to 2.5 at mid-cycle, then to -48 at
            // 0.75.
            float legR2YRot = interpolateKeyframes(normalizedTime, new float[]{0.0f,0.5f,0.75f,1.0f},
                new float[]{-42.5f,2.5f,-48.033f,-42.5f});
            LegR2.yRot = legR2YRot * ((float)Math.PI / 180.0f);
        }
        
        // This and the leg blocks below share one shape: 0, a peak at 0.75, then 0 again, so the
        // kick lands with the arm stroke.
        if (pantR != null) {
            float pantRXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.75f, 1.0f},
                new float[]{0f, 25.0f, 0f});
            pantR.xRot = pantRXRot * ((float)Math.PI / 180.0f);
        }
        
        if (pantR2 != null) {
            float pantR2XRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.75f, 1.0f},
                new float[]{0f, 5.0f, 0f});
            pantR2.xRot = pantR2XRot * ((float)Math.PI / 180.0f);
        }
        
        if (thighR != null) {
            float thighRXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.75f, 1.0f},
                new float[]{0f, 7.5f, 0f});
            thighR.xRot = thighRXRot * ((float)Math.PI / 180.0f);
        }
        
        if (thighR2 != null) {
            float thighR2XRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.75f, 1.0f},
                new float[]{0f, 20.0f, 0f});
            thighR2.xRot = thighR2XRot * ((float)Math.PI / 180.0f);
        }
        
        if (halflegR != null) {
            float halflegRXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.75f, 1.0f},
                new float[]{0f, -25.0f, 0f});
            halflegR.xRot = halflegRXRot * ((float)Math.PI / 180.0f);
        }
        
        if (halflegR2 != null) {
            float halflegR2XRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.75f, 1.0f},
                new float[]{0f, -17.5f, 0f});
            halflegR2.xRot = halflegR2XRot * ((float)Math.PI / 180.0f);
        }
        
        if (Body != null) {
            // Body pitch eases from -10 degrees to 0 at mid-cycle, then back to -10 over the
            // second half.
            float bodyXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.25f, 0.5f, 1.0f},
                    new float[]{-10f, -5f, 0f, -10f});
            Body.xRot = bodyXRot * ((float)Math.PI / 180.0f);
        }
    }
}
