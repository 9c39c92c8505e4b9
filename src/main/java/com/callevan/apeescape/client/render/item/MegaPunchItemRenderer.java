package com.callevan.apeescape.client.render.item;

import com.callevan.apeescape.item.MegaPunchItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.constant.dataticket.DataTicket;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.base.BoneSnapshots;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.RenderPassInfo;

/**
 * GeckoLib renderer for the Mega Punch item.
 * Uses the mega_punch model; adjustModelBonesForRender applies a procedural
 * keyframed translation and scale to the punch bones.
 */
public class MegaPunchItemRenderer extends GeoItemRenderer<MegaPunchItem> {

    /** Progress (0 to 1) of the mega punch animation when swinging; 0 when idle. Used to play keyframed transform in adjustModelBonesForRender. */
    public static final DataTicket<Float> MEGA_PUNCH_PROGRESS = DataTicket.create("apeescape:mega_punch_progress", Float.class);
    /** Linear charge fraction [0,1] for duration-scaled wobble while wind-up. */
    public static final DataTicket<Float> CHARGE_FRACTION = DataTicket.create("apeescape:charge_fraction", Float.class);

    public MegaPunchItemRenderer() {
        super(new GeoModel<MegaPunchItem>() {
            public Identifier getModelResource(GeoRenderState renderState) {
                return Identifier.fromNamespaceAndPath("apeescape", "mega_punch");
            }

            public Identifier getTextureResource(GeoRenderState renderState) {
                return Identifier.fromNamespaceAndPath("apeescape", "textures/item/mega_punch.png");
            }

            @Override
            public Identifier getAnimationResource(MegaPunchItem animatable) {
                return Identifier.fromNamespaceAndPath("apeescape", "mega_punch");
            }
        });
    }

    @Override
    public void addRenderData(MegaPunchItem animatable, GeoItemRenderer.RenderData renderData, GeoRenderState renderState, float partialTick) {
        super.addRenderData(animatable, renderData, renderState, partialTick);

        // Mega punch keyframed 3D transform: progress 0→1 over swing, 0 when idle
        float progress = 0f;
        long punchTick = MegaPunchItem.getPunchTick(renderData.itemStack());
        if (punchTick >= 0 && Minecraft.getInstance().level != null) {
            long currentTick = Minecraft.getInstance().level.getGameTime();
            float elapsedTicks = (float) (currentTick - punchTick) + partialTick;
            float elapsedSec = elapsedTicks / 20f;
            if (elapsedSec >= 0 && elapsedSec < 0.4f) {
                progress = elapsedSec / 0.4f;
            }
        }
        renderState.addGeckolibData(MEGA_PUNCH_PROGRESS, progress);

        // Charge fraction while using (only when this stack is the one in use)
        float chargeFraction = 0f;
        var player = Minecraft.getInstance().player;
        if (player != null && player.isUsingItem() && ItemStack.isSameItem(player.getUseItem(), renderData.itemStack())) {
            chargeFraction = MegaPunchItem.getChargeFraction(renderData.itemStack());
        }
        renderState.addGeckolibData(CHARGE_FRACTION, chargeFraction);
    }

    @Override
    public void adjustModelBonesForRender(RenderPassInfo<GeoRenderState> renderPassInfo, BoneSnapshots snapshots) {
        super.adjustModelBonesForRender(renderPassInfo, snapshots);

        // Procedural mega punch swing: windup → overshoot punch → settle (6-key local timeline)
        float progress = renderPassInfo.getOrDefaultGeckolibData(MEGA_PUNCH_PROGRESS, 0f);
        float t = progress * 0.4f; // 0..0.4 local time

        // Bone2: posZ forms a forward punch (keys at 0, 0.08, 0.16, 0.24, 0.32, 0.4)
        float bone2Z = lerpKeyframes(t, new float[]{0f, 0.08f, 0.16f, 0.24f, 0.32f, 0.4f},
                new float[]{0f, 45f, 64f, 64f, 30f, 0f});
        // Stretch: posZ and scaleZ extend at peak, retract at end
        float stretchPosZ = lerpKeyframes(t, new float[]{0f, 0.08f, 0.16f, 0.24f, 0.32f, 0.4f},
                new float[]{0f, 5.5f, 7.5f, 7.5f, 3.5f, 0f});
        float stretchScaleZ = lerpKeyframes(t, new float[]{0f, 0.08f, 0.16f, 0.24f, 0.32f, 0.4f},
                new float[]{1f, 3.5f, 4.7f, 4.7f, 2.5f, 1f});

        final float finalBone2Z = bone2Z;
        final float finalStretchPosZ = stretchPosZ;
        final float finalStretchScaleZ = stretchScaleZ;
        snapshots.get("bone2").ifPresent(bone -> bone.setTranslation(0, 0, finalBone2Z));
        snapshots.get("stretch").ifPresent(bone -> {
            bone.setTranslation(0, 0, finalStretchPosZ);
            bone.setScale(1f, 1f, finalStretchScaleZ);
        });
    }

    /** Linear keyframe interpolation. times[] and values[] must have same length, sorted by time. */
    private static float lerpKeyframes(float t, float[] times, float[] values) {
        for (int i = 0; i < times.length - 1; i++) {
            if (t >= times[i] && t <= times[i + 1]) {
                float u = (t - times[i]) / (times[i + 1] - times[i]);
                return Mth.lerp(u, values[i], values[i + 1]);
            }
        }
        return values[values.length - 1];
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<GeoRenderState> renderPassInfo) {
        super.adjustRenderPose(renderPassInfo);

        GeoRenderState state = renderPassInfo.renderState();
        PoseStack poseStack = renderPassInfo.poseStack();
        ItemDisplayContext ctx = state.getGeckolibData(DataTickets.ITEM_RENDER_PERSPECTIVE);

        // Uniform 180 Y flip for all perspectives
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f));

        switch (ctx) {
            case FIRST_PERSON_RIGHT_HAND:
            case FIRST_PERSON_LEFT_HAND:
                poseStack.translate(0.55, -1.0f, 0.5f);
                poseStack.scale(1.0f, 0.75f, 0.8f);

                // Rotate barrel up toward crosshair
                poseStack.mulPose(Axis.XP.rotationDegrees(-10.0f));

                // Charge wobble: duration-scaled kinetic hum while wind-up
                Float chargeFraction = state.getGeckolibData(CHARGE_FRACTION);
                if (chargeFraction != null && chargeFraction > 0f) {
                    float t = (System.currentTimeMillis() % 100000) / 1000f;
                    float wobbleX = (float) (Math.sin(t * 22.0) * chargeFraction) ;
                    float wobbleY = (float) (Math.sin(t * 17.0 + 1.2) * chargeFraction) ;
                    poseStack.translate(0.0, 0.0, -chargeFraction * 0.15);
                    poseStack.mulPose(Axis.XP.rotationDegrees(wobbleX));
                    poseStack.mulPose(Axis.YP.rotationDegrees(wobbleY));
                }
                break;
            case THIRD_PERSON_RIGHT_HAND:
                // Shift grip to hand
                poseStack.translate(0.35f, -0.9f, 0.25f);
                poseStack.scale(0.60f, 0.60f, 0.60f);
                
                break;
            case THIRD_PERSON_LEFT_HAND:
            poseStack.translate(-0.35f, -0.9f, 0.25f);
            poseStack.scale(0.60f, 0.60f, 0.60f);
                break;
            case GROUND:
                poseStack.translate(0.0f, -2.5f, 0.0f);
                poseStack.scale(0.7f, 0.7f, 0.7f);
                break;
            case FIXED:
            case ON_SHELF:
                // Typical display flip, then Y rotation 180deg to turn item to user's view
                poseStack.translate(0.0f, -7.0f/16.0f, -5.0f/4.0f);
                poseStack.mulPose(Axis.XP.rotationDegrees(90.0f));
                poseStack.mulPose(Axis.YP.rotationDegrees(180.0f));
                poseStack.scale(0.9f, 0.9f, 0.9f);
                break;

        }
    }
}
