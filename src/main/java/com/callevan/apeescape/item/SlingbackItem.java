/*
 * Implements a charged, bow-like launcher that fires one of three ammo kinds, with the selected
 * kind stored as an integer id in the stack's custom data. use() checks that rocket or ricochet
 * ammo is present and starts the hold. releaseUsing() on the server compares the ticks held
 * against a Quick Charge-scaled threshold, takes one ammo item for non-pellet kinds and calls the
 * matching shoot method. Each shoot method spawns one projectile from the eye, or three fanned
 * horizontally when the shooter owns a nearby black Pipotchi, and Power raises rocket and ricochet
 * damage. The tooltip recomputes the same damage formulas, and switchAmmoType or switchToAmmoType
 * rewrite the stored kind.
 */
package com.callevan.apeescape.item;

import com.callevan.apeescape.entity.PelletEntity;
import com.callevan.apeescape.entity.PipotchiEntity;
import com.callevan.apeescape.entity.RicochetPelletEntity;
import com.callevan.apeescape.entity.RocketEntity;
import com.callevan.apeescape.registry.ModEntities;
import com.callevan.apeescape.registry.ModItems;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class SlingbackItem extends Item {
	/**
	 * Custom-data key for the selected ammo id; getAmmoType and setAmmoType must use the same key,
	 * or the selection reads back as pellet.
	 */
	private static final String NBT_AMMO_TYPE = "AmmoType";
	/**
	 * Total spread of a three-shot fan in radians; fanDirection steps by half of it, so the outer
	 * shots end up 0.35 rad apart.
	 */
	private static final double BLACK_PIPOTCHI_FAN_ANGLE = 0.35;
	/**
	 * Ticks of holding needed with no Quick Charge; getRequiredCharge lowers this by 5 per level.
	 */
	private static final int BASE_CHARGE_TICKS = 10;

	// Ammo types enum
	public enum AmmoType {
		/**
		 * Ids must stay exactly 0..n-1 in order, because next and previous do modular arithmetic
		 * on them and fromId maps the result back; a gap would make cycling fall through to
		 * PELLET.
		 */
		PELLET(0, "Pellet"),
		ROCKET(1, "Rocket"),
		RICOCHET(2, "Ricochet");

		private final int id;
		private final String name;

		AmmoType(int id, String name) {
			this.id = id;
			this.name = name;
		}

		public int getId() { return id; }
		public String getName() { return name; }

		/**
		 * Linear scan; any id not in the table, such as an out-of-range stored value, yields
		 * PELLET rather than an error.
		 */
		public static AmmoType fromId(int id) {
			for (AmmoType type : values()) {
				if (type.id == id) return type;
			}
			return PELLET; // Default to pellet
		}

		public static AmmoType next(AmmoType current) {
			// Wraps forward: RICOCHET (2) gives (2+1)%3 = 0, which is PELLET.
			int nextId = (current.getId() + 1) % values().length;
			return fromId(nextId);
		}

		public static AmmoType previous(AmmoType current) {
			// Adding values().length before the modulo keeps the operand non-negative, so
			// previous(PELLET) computes (0-1+3)%3 = 2 (RICOCHET) instead of -1.
			int prevId = (current.getId() - 1 + values().length) % values().length;
			return fromId(prevId);
		}
	}

	/**
	 * Resolves the Quick Charge holder from the level's registries and reads its level from the
	 * stack's enchantments component, giving 0 when the stack has none.
	 */
	private static int getQuickChargeLevel(ItemStack stack, Level level) {
		var holder = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.QUICK_CHARGE);
		var enchantments = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
		return enchantments.getLevel(holder);
	}
	private static int getRequiredCharge(ItemStack stack, Level level) {
		int quick = getQuickChargeLevel(stack, level);
		// Clamped at 5 ticks: level 0 needs 10, level 1 needs 5, and level 2 would compute 0 but
		// still needs 5.
		return Math.max(5, BASE_CHARGE_TICKS - quick * 5);
	}

	/**
	 * Can only return true on the server; client callers always get false. It scans Pipotchi
	 * entities in the player's bounding box inflated by 64 blocks and succeeds on the first one
	 * owned by this player whose variant is BLACK.
	 */
	private boolean hasBlackPipotchi(Player player) {
		if (!(player instanceof ServerPlayer sp)) return false;
		for (Entity e : sp.level().getEntitiesOfClass(PipotchiEntity.class, sp.getBoundingBox().inflate(64))) {
			if (e instanceof PipotchiEntity p) {
				if (sp.getUUID().equals(p.getOwnerUUID()) && p.getVariant() == PipotchiEntity.Variant.BLACK) return true;
			}
		}
		return false;
	}

	/**
	 * Rotates the direction about the vertical axis, leaving y as is, then renormalises. Index 0,
	 * 1 and 2 give -0.175, 0 and +0.175 rad, so index 1 is the unrotated centre shot. For example,
	 * baseDir (0,0,1) with index 0 becomes about (0.174, 0, 0.985).
	 */
	private Vec3 fanDirection(Vec3 baseDir, int index) {
		double fanHalf = BLACK_PIPOTCHI_FAN_ANGLE * 0.5; // 0.175 radians (~10°) between adjacent shots
		double angle = (index - 1) * fanHalf; // -1,0,+1 <-> -10°,0,+10°
		double cos = Math.cos(angle), sin = Math.sin(angle);
		Vec3 fan = new Vec3(
				baseDir.x * cos - baseDir.z * sin,
				baseDir.y,
				baseDir.x * sin + baseDir.z * cos
		).normalize();
		return fan;
	}

	/**
	 * Builds a new stack on each call; pellets use a dedicated icon item, while rockets and
	 * ricochets show their own ammo items.
	 */
	public ItemStack getHudAmmoIconStack(AmmoType type) {
		return switch (type) {
			case PELLET -> new ItemStack(ModItems.PELLET_ICON.get());
			case ROCKET -> new ItemStack(ModItems.ROCKET_AMMO.get());
			case RICOCHET -> new ItemStack(ModItems.RICOCHET_AMMO.get());
		};
	}

	/**
	 * Pellets are the only kind that use() and releaseUsing() fire without checking or taking
	 * inventory items.
	 */
	public boolean isInfiniteAmmo(AmmoType type) {
		return type == AmmoType.PELLET;
	}

	public SlingbackItem(Properties properties) {
		// Forced to a stack size of 1, so each slingshot keeps its own ammo selection in its
		// custom data.
		super(properties.stacksTo(1).rarity(Rarity.UNCOMMON));
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay, Consumer<Component> tooltipComponents, TooltipFlag tooltipFlag) {
		super.appendHoverText(stack, context, tooltipDisplay, tooltipComponents, tooltipFlag);
		
		// Get registries from context
		if (context.registries() == null) return;
		var registries = context.registries();
		var powerHolder = registries.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.POWER);
		var enchantments = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
		int powerLevel = enchantments.getLevel(powerHolder);
		
		// Without Power, no damage lines are added. At Power 2 the lines read 14.0 rocket damage
		// (10 × 1.4) and 6.0 ricochet damage (4 × 1.5). These formulas duplicate the shoot
		// methods, so both must be changed together.
		if (powerLevel > 0) {
			double rocketBase = 10.0 * (1.0 + 0.2 * powerLevel); // mirror shootRocket scaling
			double ricochetBase = 4.0 * (1.0 + 0.25 * powerLevel); // mirror shootRicochet scaling
			
			// Use vanilla attribute modifier text format
			tooltipComponents.accept(Component.translatable("attribute.modifier.plus.0", String.format("%.1f", rocketBase), Component.literal("Rocket Damage")).withStyle(ChatFormatting.DARK_GREEN));
			tooltipComponents.accept(Component.translatable("attribute.modifier.plus.0", String.format("%.1f", ricochetBase), Component.literal("Ricochet Damage")).withStyle(ChatFormatting.DARK_GREEN));
		}
	}

	// NBT helpers
	private AmmoType getAmmoType(ItemStack stack) {
		// Reads from a copy of the custom data, so a stack with no data or no AmmoType key falls
		// back to PELLET's id.
		var custom = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
		var tag = custom.copyTag();
		int id = tag.getIntOr(NBT_AMMO_TYPE, AmmoType.PELLET.getId());
		return AmmoType.fromId(id);
	}

	private void setAmmoType(ItemStack stack, AmmoType type) {
		// Rewrites the stack's custom data with the new id and keeps any other keys; it runs on
		// whichever side calls it.
		CustomData.update(DataComponents.CUSTOM_DATA, stack, (CompoundTag tag) -> 
			tag.putInt(NBT_AMMO_TYPE, type.getId()));
	}

	// Use for drawing the item like a bow.
	@Override
	public ItemUseAnimation getUseAnimation(ItemStack stack) {
		return ItemUseAnimation.BOW;
	}
	
	// How long the user can hold the charge up.
	@Override
	public int getUseDuration(ItemStack stack, LivingEntity entity) {
		// releaseUsing derives the ticks held as this value minus timeLeft, so the two must stay
		// consistent.
		return 72000;
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		AmmoType currentAmmo = getAmmoType(stack);
		
		// Check if player has the required ammo type (except for infinite pellets)
		if (currentAmmo == AmmoType.ROCKET) {
			// Only checks that the ammo is present; the item is taken later in releaseUsing, once
			// the charge threshold is met.
			boolean hasRockets = false;
			for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
				ItemStack item = player.getInventory().getItem(i);
				if (!item.isEmpty() && item.getItem() == ModItems.ROCKET_AMMO.get()) {
					hasRockets = true;
					break;
				}
			}
			if (!hasRockets) {
				if (!level.isClientSide()) {
					player.displayClientMessage(Component.literal("You need rocket ammo to shoot!"), true);
				}
				// Returning FAIL before startUsingItem means no charge begins for this click.
				return InteractionResult.FAIL;
			}
		} else if (currentAmmo == AmmoType.RICOCHET) {
			boolean hasRicochet = false;
			for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
				ItemStack item = player.getInventory().getItem(i);
				if (!item.isEmpty() && item.getItem() == ModItems.RICOCHET_AMMO.get()) {
					hasRicochet = true;
					break;
				}
			}
			if (!hasRicochet) {
				if (!level.isClientSide()) {
					player.displayClientMessage(Component.literal("You need ricochet ammo to shoot!"), true);
				}
				return InteractionResult.FAIL;
			}
		}
		
		// Start using
		player.startUsingItem(hand);
		return InteractionResult.CONSUME;
	}

	// Triggered when using is released
	@Override
	public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
		// Non-player users and the client return without firing; projectiles are spawned only on
		// the server.
		if (entity instanceof Player player) {
			if (level.isClientSide()) {
				return true;
			}

			int useDuration = this.getUseDuration(stack, entity);
			// Example: releasing with timeLeft 71992 means 8 ticks held, which is below the 10
			// needed without Quick Charge, so nothing fires and no ammo is used.
			int timeUsed = useDuration - timeLeft;
			int required = getRequiredCharge(stack, level);
			if (timeUsed < required) {
				// Not fully charged yet, do nothing
				return true;
			}

			// Ensure server-side execution
			ServerLevel serverLevel = (ServerLevel) level;

			AmmoType ammoType = getAmmoType(stack);
			switch (ammoType) {
				case PELLET -> shootPellet(serverLevel, player, stack);
				case ROCKET -> {
					// Ammo is taken before spawning. If no rocket ammo is left by release time,
					// consumeRocket returns false and nothing fires. A three-rocket fan still uses
					// only one item.
					if (consumeRocket(player)) {
						shootRocket(serverLevel, player, stack);
					}
				}
				case RICOCHET -> {
					if (consumeRicochet(player)) {
						shootRicochet(serverLevel, player, stack);
					}
				}
			}

			return true;
		}
		return true;
	}

	private void shootPellet(ServerLevel level, Player player, ItemStack stack) {
		Vec3 look = player.getLookAngle().normalize();
		Vec3 eye = player.getEyePosition();
		float speed = 1.5F;
		float inaccuracy = 0.1F;

		// The count == 3 test below selects the fanned directions, so it must stay in step with
		// this count.
		int count = hasBlackPipotchi(player) ? 3 : 1;
		for (int i = 0; i < count; i++) {
			Vec3 dir = (count == 3) ? fanDirection(look, i) : look;
			PelletEntity pellet = new PelletEntity(ModEntities.PELLET.get(), level, player);
			// Projectiles start at the eye position; shoot then applies speed and random
			// inaccuracy to the chosen direction.
			pellet.setPos(eye.x, eye.y, eye.z);
			pellet.shoot(dir.x, dir.y, dir.z, speed, inaccuracy);
			level.addFreshEntity(pellet);
		}
		level.playSound(null, player.getX(), player.getEyeY(), player.getZ(), SoundEvents.CROSSBOW_SHOOT, net.minecraft.sounds.SoundSource.NEUTRAL, 0.7F, 1.1F);
	}

	private void shootRocket(ServerLevel level, Player player, ItemStack stack) {
		Vec3 look = player.getLookAngle().normalize();
		Vec3 eye = player.getEyePosition();
		float speed = 1.0F;
		float inaccuracy = 0.1F;

		int count = hasBlackPipotchi(player) ? 3 : 1;
		// Power adds 20% per level; for example, Power 3 gives 10 × 1.6 = 16.0 per rocket.
		double baseDamage = 10.0 * (1.0 + 0.2 * getPowerLevel(stack, level));
		for (int i = 0; i < count; i++) {
			Vec3 dir = (count == 3) ? fanDirection(look, i) : look;
			RocketEntity rocket = new RocketEntity(ModEntities.ROCKET.get(), level, player, null);
			rocket.setPos(eye.x, eye.y, eye.z);
			rocket.setDamage(baseDamage);
			rocket.shoot(dir.x, dir.y, dir.z, speed, inaccuracy);
			level.addFreshEntity(rocket);
		}

		level.playSound(null, player.getX(), player.getEyeY(), player.getZ(), SoundEvents.CROSSBOW_SHOOT, net.minecraft.sounds.SoundSource.NEUTRAL, 0.7F, 1.0F);
	}

	private void shootRicochet(ServerLevel level, Player player, ItemStack stack) {
		Vec3 look = player.getLookAngle().normalize();
		Vec3 eye = player.getEyePosition();
		float speed = 1.2F; // Slightly faster
		float inaccuracy = 0.15F; // Slightly more spread

		int count = hasBlackPipotchi(player) ? 3 : 1;
		// Power adds 25% per level; for example, Power 2 gives 4 × 1.5 = 6.0 per ricochet pellet.
		double baseDamage = 4.0 * (1.0 + 0.25 * getPowerLevel(stack, level)); // Less damage than rocket
		for (int i = 0; i < count; i++) {
			Vec3 dir = (count == 3) ? fanDirection(look, i) : look;
			RicochetPelletEntity ricochet = new RicochetPelletEntity(ModEntities.RICOCHET_PELLET.get(), level, player, true);
			ricochet.setPos(eye.x, eye.y, eye.z);
			ricochet.setDamage(baseDamage);
			ricochet.shoot(dir.x, dir.y, dir.z, speed, inaccuracy);
			level.addFreshEntity(ricochet);
		}

		level.playSound(null, player.getX(), player.getEyeY(), player.getZ(), SoundEvents.CROSSBOW_SHOOT, net.minecraft.sounds.SoundSource.NEUTRAL, 0.7F, 1.05F);
	}

	/**
	 * Same lookup as getQuickChargeLevel but for Power; returns 0 when the stack has no Power
	 * enchantment.
	 */
	private static int getPowerLevel(ItemStack stack, ServerLevel level) {
		var holder = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.POWER);
		var enchantments = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
		return enchantments.getLevel(holder);
	}

	private boolean consumeRocket(Player player) {
		// Takes one item from the first matching slot in inventory order and sets an emptied slot
		// to ItemStack.EMPTY; false means no rocket ammo was found.
		for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
			ItemStack item = player.getInventory().getItem(i);
			if (!item.isEmpty() && item.getItem() == ModItems.ROCKET_AMMO.get()) {
				item.shrink(1);
				if (item.isEmpty()) {
					player.getInventory().setItem(i, ItemStack.EMPTY);
				}
				return true;
			}
		}
		return false;
	}

	private boolean consumeRicochet(Player player) {
		// Same pattern as consumeRocket, applied to ricochet ammo.
		for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
			ItemStack item = player.getInventory().getItem(i);
			if (!item.isEmpty() && item.getItem() == ModItems.RICOCHET_AMMO.get()) {
				item.shrink(1);
				if (item.isEmpty()) {
					player.getInventory().setItem(i, ItemStack.EMPTY);
				}
				return true;
			}
		}
		return false;
	}

	// Method to switch ammo type
	public void switchAmmoType(ItemStack stack, Player player, boolean next) {
		// Cycles with wrap-around through AmmoType.next or previous. The stack is updated on both
		// sides, but the action-bar message comes only from the server.
		AmmoType currentType = getAmmoType(stack);
		AmmoType newType = next ? AmmoType.next(currentType) : AmmoType.previous(currentType);
		setAmmoType(stack, newType);
		
		// Show message to player
		if (!player.level().isClientSide()) {
			player.displayClientMessage(Component.literal("Ammo: " + newType.getName()), true);
		}
	}

	// Method to switch to specific ammo type
	public void switchToAmmoType(ItemStack stack, Player player, AmmoType targetType) {
		// Sets the kind directly without cycling, with the same server-only message.
		setAmmoType(stack, targetType);
		
		// Show message to player
		if (!player.level().isClientSide()) {
			player.displayClientMessage(Component.literal("Ammo: " + targetType.getName()), true);
		}
	}

	// Method to get current ammo type
	public AmmoType getCurrentAmmoType(ItemStack stack) {
		// Public accessor that returns PELLET when no kind has been stored.
		return getAmmoType(stack);
	}
}
