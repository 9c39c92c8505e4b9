package com.callevan.apeescape.client;

import com.callevan.apeescape.entity.PipotchiEntity;
import com.callevan.apeescape.network.BlueDashPayload;
import com.callevan.apeescape.network.ClimbInputPayload;
import com.callevan.apeescape.network.GreenSonarPayload;
import com.callevan.apeescape.network.PipotchiHoldPayload;
import com.callevan.apeescape.network.PipotchiOpenMenuPayload;
import com.callevan.apeescape.network.WhiteTntBombPayload;
import com.callevan.apeescape.util.PipotchiHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "apeescape", value = Dist.CLIENT)
public class PipotchiInputHandler {

	@SubscribeEvent
	public static void onComputeFov(ComputeFovModifierEvent event) {
		if (!(event.getPlayer() instanceof net.minecraft.client.player.LocalPlayer player)) return;
		
		// Check if player has sky blue shorts crouch speed buff active
		var attr = player.getAttribute(Attributes.MOVEMENT_SPEED);
		if (attr != null && attr.hasModifier(PipotchiHelper.SKY_BLUE_CROUCH_SPEED_MODIFIER_ID)) {
			// Remove FOV change from the sky blue shorts crouch speed buff
			event.setNewFovModifier(1.0f);
		}
	}

	private static boolean lastJumpState = false;
	private static int jumpHoldTicks = 0;
	private static final float HOLD_THRESHOLD = 4.5f; // Ticks to wait before holding
	private static boolean flutterUsedThisAirbornePeriod = false; // Track if flutter was used since leaving ground

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		// We only want to run logic if this is the local player (us)
		if (!event.getEntity().level().isClientSide()) return; // Client side

		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null || mc.level == null || mc.getConnection() == null) return;

		Player player = event.getEntity();
		// Must be local player
		if (player != mc.player) return;

		// 0. Open Menu Keys
		if (ModKeyBindings.PIPOTCHI_MENU.consumeClick()) {
			tryOpenPipotchiMenu(mc, player, false);
		}

		if (ModKeyBindings.PIPOTCHI_BIOME_NAV.consumeClick()) {
			tryOpenPipotchiMenu(mc, player, true);
		}

		// 1. Extra Ability Key
		if (ModKeyBindings.PIPOTCHI_EXTRA_ABILITY.consumeClick()) {
			// Check for blue shorts dash first
			if (PipotchiHelper.isClientBlueShortsBuffActive()) {
				Vec3 move = player.getDeltaMovement();
				float dirX = 0.0f;
				float dirZ = 0.0f;
				if (move.horizontalDistanceSqr() > 1.0E-4) {
					Vec3 norm = new Vec3(move.x, 0.0, move.z).normalize();
					dirX = (float) norm.x;
					dirZ = (float) norm.z;
				} else {
					// Use player's look direction if not moving
					Vec3 look = player.getLookAngle();
					Vec3 horiz = new Vec3(look.x, 0.0, look.z);
					if (horiz.lengthSqr() > 1.0E-7) {
						horiz = horiz.normalize();
						dirX = (float) horiz.x;
						dirZ = (float) horiz.z;
					} else {
						dirZ = 1.0f;
					}
				}
				mc.getConnection().send(new BlueDashPayload(dirX, dirZ));
			} else {
				// Find nearest Pipotchi to determine variant
				PipotchiEntity nearestPipotchi = findNearestPipotchiForPlayer(player);
				
				if (nearestPipotchi != null && nearestPipotchi.getVariant() == PipotchiEntity.Variant.GREEN) {
					// Green Pipotchi ability
					mc.getConnection().send(new GreenSonarPayload());
				} else if (nearestPipotchi != null && nearestPipotchi.getVariant() == PipotchiEntity.Variant.WHITE) {
					// White Pipotchi TNT bomb ability
					// Ray trace for block placement target
					HitResult hitResult = player.pick(20.0, 1.0F, false);
					if (hitResult.getType() == HitResult.Type.BLOCK && hitResult instanceof BlockHitResult blockHit) {
						mc.getConnection().send(new WhiteTntBombPayload(
							blockHit.getBlockPos(),
							blockHit.getDirection()
						));
					}
				}
				// Other variants have no extra ability - no payload sent
			}
		}

		// 2. Climb Input (Active if Yellow or Sky Blue Shorts buff)
		boolean yellowActive = PipotchiHelper.isClientYellowShortsBuffActive();
		boolean skyBlueActive = PipotchiHelper.isClientSkyBlueShortsBuffActive();
		if (yellowActive || skyBlueActive) {
			// Sent every tick while the buff is active, even when jump is released
			mc.getConnection().send(new ClimbInputPayload(mc.options.keyJump.isDown()));
		}

		// 3. Ability Hold (Flutter)
		tryOpenPipotchiMenu_holdLogic(mc, player);
	}

	private static PipotchiEntity findNearestPipotchiForPlayer(Player player) {
		net.minecraft.world.phys.AABB searchBox = player.getBoundingBox().inflate(32.0);
		PipotchiEntity nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		
		for (PipotchiEntity pipotchi : player.level().getEntitiesOfClass(PipotchiEntity.class, searchBox)) {
			// Check if this pipotchi belongs to this player
			java.util.UUID ownerUUID = pipotchi.getOwnerUUID();
			if (ownerUUID != null && ownerUUID.equals(player.getUUID())) {
				double distance = pipotchi.distanceToSqr(player);
				if (distance < nearestDistance) {
					nearestDistance = distance;
					nearest = pipotchi;
				}
			}
		}
		
		return nearest;
	}

	private static void tryOpenPipotchiMenu(Minecraft mc, Player player, boolean toBiomeNav) {
		// Optimization: Only search within 32 blocks
		net.minecraft.world.phys.AABB searchBox = player.getBoundingBox().inflate(32.0);

		PipotchiEntity nearestPipotchi = null;
		double nearestDistance = Double.MAX_VALUE;

		for (PipotchiEntity pipotchi : player.level().getEntitiesOfClass(PipotchiEntity.class, searchBox)) {
			// Check ownership
			java.util.UUID ownerUUID = pipotchi.getOwnerUUID();
			if (ownerUUID != null && ownerUUID.equals(player.getUUID())) {
				// Skip pipotchis in stay mode (mode 2)
				if (pipotchi.getMode() == 2) continue;

				double distance = pipotchi.distanceToSqr(player);
				if (distance < nearestDistance) {
					nearestDistance = distance;
					nearestPipotchi = pipotchi;
				}
			}
		}

		if (nearestPipotchi != null) {
			if (toBiomeNav) {
				com.callevan.apeescape.client.screen.PipotchiScreen.openToBiomeNav = true;
			}
			mc.getConnection().send(new PipotchiOpenMenuPayload(nearestPipotchi.getId()));
		}
	}

	private static void tryOpenPipotchiMenu_holdLogic(Minecraft mc, Player player) {
		// Skip ability hold in creative mode
		if (player.getAbilities().instabuild) {
			if (lastJumpState) {
				lastJumpState = false;
				jumpHoldTicks = 0;
			}
			return;
		}

		net.minecraft.world.phys.AABB searchBox = player.getBoundingBox().inflate(32.0);
		PipotchiEntity nearestPipotchi = null;
		double nearestDistance = Double.MAX_VALUE;
		for (PipotchiEntity pipotchi : player.level().getEntitiesOfClass(PipotchiEntity.class, searchBox)) {
			java.util.UUID ownerUUID = pipotchi.getOwnerUUID();
			if (ownerUUID != null && ownerUUID.equals(player.getUUID())) {
				double distance = pipotchi.distanceToSqr(player);
				if (distance < nearestDistance) {
					nearestDistance = distance;
					nearestPipotchi = pipotchi;
				}
			}
		}
		if (nearestPipotchi == null) {
			if (lastJumpState) {
				lastJumpState = false;
				// Without a Pipotchi there is no ID to send a "stop holding" payload to,
				// so only the local state is reset.
			}
			jumpHoldTicks = 0;
			return;
		}

		// Sky blue shorts climbing against a climbable block takes priority over holding
		if (PipotchiHelper.isClientSkyBlueShortsBuffActive() && PipotchiHelper.isAgainstAnyClimbableBlock(player)) {
			if (mc.options.keyJump.isDown()) {
				// Jumping is used for climbing here, so release the Pipotchi hold
				if (lastJumpState) {
					lastJumpState = false;
					mc.getConnection().send(new PipotchiHoldPayload(nearestPipotchi.getId(), false));
				}
				jumpHoldTicks = 0;
				return;
			}
		}

		// Check if flutter hold is enabled (get from the tracked nearestPipotchi)
		boolean isFlutterEnabled = nearestPipotchi.isFlutterHoldEnabled();
		
		boolean isJumpHeld = mc.options.keyJump.isDown();
		boolean isInMidAir = !player.onGround() && !player.onClimbable();
		boolean isInWater = player.isInWater() || player.isInLava();
		
		// Reset flutter usage when player returns to ground
		if (!isInMidAir) {
			flutterUsedThisAirbornePeriod = false;
		}
		
		// Only count hold ticks when player is in mid-air and NOT in water
		if (isJumpHeld && isInMidAir && !isInWater) {
			jumpHoldTicks++;
		} else {
			jumpHoldTicks = 0;
		}

		boolean shouldHold = isJumpHeld && isInMidAir && !isInWater && jumpHoldTicks >= HOLD_THRESHOLD && isFlutterEnabled && !flutterUsedThisAirbornePeriod;
		
		// If flutter was just used (transitioning from held to not held) and we're in mid-air, mark it as used for this airborne period
		if (lastJumpState && !shouldHold && isInMidAir) {
			flutterUsedThisAirbornePeriod = true;
		}

		if (shouldHold != lastJumpState) {
			lastJumpState = shouldHold;
			mc.getConnection().send(new PipotchiHoldPayload(nearestPipotchi.getId(), shouldHold));
		}
	}
}
