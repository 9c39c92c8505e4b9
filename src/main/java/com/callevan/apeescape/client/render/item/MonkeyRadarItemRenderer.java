/*
 * Renders the radar item through GeckoLib, showing how close the nearest target is and, while
 * held, turning the radar's head toward it or sweeping it around. addRenderData runs first each
 * frame and writes proximity, head yaw and pitch, a tracking flag and a ray phase into the render
 * state. The model's texture lookup and adjustModelBonesForRender read those values back, and fall
 * back to 0 or false when they are absent. Smoothed head angles carry over between frames in a
 * static per-player map, so each frame's result is the starting point for the next.
 * adjustRenderPose positions the model separately for each display context.
 */
package com.callevan.apeescape.client.render.item;

import com.callevan.apeescape.client.MonkeyRadarTargeting;
import com.callevan.apeescape.item.MonkeyRadarItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.constant.dataticket.DataTicket;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.base.BoneSnapshots;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.RenderPassInfo;
import software.bernie.geckolib.util.ClientUtil;

/**
 * GeckoLib renderer for the Monkey Radar item.
 * Uses the monkey_radar model and animation with dynamic texture selection:
 * - monkey_radar.png (no alert)
 * - monkey_radar_green.png (proximity at least 0.5)
 * - monkey_radar_red.png (proximity at least 1.0)
 *
 * Head rotation: virtual head yaw/pitch toward the target entity.
 * When a target is in range, the head tracks it.
 * Otherwise it plays a sinusoidal scanning look-around.
 */
public class MonkeyRadarItemRenderer extends GeoItemRenderer<MonkeyRadarItem> {

    /**
     * Set in addRenderData and left at 0 unless a player holds the radar; values of 0.5 and 1 are
     * the thresholds for the green and red textures and for tracking.
     */
    public static final DataTicket<Float> RADAR_PROXIMITY = DataTicket.create("apeescape:radar_proximity", Float.class);
    /** Virtual head yaw (degrees). Modulated by radar proximity. */
    public static final DataTicket<Float> RADAR_HEAD_YAW = DataTicket.create("apeescape:radar_head_yaw", Float.class);
    /** Virtual head pitch (degrees). Modulated by radar proximity. */
    public static final DataTicket<Float> RADAR_HEAD_PITCH = DataTicket.create("apeescape:radar_head_pitch", Float.class);
    /** True when head is tracking a target entity. False when idle scanning. */
    public static final DataTicket<Boolean> RADAR_IS_TRACKING = DataTicket.create("apeescape:radar_is_tracking", Boolean.class);
    /** Radar ray phase (seconds, 0..SCAN_ANIM_LENGTH). Used for scan pulse loop animation. */
    public static final DataTicket<Float> RADAR_RAY_PHASE = DataTicket.create("apeescape:radar_ray_phase", Float.class);

    /** Per-player head rotation state (yaw, pitch) for smooth lerping. */
    private static final Map<UUID, float[]> HEAD_STATE_BY_PLAYER = new ConcurrentHashMap<>();
    /**
     * Each frame moves the head this fraction of the remaining gap: from 0 toward 40 degrees it
     * reaches 18, then 27.9.
     */
    private static final float LERP_FACTOR = 0.45f;
    /** Scan pulse loop length (seconds). Within each loop, the rays move base->forward once, then snap back. */
    private static final float SCAN_ANIM_LENGTH = 0.35f;

    public MonkeyRadarItemRenderer() {
        super(new GeoModel<MonkeyRadarItem>() {
            public Identifier getModelResource(GeoRenderState renderState) {
                return Identifier.fromNamespaceAndPath("apeescape", "monkey_radar");
            }

            public Identifier getTextureResource(GeoRenderState renderState) {
                // With no proximity stored the base texture is used; 0.7 selects green, and 1.0 or
                // more selects red because the red test runs first.
                float proximity = renderState.getOrDefaultGeckolibData(MonkeyRadarItemRenderer.RADAR_PROXIMITY, 0f);
                String tex = "monkey_radar";
                if (proximity >= 1f) {
                    tex = "monkey_radar_red";
                } else if (proximity >= 0.5f) {
                    tex = "monkey_radar_green";
                }
                return Identifier.fromNamespaceAndPath("apeescape", "textures/item/" + tex + ".png");
            }

            @Override
            public Identifier getAnimationResource(MonkeyRadarItem animatable) {
                return Identifier.fromNamespaceAndPath("apeescape", "monkey_radar");
            }
        });
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<GeoRenderState> renderPassInfo) {
        super.adjustRenderPose(renderPassInfo);

        GeoRenderState state = renderPassInfo.renderState();
        PoseStack poseStack = renderPassInfo.poseStack();
        ItemDisplayContext ctx = state.getGeckolibData(DataTickets.ITEM_RENDER_PERSPECTIVE);

        // Rotations come before translations, so offsets (in 1/64 block) move along the rotated
        // axes; display contexts with no case keep only the parent's pose.
        switch (ctx) {
            case THIRD_PERSON_RIGHT_HAND -> {
                poseStack.mulPose(Axis.XP.rotationDegrees(75));
                poseStack.mulPose(Axis.YP.rotationDegrees(-180));
                poseStack.translate(23f / 64f, -20f / 64f, 13f / 64f);
                poseStack.scale(0.35f,0.35f,0.35f);
            }
            case THIRD_PERSON_LEFT_HAND -> {
                poseStack.mulPose(Axis.XP.rotationDegrees(67));
                poseStack.mulPose(Axis.YP.rotationDegrees(-180));
                poseStack.translate(-23f / 64f, -20f / 64f, 13f / 64f);
                poseStack.scale(0.35f,0.35f,0.35f);
            }
            case FIRST_PERSON_RIGHT_HAND -> {
                poseStack.mulPose(Axis.YP.rotationDegrees(180));
                poseStack.translate(36f / 64f, -25f / 64f, 6f / 64f);
                poseStack.scale(0.3f,0.3f,0.3f);
            }
            case FIRST_PERSON_LEFT_HAND -> {
                poseStack.mulPose(Axis.XP.rotationDegrees(-3));
                poseStack.mulPose(Axis.YP.rotationDegrees(-180));
                poseStack.mulPose(Axis.ZP.rotationDegrees(-1));
                poseStack.translate(4f / 64f, -25f / 64f, 5f / 64f);
                poseStack.scale(0.3f,0.3f,0.3f);
            }
            case GROUND -> {
                poseStack.mulPose(Axis.XP.rotationDegrees(-3));
                poseStack.mulPose(Axis.YP.rotationDegrees(-180));
                poseStack.mulPose(Axis.ZP.rotationDegrees(-1));
                poseStack.translate(-2f / 64f, -44f / 64f, -1f / 64f);
                poseStack.scale(0.25f,0.25f,0.25f);
            }
            case GUI -> {
                poseStack.mulPose(Axis.YP.rotationDegrees(-180));
                poseStack.mulPose(Axis.ZP.rotationDegrees(36));
                poseStack.translate(1.6f / 64f, -44f / 64f, 0f / 64f);
                poseStack.scale(0.25f,0.25f,0.25f);
            }
            // Translating before scaling keeps this offset at full size; the final Y rotation then
            // turns the already scaled model.
            case FIXED, ON_SHELF -> {
                poseStack.translate(0, -25.0/16.0, 0.5);
                poseStack.scale(0.6f, 0.6f, 0.6f);
                poseStack.mulPose(Axis.YP.rotationDegrees(-210.0f));
            }
            case HEAD -> {
                poseStack.translate(0.0f, -5f/32f, 35.5f / 32f);
            }
        }
        
    }

    /** True only for hand-held perspectives; other displays keep the head unmodulated. */
    private static boolean isHeldInHand(ItemDisplayContext ctx) {
        // Display contexts such as GUI, GROUND and FIXED return false, so the head keeps its
        // default pose there.
        return ctx == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
            || ctx == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
            || ctx == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
            || ctx == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
    }

    @Override
    public void addRenderData(MonkeyRadarItem animatable, GeoItemRenderer.RenderData renderData, GeoRenderState renderState, float partialTick) {
        super.addRenderData(animatable, renderData, renderState, partialTick);

        float proximity = 0f;
        float headYaw = 0f;
        float headPitch = 0f;

        // Head modulation applies only to hand-held perspectives; other displays keep the default head pose.
        ItemDisplayContext ctx = renderState.getGeckolibData(DataTickets.ITEM_RENDER_PERSPECTIVE);
        // If the perspective ticket is missing, the radar is treated as not held.
        boolean held = ctx != null && isHeldInHand(ctx);

        // Owners that are not players leave proximity and both angles at 0.
        if (held && renderData.itemOwner() instanceof LivingEntity living && living instanceof Player player) {
            // Use player UUID so the head state is per-player and does not change when switching hands (slot ID would reset).
            UUID playerId = player.getUUID();
            // The array belongs to the player, not to the slot or hand, and is written back in
            // place at the end so the next frame smooths from this frame's angles.
            float[] last = HEAD_STATE_BY_PLAYER.computeIfAbsent(playerId, k -> new float[]{0f, 0f});
            float lastHeadYaw = last[0];
            float lastHeadPitch = last[1];

            MonkeyRadarTargeting.TargetResult target = MonkeyRadarTargeting.getTarget(player);
            proximity = target.proximity();
            boolean inGreenOrRed = proximity >= 0.5f;
            Vec3 targetPos = target.targetPosition();

            // Tracking needs both a proximity of at least 0.5 and a target position; if either is
            // missing, the head scans.
            if (inGreenOrRed && targetPos != null) {
                // Tracking mode: point head at target entity
                double px = player.getX();
                // Directions are measured from the player's eye, not their feet.
                double py = player.getY() + player.getEyeHeight(player.getPose());
                double pz = player.getZ();
                double tx = targetPos.x;
                double ty = targetPos.y;
                double tz = targetPos.z;
                double dx = tx - px;
                double dy = ty - py;
                double dz = tz - pz;
                double horizDist = Math.sqrt(dx * dx + dz * dz);
                // atan2 is measured from +X, and subtracting 90 turns it into Minecraft yaw: a
                // target at +Z (dx 0, dz 1) gives 0, and a target at -X gives 90.
                float targetYaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
                // Pitch is negated because looking up is negative: dy 1 over a horizontal distance
                // of 1 gives -45. A target almost straight above or below gives 0.
                float targetPitch = horizDist > 0.001
                    ? (float) Math.toDegrees(-Math.atan2(dy, horizDist))
                    : 0f;
                float playerYaw = player.getYRot();
                float playerPitch = player.getXRot();
                // The head angle is relative to where the player looks; wrapping keeps a
                // difference of 355 as -5, so the head turns the short way.
                float deltaYaw = Mth.wrapDegrees(targetYaw - playerYaw);
                float deltaPitch = Mth.clamp(targetPitch - playerPitch, -90.0f, 90.0f);
                headYaw = Mth.lerp(LERP_FACTOR, lastHeadYaw, deltaYaw);
                headPitch = Mth.lerp(LERP_FACTOR, lastHeadPitch, deltaPitch);
            } else {
                // Scan mode: slow sinusoidal look-around for the idle scanning animation
                float tick = (float) (ClientUtil.getCurrentTick() + partialTick);
                float targetYaw = Mth.sin(tick * 0.02f) * 45f;
                float targetPitch = Mth.cos(tick * 0.015f) * 20f;
                headYaw = Mth.lerp(LERP_FACTOR, lastHeadYaw, targetYaw);
                headPitch = Mth.lerp(LERP_FACTOR, lastHeadPitch, targetPitch);
            }

            last[0] = headYaw;
            last[1] = headPitch;
        }

        // Ray loop always advances with time so the scan pulse keeps re-emitting (not only when radar-held)
        ItemStack stack = renderData.itemStack();
        // A fixed offset in [0, 0.35) seconds taken from the stack's hash, so different stacks
        // pulse out of step: low bits 1234 give 234, and 0.234 × 0.35 ≈ 0.082. An empty stack gets
        // 0.
        float rayPhase = stack.isEmpty() ? 0f : (stack.hashCode() & 0xFFFF) % 1000 / 1000f * SCAN_ANIM_LENGTH;
        // Depends on proximity alone, so it can be true on a frame where the scan branch ran
        // because there was no target position.
        boolean isTracking = proximity >= 0.5f;

        renderState.addGeckolibData(RADAR_PROXIMITY, proximity);
        renderState.addGeckolibData(RADAR_HEAD_YAW, headYaw);
        renderState.addGeckolibData(RADAR_HEAD_PITCH, headPitch);
        renderState.addGeckolibData(RADAR_IS_TRACKING, isTracking);
        renderState.addGeckolibData(RADAR_RAY_PHASE, rayPhase);
    }

    @Override
    public void adjustModelBonesForRender(RenderPassInfo<GeoRenderState> renderPassInfo, BoneSnapshots snapshots) {
        super.adjustModelBonesForRender(renderPassInfo, snapshots);

        snapshots.get("head").ifPresent(bone -> {
            float yaw = renderPassInfo.getOrDefaultGeckolibData(RADAR_HEAD_YAW, 0f);
            float pitch = renderPassInfo.getOrDefaultGeckolibData(RADAR_HEAD_PITCH, 0f);
            boolean isTracking = renderPassInfo.getOrDefaultGeckolibData(RADAR_IS_TRACKING, false);
            // Yaw offset: tracking = 340 deg, scanning = 540 deg
            float yawOffset = isTracking ? 340f : 540.0f;
            // Angles are kept in degrees and converted to radians here; the 180 added to pitch and
            // the yaw offset are fixed turns that face the head bone forward in this model.
            bone.setRotX((-pitch + 180f) * Mth.DEG_TO_RAD);
            bone.setRotY((-yaw + yawOffset) * Mth.DEG_TO_RAD);
        });

        // Repeating outward stretch: rays move linearly over the pulse cycle, then snap back
        float tick = (float) ClientUtil.getCurrentTick();
        float phase = renderPassInfo.getOrDefaultGeckolibData(RADAR_RAY_PHASE, 0f);
        // Multiplying ticks by 0.05 gives seconds at 20 ticks per second. At tick 100 with phase
        // 0.082, t is 5.082 mod 0.35 = 0.182, so u ≈ 0.52 and ray 1 sits at x ≈ 1.2.
        float t = (tick * 0.05f + phase) % SCAN_ANIM_LENGTH;
        float u = t / SCAN_ANIM_LENGTH; // 0..1 over the scan pulse cycle
        
        // Bones are found by their exact names, and a bone the model lacks is skipped.
        snapshots.get("ray 1").ifPresent(bone -> {
            float x = Mth.lerp(u, -4f, 6f);
            float z = Mth.lerp(u, -0.5f, -0.5f);
            bone.setTranslation(x, 0f, z);
        });
        // Moves the same 10 units as ray 1, but starts 2 units further forward, drifts in z and
        // widens up to 1.4 times in Y and Z.
        snapshots.get("ray_2").ifPresent(bone -> {
            float x = Mth.lerp(u, -2f, 8f);
            float z = Mth.lerp(u, -.5f, -0.25f);
            bone.setTranslation(x, 0f, z);
            float s = Mth.lerp(u, 1f, 1.4f);
            bone.setScale(1f, s, s);
        });
    }
}
