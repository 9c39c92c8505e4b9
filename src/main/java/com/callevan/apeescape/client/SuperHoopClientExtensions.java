package com.callevan.apeescape.client;

import com.callevan.apeescape.item.SuperHoopItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Client extensions for the Super Hoop first-person hand transformation.
 * Rotates the hand around the Y-axis to simulate hula-hooping with the hoop.
 */
public class SuperHoopClientExtensions implements IClientItemExtensions {

    public static final SuperHoopClientExtensions INSTANCE = new SuperHoopClientExtensions();

    private SuperHoopClientExtensions() {}

    // Animation state for spinning using tick count
    private float spinAngle = 0;
    private int lastTickCount = -1;

    @Override
    public boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm, ItemStack itemInHand, float partialTick, float equipProcess, float swingProcess) {
        // Only apply to item in hand
        if (!(itemInHand.getItem() instanceof SuperHoopItem)) {
            return false;
        }

        // Check if a dash is active
        int dashRemaining = getDashRemaining(itemInHand);

        if (dashRemaining > 0) {
            // DASHING STATE: Return false to let vanilla rendering run
            // But pre-translate to move hand further forward for better visibility
            poseStack.translate(0, 0, 0.15f); // Forward translation before vanilla rendering
            return false; // Let vanilla handle the rest
        }

        if (!player.isUsingItem()) {
            // Reset spinning when not charging
            lastTickCount = -1;
            spinAngle = 0;
            return false;
        }

        int charge = getCharge(itemInHand);
        float spinSpeed = 12f + (charge / 30f) * 18f; // degrees per tick, grows with charge

        // Only update spin once per tick
        if (player.tickCount != lastTickCount) {
            spinAngle = (spinAngle + spinSpeed) % 360f;
            lastTickCount = player.tickCount;
        }

        // Rotation around Y-axis
        poseStack.mulPose(Axis.YP.rotationDegrees(spinAngle));

        return false; // Don't skip vanilla rendering - just add our transformation
    }

    /**
     * Get the hoop's current charge level from custom data.
     */
    private static int getCharge(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        return tag.getIntOr("HoopCharge", 0);
    }

    /**
     * Get the remaining dash duration from custom data.
     */
    private static int getDashRemaining(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        return tag.getIntOr("DashRemaining", 0);
    }
}
