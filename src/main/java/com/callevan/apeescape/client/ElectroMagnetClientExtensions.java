/*
 * Client rendering hooks for the electromagnet item, shared through the single INSTANCE. While the
 * local use key is held, getArmPose returns the bow-drawing pose. In the same case,
 * applyForgeHandTransform shakes the first-person hand, and the shake grows stronger the closer
 * the ore being pointed at is.
 */
package com.callevan.apeescape.client;

import com.callevan.apeescape.item.ElectroMagnetItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class ElectroMagnetClientExtensions implements IClientItemExtensions {

	private ElectroMagnetClientExtensions() {
	}

	public static final ElectroMagnetClientExtensions INSTANCE = new ElectroMagnetClientExtensions();

	/**
	 * Distance used to scale shake intensity, so an ore this far away gives the base intensity of
	 * 1.
	 */
	private static final double DETECTION_RADIUS = 16.0;

	@Override
	public HumanoidModel.ArmPose getArmPose(@Nonnull LivingEntity entity, @Nonnull InteractionHand hand, @Nonnull ItemStack stack) {
		// Bow-drawing stance while the use key is held
		if (Minecraft.getInstance().options.keyUse != null && Minecraft.getInstance().options.keyUse.isDown()) {
			return HumanoidModel.ArmPose.BOW_AND_ARROW;
		}
		return HumanoidModel.ArmPose.ITEM;
	}

	@Override
	public boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm, ItemStack itemInHand, float partialTick, float equipProcess, float swingProcess) {
		boolean isActive = itemInHand.getItem() instanceof ElectroMagnetItem
				&& Minecraft.getInstance().options.keyUse != null
				&& Minecraft.getInstance().options.keyUse.isDown();

		// Levitation suppresses the shake entirely.
		if (isActive && !player.hasEffect(MobEffects.LEVITATION)) {
			float tick = player.tickCount + partialTick;
			float baseX = 2.0F;
			float baseZ = -3.5F;

			Level level = player.level();
			Vec3 eyePos = player.getEyePosition(partialTick);
			Vec3 lookVec = player.getLookAngle();
			// A negative result means no ore is pointed at.
			double closestOreDist = ElectroMagnetItem.getPointedOreDistance(level, eyePos, lookVec);

			// Shake harder the closer the pointed-at ore is
			float intensity;
			if (closestOreDist >= 0) {
				double normalizedDist = closestOreDist / DETECTION_RADIUS;
				// A distance of 0 gives 2.5, a distance of 8 gives 1.75 and a distance of 16 gives
				// 1.0; with no ore the intensity is 0.8.
				intensity = 1.0F + (1.0F - (float) normalizedDist) * 1.5F;
			} else {
				intensity = 0.8F;
			}

			// The two axes use slightly different frequencies so the motion does not repeat in
			// lockstep, with peaks of 2 times intensity degrees about X and 3.5 times intensity
			// degrees about Z.
			float shakeX = Mth.sin(tick * 0.9F) * baseX * intensity;
			float shakeZ = Mth.cos(tick * 0.8F) * baseZ * intensity;
			poseStack.mulPose(Axis.ZP.rotationDegrees(shakeZ));
			poseStack.mulPose(Axis.XP.rotationDegrees(shakeX));
		}
		// Returning false lets the default hand transform still apply after the added rotation.
		return false;
	}
}
