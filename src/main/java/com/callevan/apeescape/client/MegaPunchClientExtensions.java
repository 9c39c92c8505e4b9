package com.callevan.apeescape.client;

import com.callevan.apeescape.item.MegaPunchItem;

import javax.annotation.Nonnull;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Keeps the Mega Punch in the "charging bow" pose while charging and for a short time after a punch.
 */
public class MegaPunchClientExtensions implements IClientItemExtensions {
	public static final MegaPunchClientExtensions INSTANCE = new MegaPunchClientExtensions();

	private MegaPunchClientExtensions() {
	}

	@Override
	public HumanoidModel.ArmPose getArmPose(@Nonnull LivingEntity entity, @Nonnull InteractionHand hand, @Nonnull ItemStack stack) {
		if (entity.isUsingItem() && entity.getUsedItemHand() == hand && MegaPunchItem.getChargeFraction(stack) > 0) {
			return HumanoidModel.ArmPose.BOW_AND_ARROW;
		}

		long punchTick = MegaPunchItem.getPunchTick(stack);
		if (punchTick >= 0) {
			long currentTick = entity.level().getGameTime();
			// Keep the pose for 20 ticks after the punch
			if (currentTick - punchTick <= 20) {
				return HumanoidModel.ArmPose.BOW_AND_ARROW;
			}
		}

		return HumanoidModel.ArmPose.ITEM;
	}
}
