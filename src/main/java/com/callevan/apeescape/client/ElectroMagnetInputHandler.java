/*
 * Runs after every player tick on the client and sends ElectroMagnetRightClickPayload only when
 * the "holding the magnet and pressing use" flag changes. The server therefore gets one message
 * per press and one per release, not one per tick. wasActive holds the last value sent.
 */
package com.callevan.apeescape.client;

import com.callevan.apeescape.item.ElectroMagnetItem;
import com.callevan.apeescape.network.ElectroMagnetRightClickPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Tells the server when right-click is pressed or released while the Electro Magnet is held, switching the magnet on and off. */
@EventBusSubscriber(modid = "apeescape", value = Dist.CLIENT)
public class ElectroMagnetInputHandler {
	private static boolean wasActive = false;

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		Player player = event.getEntity();
		if (!player.level().isClientSide()) return;

		Minecraft mc = Minecraft.getInstance();
		// Skips other players' entities in the client world and ticks with no server connection.
		// In that case wasActive stays unchanged.
		if (mc.player != player || mc.getConnection() == null) return;

		boolean holdingMagnet = player.getMainHandItem().getItem() instanceof ElectroMagnetItem
				|| player.getOffhandItem().getItem() instanceof ElectroMagnetItem;
		// Dropping or switching away from the magnet while the key is held also turns active
		// false, so a release message is sent then too.
		boolean active = holdingMagnet && mc.options.keyUse.isDown();
		if (active != wasActive) {
			mc.getConnection().send(new ElectroMagnetRightClickPayload(active));
			wasActive = active;
		}
	}
}
