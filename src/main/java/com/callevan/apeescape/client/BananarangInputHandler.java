/*
 * Client-side handler that watches the use key while any bananarang entity is within 100 blocks of
 * the player. When the debounced hold state changes, it sends a BananarangRightClickPayload for
 * the first live bananarang, in list order, that the local player owns. Several input and tick
 * events all feed checkRightClickState, which shares the static counters below. Separately, while
 * the player is using a bananarang item or owns a live one nearby, every movement input update
 * scales up the input's float fields.
 */
package com.callevan.apeescape.client;

import com.callevan.apeescape.entity.BananarangEntity;
import com.callevan.apeescape.network.BananarangRightClickPayload;
import com.callevan.apeescape.registry.ModItems;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.ClientInput;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "apeescape", value = Dist.CLIENT)
public class BananarangInputHandler {
	/**
	 * Last hold state reported to the server; it only changes when a payload is sent or no
	 * bananarang is nearby.
	 */
	private static boolean wasRightClicking = false;
	private static int rightClickHoldTicks = 0;
	private static int rightClickReleaseTicks = 0;
	/**
	 * These counts are per call of checkRightClickState, not per game tick, because it runs from
	 * several events each tick.
	 */
	private static final int HOLD_THRESHOLD = 2;
	private static final int RELEASE_THRESHOLD = 1;

	@SubscribeEvent
	public static void onInputEvent(InputEvent.InteractionKeyMappingTriggered event) {
		checkRightClickState(true);
	}

	@SubscribeEvent
	public static void onKeyInput(InputEvent.Key event) {
		checkRightClickState(false);
	}

	@SubscribeEvent
	public static void onMouseInput(InputEvent.MouseButton.Pre event) {
		if (event.getButton() == 1) {
			checkRightClickState(true);
		} else {
			checkRightClickState(true);
		}
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		// PlayerTickEvent also fires for server-side players, and those are skipped.
		if (!event.getEntity().level().isClientSide()) {
			return;
		}

		checkRightClickState(true);
	}

	@SubscribeEvent
	public static void onMovementInputUpdate(MovementInputUpdateEvent event) {
		Player player = event.getEntity();

		boolean shouldRestoreMovement = false;
		if (player.isUsingItem() && player.getUseItem().getItem() == ModItems.BANANARANG.get()) {
			shouldRestoreMovement = true;
		} else {
			// The search box extends 100 blocks in every direction from the player's bounding box.
			List<BananarangEntity> entities = player.level().getEntitiesOfClass(
					BananarangEntity.class, player.getBoundingBox().inflate(100.0));
			for (BananarangEntity entity : entities) {
				if (entity instanceof BananarangEntity b && entity.getOwnerUUID() != null &&
						entity.getOwnerUUID().equals(player.getUUID()) && entity.isAlive()) {
					shouldRestoreMovement = true;
					break;
				}
			}
		}

		if (!shouldRestoreMovement) {
			return;
		}

		// Scale every float field of the input by the same factor
		float restore = 1.25F;
		ClientInput input = event.getInput();
		Class<?> clazz = input.getClass();

		// Only float fields declared directly on the input's runtime class are multiplied by 1.25,
		// so a value of 0.8 becomes 1.0; a field that fails reflection access keeps its value.
		for (Field f : clazz.getDeclaredFields()) {
			if (f.getType() == float.class) {
				try {
					f.setAccessible(true);
					float val = f.getFloat(input);
					f.setFloat(input, val * restore);
				} catch (Exception ignored) {}
			}
		}
	}

	private static void checkRightClickState(boolean forceCheck) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null || mc.level == null || mc.getConnection() == null) {
			return;
		}

		Player player = mc.player;
		List<BananarangEntity> entities = player.level().getEntitiesOfClass(
				BananarangEntity.class, player.getBoundingBox().inflate(100.0));

		// With no bananarang nearby, the state and counters are reset without sending anything.
		if (entities.isEmpty()) {
			if (wasRightClicking) {
				wasRightClicking = false;
			}
			rightClickHoldTicks = 0;
			rightClickReleaseTicks = 0;
			return;
		}

		boolean isRightClicking = mc.options.keyUse.isDown();

		if (isRightClicking) {
			rightClickHoldTicks++;
			rightClickReleaseTicks = 0;
		} else {
			rightClickReleaseTicks++;
			// With a threshold of 1, any single call without the key held clears the hold count.
			if (rightClickReleaseTicks >= RELEASE_THRESHOLD) {
				rightClickHoldTicks = 0;
			}
		}

		// Holding the key gives a count of 1 and false on the first call, then 2 and true on the
		// second, which triggers a send.
		boolean newState = isRightClicking && rightClickHoldTicks >= HOLD_THRESHOLD;

		// If no owned live bananarang is found, wasRightClicking stays unchanged, so the change is
		// tried again on the next call.
		if (newState != wasRightClicking) {
			for (Entity entity : entities) {
				if (entity instanceof BananarangEntity bananarang) {
					UUID ownerUUID = bananarang.getOwnerUUID();
					if (ownerUUID != null && ownerUUID.equals(player.getUUID()) && bananarang.isAlive()) {
						ClientPacketListener connection = mc.getConnection();
						if (connection != null) {
							connection.send(new BananarangRightClickPayload(
									bananarang.getId(),
									newState
							));
						}
						// The new state is recorded even when no connection was available to send
						// it.
						wasRightClicking = newState;
						return;
					}
				}
			}
		}
	}
}
