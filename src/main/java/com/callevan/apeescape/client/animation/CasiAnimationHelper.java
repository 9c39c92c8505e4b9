/*
 * Poses the Casi model's wave animation by sampling keyframe curves and writing the results onto
 * the model parts. applyWaveAnimation turns the entity's tick count since the wave began into a
 * time from 0 to 1, and applyWaveAnimationKeyframes samples every curve at that time through
 * interpolateKeyframes. Rotation keyframes are in degrees and are converted to radians before
 * being stored. Right arm and right leg positions are written as caller-supplied defaults plus an
 * offset, so repeated frames do not pile up offsets.
 */
package com.callevan.apeescape.client.animation;

import com.callevan.apeescape.entity.CasiEntity;

import net.minecraft.client.model.geom.ModelPart;

/**
 * Helper class for Casi entity animations to reduce complexity in the model class.
 */
public class CasiAnimationHelper {

    /**
     * Interpolate between keyframe values at the given time.
     */
    public static float interpolateKeyframes(float normalizedTime, float[] times, float[] values) {
        // Times before the first keyframe hold the first value. This includes negative times,
        // which arise when the start tick lies ahead of tickCount. Callers must pass non-empty
        // arrays of equal length, with times in ascending order.
        if (normalizedTime <= times[0]) {
            return values[0];
        }
        if (normalizedTime >= times[times.length - 1]) {
            return values[values.length - 1];
        }
        for (int i = 0; i < times.length - 1; i++) {
            if (normalizedTime >= times[i] && normalizedTime <= times[i + 1]) {
                // t is the fraction of the way through the segment. For the head X curve at time
                // 0.1, t = 0.1 / 0.2857 ≈ 0.35, giving 12.4539 + 1.7451 × 0.35 ≈ 13.06.
                float t = (normalizedTime - times[i]) / (times[i + 1] - times[i]);
                return values[i] + (values[i + 1] - values[i]) * t;
            }
        }
        // Only reached when no segment matches, such as a NaN time, which fails every comparison
        // above.
        return values[values.length - 1];
    }

    /**
     * Reset the rotations of all model parts to zero.
     */
    public static void resetModelRotations(ModelPart head, ModelPart bone, ModelPart rarm, ModelPart larm, ModelPart rightleg, ModelPart lleft) {
        // Zeroes rotations only; x, y and z positions are left as they are.
        head.xRot = 0.0f;
        head.yRot = 0.0f;
        head.zRot = 0.0f;
        bone.xRot = 0.0f;
        bone.yRot = 0.0f;
        bone.zRot = 0.0f;
        rarm.xRot = 0.0f;
        rarm.yRot = 0.0f;
        rarm.zRot = 0.0f;
        larm.xRot = 0.0f;
        larm.yRot = 0.0f;
        larm.zRot = 0.0f;
        rightleg.xRot = 0.0f;
        rightleg.yRot = 0.0f;
        rightleg.zRot = 0.0f;
        lleft.xRot = 0.0f;
        lleft.yRot = 0.0f;
        lleft.zRot = 0.0f;
    }

    /**
     * Apply the wave animation to the whole model.
     */
    public static void applyWaveAnimation(ModelPart head, ModelPart bone, ModelPart rarm, ModelPart larm, ModelPart rightleg, ModelPart lleft,
                                          CasiEntity entity, float partialTick,
                                          float rarmDefaultX, float rarmDefaultY, float rarmDefaultZ,
                                          float rightlegDefaultX, float rightlegDefaultY, float rightlegDefaultZ) {
        int waveStartTick = entity.getWaveAnimationStartTick();
        // partialTick adds the fraction of a tick between game ticks, so the pose moves smoothly
        // between ticks.
        float waveAgeInTicks = entity.tickCount - waveStartTick + partialTick;
        // Ticks are converted to seconds at 20 per second and capped at the 1.75 s clip length.
        // After 35 ticks the final pose holds. For example, 14 ticks gives 0.7 s, which normalizes
        // to 0.4.
        float animationTime = Math.min(waveAgeInTicks * 0.05f, 1.75f);
        float normalizedTime = animationTime / 1.75f;

        applyWaveAnimationKeyframes(head, bone, rarm, larm, rightleg, lleft, normalizedTime, rarmDefaultX, rarmDefaultY, rarmDefaultZ, rightlegDefaultX, rightlegDefaultY, rightlegDefaultZ);
    }

    /**
     * Samples the wave at a normalized time from 0 to 1. The keyframe tables are built inline on
     * each call. The right arm and right leg defaults are their rest positions, and the offsets
     * are added to them.
     */
    public static void applyWaveAnimationKeyframes(ModelPart head, ModelPart bone, ModelPart rarm, ModelPart larm, ModelPart rightleg, ModelPart lleft,
                                                   float normalizedTime, float rarmDefaultX, float rarmDefaultY, float rarmDefaultZ, float rightlegDefaultX, float rightlegDefaultY, float rightlegDefaultZ) {
        // Head
        float headXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.2857f, 0.4286f, 0.5952f, 0.8571f, 1.0f},
                new float[]{12.4539f, 14.199f, 14.9183f, 13.9849f, 12.4539f, 12.4539f});
        float headYRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.2857f, 0.4286f, 0.5952f, 0.8571f, 1.0f},
                new float[]{1.0809f, -2.6438f, -1.5027f, -1.6963f, 1.0809f, 1.0809f});
        float headZRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.2857f, 0.4286f, 0.5952f, 0.8571f, 1.0f},
                new float[]{-4.8821f, 9.6521f, 4.7793f, 5.775f, -4.8821f, -4.8821f});
        head.xRot = headXRot * ((float) Math.PI / 180F);
        head.yRot = headYRot * ((float) Math.PI / 180F);
        head.zRot = headZRot * ((float) Math.PI / 180F);

        // Right leg
        float rightlegXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.2857f, 0.6429f, 0.8571f, 1.0f},
                new float[]{10.0f, 47.5f, 15.0f, 10.0f, 10.0f});
        rightleg.xRot = rightlegXRot * ((float) Math.PI / 180F);

        // Every X-offset keyframe is 0, so rightleg.x always equals rightlegDefaultX.
        float rightlegXOffset = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.2857f, 1.0f},
                new float[]{0.0f, 0.0f, 0.0f});
        float rightlegYOffset = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.2857f, 1.0f},
                new float[]{0.0f, -1.2f, -1.2f});
        float rightlegZOffset = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.2857f, 1.0f},
                new float[]{0.0f, 1.6f, 1.6f});
        rightleg.x = rightlegDefaultX + rightlegXOffset;
        rightleg.y = rightlegDefaultY + rightlegYOffset;
        rightleg.z = rightlegDefaultZ + rightlegZOffset;

        // Spine
        float boneXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.2857f, 0.6429f, 0.8571f, 1.0f},
                new float[]{-5.0f, 0.0f, 0.0f, -5.0f, -5.0f});
        bone.xRot = boneXRot * ((float) Math.PI / 180F);

        // Left arm
        float larmYRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.2857f, 0.6429f, 0.8571f, 1.0f},
                new float[]{-5.0f, -10.0f, -10.0f, -5.0f, -5.0f});
        larm.yRot = larmYRot * ((float) Math.PI / 180F);

        // Left leg
        float lleftXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.2857f, 0.8571f, 1.0f},
                new float[]{5.0f, 15.0767f, 5.0f, 5.0f});
        float lleftYRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.2857f, 0.8571f, 1.0f},
                new float[]{0.0f, -9.9616f, 0.0f, 0.0f});
        float lleftZRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.2857f, 0.8571f, 1.0f},
                new float[]{0.0f, -0.8804f, 0.0f, 0.0f});
        lleft.xRot = lleftXRot * ((float) Math.PI / 180F);
        lleft.yRot = lleftYRot * ((float) Math.PI / 180F);
        lleft.zRot = lleftZRot * ((float) Math.PI / 180F);

        // Right arm
        float rarmXRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.0714f, 0.2857f, 0.4286f, 0.6429f, 1.0f},
                new float[]{-104.3323f, -103.995f, -111.5878f, -103.995f, -111.5878f, 0.0f});
        float rarmYRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.0714f, 0.2857f, 0.4286f, 0.6429f, 1.0f},
                new float[]{37.8977f, 47.6212f, 33.8005f, 47.6212f, 33.8005f, 7.5f});
        float rarmZRot = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.0714f, 0.2857f, 0.4286f, 0.6429f, 1.0f},
                new float[]{14.3198f, 11.1357f, 23.0311f, 11.1357f, 23.0311f, 0.0f});
        rarm.xRot = rarmXRot * ((float) Math.PI / 180F);
        rarm.yRot = rarmYRot * ((float) Math.PI / 180F);
        rarm.zRot = rarmZRot * ((float) Math.PI / 180F);

        float rarmXOffset = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.0714f, 0.2857f, 0.4286f, 0.6429f, 1.0f},
                new float[]{-2.2f, -2.2f, -2.2f, -2.2f, -2.2f, 0.0f});
        float rarmYOffset = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.0714f, 0.2857f, 0.4286f, 0.6429f, 1.0f},
                new float[]{-7.7f, -7.7f, -9.0f, -7.7f, -9.0f, 0.0f});
        float rarmZOffset = interpolateKeyframes(normalizedTime, new float[]{0.0f, 0.0714f, 0.2857f, 0.4286f, 0.6429f, 1.0f},
                new float[]{-4.1f, -3.1f, -3.1f, -3.1f, -3.1f, 0.0f});
        rarm.x = rarmDefaultX + rarmXOffset;
        rarm.y = rarmDefaultY + rarmYOffset;
        rarm.z = rarmDefaultZ + rarmZOffset;
    }
}
