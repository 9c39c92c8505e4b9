/*
 * On each client player tick, while a monkey radar is held in either hand, use and attack key
 * presses change the radar's target. Holding both keys targets the Pipotchi unless it is following
 * the player. A fresh press of one key clears Pipotchi targeting and cycles the selection, forward
 * for use and back for attack.
 */
package com.callevan.apeescape.client;

import com.callevan.apeescape.item.MonkeyRadarItem;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "apeescape", value = Dist.CLIENT)
public class MonkeyRadarInputHandler {
	private static boolean wasUseDown = false;
	private static boolean wasAttackDown = false;

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		Player player = event.getEntity();
		if (!player.level().isClientSide()) return; // Client side only

		Minecraft mc = Minecraft.getInstance();
		// Skips other players' entities in the client world, so the shared previous-tick flags
		// track only the local player.
		if (mc.player != player || mc.options == null) return;

		ItemStack main = player.getMainHandItem();
		ItemStack off = player.getOffhandItem();
		boolean holdingRadar = (main.getItem() instanceof MonkeyRadarItem) || (off.getItem() instanceof MonkeyRadarItem);

		boolean useDown = mc.options.keyUse.isDown(); // usually right mouse by default
		boolean attackDown = mc.options.keyAttack.isDown(); // left click by default
		boolean bothHeld = useDown && attackDown;

		if (holdingRadar) {
			if (bothHeld) {
				// Both held: target Pipotchi, but only if it is not following the player
				if (!MonkeyRadarTargeting.isPipotchiFollowingPlayer(player)) {
					MonkeyRadarTargeting.setTargetPipotchi(true);
				}
			} else {
				// Single presses: cycle monkeys
				if (useDown && !wasUseDown) {
					MonkeyRadarTargeting.setTargetPipotchi(false);
					MonkeyRadarTargeting.cycleRadarSelection();
				}
				if (attackDown && !wasAttackDown) {
					MonkeyRadarTargeting.setTargetPipotchi(false);
					MonkeyRadarTargeting.cycleRadarSelectionBack();
				}
			}
		}

		// These flags are stored even when no radar is held. A key already down when the radar is
		// picked up therefore does not cycle until it is released and pressed again.
		wasUseDown = useDown;
		wasAttackDown = attackDown;
	}
}
