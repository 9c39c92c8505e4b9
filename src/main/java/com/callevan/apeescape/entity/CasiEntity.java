/*
 * A stationary, invulnerable trader mob tied to a lab block position that it keeps in synced
 * entity data. Each server tick it runs a short spawn sequence of particle rings, a wave and a
 * chat greeting. It then pins itself in place, discards itself once the lab block is gone, and
 * snaps back when it drifts too far. When a player comes into sight after a cooldown, it waves and
 * sends a rotating greeting. Every interaction rebuilds the trade list from the player's
 * protagonist level, tags newly unlocked results with a green "New!" suffix, and then records
 * those milestones as seen.
 */
package com.callevan.apeescape.entity;

import com.callevan.apeescape.mission.ProtagonistLevel;
import com.callevan.apeescape.registry.ModBlocks;
import com.callevan.apeescape.registry.ModEnchantments;
import com.callevan.apeescape.registry.ModItems;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class CasiEntity extends Mob implements Merchant {
	/**
	 * Synced to clients, so getLabBlockPos gives the same answer on both sides.
	 */
	private static final EntityDataAccessor<BlockPos> DATA_LAB_BLOCK_POS = SynchedEntityData.defineId(
		CasiEntity.class,
		EntityDataSerializers.BLOCK_POS
	);

	// BlockPos.ZERO stands for "no lab block assigned"
	private static final BlockPos DEFAULT_LAB_BLOCK_POS = BlockPos.ZERO;
	/**
	 * Only the flag is synced; each side records its own animation start tick from its own
	 * tickCount.
	 */
	private static final EntityDataAccessor<Boolean> DATA_WAVING = SynchedEntityData.defineId(
		CasiEntity.class,
		EntityDataSerializers.BOOLEAN
	);
	private static final boolean DEFAULT_WAVING = false;
	/**
	 * Compared squared (16) against the distance from the entity to the centre of the lab block.
	 */
	private static final double MAX_DISTANCE_FROM_BLOCK = 4.0;
	/**
	 * Relative to the lab block's centre: 0.1 up and one block toward +z.
	 */
	private static final Vec3 RETURN_OFFSET = new Vec3(0, 0.1, 1.0);
	private static final int NUM_RINGS = 8;
	private static final int SPAWN_ANIMATION_DURATION = 16;
	/**
	 * 16 / 8 = 2, so a ring is spawned every second tick at ages 0, 2, ..., 14.
	 */
	private static final int RING_INTERVAL = SPAWN_ANIMATION_DURATION / NUM_RINGS;
	private static final double WAVE_TRIGGER_DISTANCE = 8.0;
	/**
	 * Minimum gap in ticks between the moment the last player leaves range and the next triggered
	 * wave.
	 */
	private static final int WAVE_COOLDOWN_TICKS = 1200;
	/**
	 * A wave is cleared by handleWaveAnimationProximity once this many ticks have passed since it
	 * started.
	 */
	private static final int WAVE_ANIMATION_DURATION = 35;
	/**
	 * -1 marks "not waving"; set and cleared only on changes of the waving flag.
	 */
	private int waveAnimationStartTick = -1;
	private boolean playerInRange = false;
	/**
	 * Starting at -1200 makes tickCount - lastPlayerLeaveTick at least 1200 from the first tick,
	 * so the first approach can trigger a wave at once.
	 */
	private int lastPlayerLeaveTick = -WAVE_COOLDOWN_TICKS;
	/**
	 * Index into the five return greetings; it is shared by all players and wraps around.
	 */
	private int returnMessageIndex = 0;
	private boolean hasSentSpawnMessage = false;
	@Nullable
	private Player tradingPlayer;
	@Nullable
	private MerchantOffers offers;

	public CasiEntity(EntityType<? extends CasiEntity> type, Level level) {
		super(type, level);
	}

	/**
	 * Zero movement speed and zero gravity, together with the per-tick velocity reset, keep the
	 * mob hovering where it was placed.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Mob.createMobAttributes()
			.add(Attributes.MAX_HEALTH, 100.0)
			.add(Attributes.MOVEMENT_SPEED, 0.0)
			.add(Attributes.KNOCKBACK_RESISTANCE, 100.0)
			.add(Attributes.GRAVITY, 0.0);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_LAB_BLOCK_POS, DEFAULT_LAB_BLOCK_POS);
		builder.define(DATA_WAVING, DEFAULT_WAVING);
	}

	/**
	 * Null is stored as the BlockPos.ZERO sentinel because the synced value cannot be null.
	 */
	public void setLabBlockPos(@Nullable net.minecraft.core.BlockPos pos) {
		entityData.set(DATA_LAB_BLOCK_POS, pos != null ? pos : DEFAULT_LAB_BLOCK_POS);
	}

	@Nullable
	public net.minecraft.core.BlockPos getLabBlockPos() {
		net.minecraft.core.BlockPos pos = entityData.get(DATA_LAB_BLOCK_POS);
		return pos.equals(DEFAULT_LAB_BLOCK_POS) ? null : pos;
	}

	@Override
	protected void registerGoals() {
	}

	@Override
	public boolean isPersistenceRequired() {
		return true;
	}

	@Override
	public void tick() {
		super.tick();

		// Spawn effects are server-only; particles and chat are sent from here to clients.
		if (!level().isClientSide() && level() instanceof ServerLevel serverLevel) {
			int age = tickCount;
			// Example: at age 6, 6 % 2 == 0 and ringToSpawn is 3, so ring 3 is drawn at 0.9 blocks
			// above the feet; at odd ages nothing is drawn.
			if (age < SPAWN_ANIMATION_DURATION) {
				int ringToSpawn = age / RING_INTERVAL;
				if (age % RING_INTERVAL == 0 && ringToSpawn < NUM_RINGS) {
					spawnParticleRing(serverLevel, ringToSpawn);
				}
			}

			// The greeting wave on tick 1 goes through setWaving, so the start tick is recorded
			// and the wave ends 35 ticks later like any other.
			if (age == 1 && !isWaving()) {
				setWaving(true);
			}

			if (age == 1 && !hasSentSpawnMessage) {
				sendSpawnMessage(serverLevel);
				hasSentSpawnMessage = true;
			}
		}

		// Runs on both sides every tick to cancel any movement the base Mob tick produced.
		getNavigation().stop();
		goalSelector.disableControlFlag(Goal.Flag.MOVE);
		setDeltaMovement(Vec3.ZERO);

		net.minecraft.core.BlockPos labPos = getLabBlockPos();
		// The isLoaded guard avoids reading block state in an unloaded chunk; the removal check is
		// skipped there, but the distance snap-back still runs.
		if (labPos != null && !level().isClientSide()) {
			// Disappear once the lab block has been removed
			if (level().isLoaded(labPos)) {
				BlockState blockState = level().getBlockState(labPos);
				if (blockState.getBlock() != ModBlocks.LAB_BLOCK.get()) {
					remove(RemovalReason.DISCARDED);
					return;
				}
			}

			Vec3 currentPos = position();
			Vec3 blockPos = net.minecraft.world.phys.Vec3.atCenterOf(labPos);
			double distanceSq = currentPos.distanceToSqr(blockPos);

			// Example: standing 5 blocks from the block centre gives 25 > 16, so the mob is moved
			// to centre + (0, 0.1, 1).
			if (distanceSq > (MAX_DISTANCE_FROM_BLOCK * MAX_DISTANCE_FROM_BLOCK)) {
				Vec3 newPos = blockPos.add(RETURN_OFFSET);
				setPos(newPos.x, newPos.y, newPos.z);
			}
		}

		if (!level().isClientSide()) {
			handleWaveAnimationProximity();
		}
	}

	/**
	 * Works as an edge detector over playerInRange: it waves on the tick a player first enters
	 * sight, and records the tick when the last one leaves.
	 */
	private void handleWaveAnimationProximity() {
		if (!(level() instanceof ServerLevel serverLevel)) {
			return;
		}

		Vec3 casiPos = position();
		// Squared radius 64 means 8 blocks, compared against squared distances to avoid square
		// roots.
		double detectionRangeSq = 8.0 * 8.0;
		boolean currentlyInRange = false;
		double closestDistanceSq = Double.MAX_VALUE;
		net.minecraft.world.entity.player.Player closestPlayer = null;

		// A player counts only if alive, within 8 blocks and in line of sight; the closest such
		// player receives the return greeting.
		for (net.minecraft.world.entity.player.Player player : serverLevel.players()) {
			if (player != null && player.isAlive()) {
				double distanceSq = casiPos.distanceToSqr(player.position());
				if (distanceSq <= detectionRangeSq && getSensing().hasLineOfSight(player)) {
					currentlyInRange = true;
					if (distanceSq < closestDistanceSq) {
						closestDistanceSq = distanceSq;
						closestPlayer = player;
					}
				}
			}
		}

		// Expiry is checked before the trigger, so a wave that ends on this tick can be restarted
		// in the same call.
		if (isWaving()) {
			int animationAge = tickCount - waveAnimationStartTick;
			if (animationAge >= WAVE_ANIMATION_DURATION) {
				setWaving(false);
			}
		}

		// Only a rising edge triggers a wave. Example: the last player leaves at tick 5000;
		// returning at 5600 gives 600 < 1200, so there is no wave, and playerInRange becomes true,
		// so there is no wave until they leave and come back. Returning at 6300 gives 1300 and
		// triggers it.
		if (currentlyInRange && !playerInRange) {
			int ticksSinceLeave = tickCount - lastPlayerLeaveTick;
			boolean canTrigger = !isWaving();

			if (ticksSinceLeave >= WAVE_COOLDOWN_TICKS && canTrigger) {
				setWaving(true);
				if (closestPlayer instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
					sendReturnMessage(serverPlayer);
				}
			}
		} else if (!currentlyInRange && playerInRange) {
			lastPlayerLeaveTick = tickCount;
		}

		// Stored for the next tick's edge comparison.
		playerInRange = currentlyInRange;
	}

	public boolean isWaving() {
		return entityData.get(DATA_WAVING);
	}

	/**
	 * Only the server writes the synced flag; on the client this merely adjusts the local start
	 * tick. The start tick changes only on real transitions, so setting true twice keeps the first
	 * start.
	 */
	private void setWaving(boolean waving) {
		boolean wasWaving = isWaving();
		if (!level().isClientSide()) {
			entityData.set(DATA_WAVING, waving);
		}
		if (waving && !wasWaving) {
			waveAnimationStartTick = tickCount;
		} else if (!waving && wasWaving) {
			waveAnimationStartTick = -1;
		}
	}

	@Override
	public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
		super.onSyncedDataUpdated(key);
		if (key == DATA_WAVING) {
			boolean isWaving = isWaving();
			if (isWaving && waveAnimationStartTick < 0) {
				waveAnimationStartTick = tickCount;
			} else if (!isWaving) {
				waveAnimationStartTick = -1;
			}
		}
	}

	/**
	 * Returns -1 whenever the flag is off, even if the stored field has not been reset yet.
	 */
	public int getWaveAnimationStartTick() {
		if (!isWaving()) {
			return -1;
		}
		return waveAnimationStartTick;
	}

	/**
	 * Radius 32 blocks (1024 squared); the message goes to chat, not the action bar, because the
	 * overlay argument is false.
	 */
	private void sendSpawnMessage(net.minecraft.server.level.ServerLevel level) {
		Vec3 casiPos = position();
		double messageRangeSq = 32.0 * 32.0;
		Component message = Component.literal("Casi: Hello! Check the lab for missions or speak to me if you want to exchange for some goodies!");

		for (net.minecraft.world.entity.player.Player player : level.players()) {
			if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
				double distanceSq = casiPos.distanceToSqr(player.position());
				if (distanceSq <= messageRangeSq) {
					serverPlayer.displayClientMessage(message, false);
				}
			}
		}
	}

	/**
	 * Round-robin: the first return shows "Welcome back!", the next "Good to see you again!", and
	 * after the fifth the index wraps to 0.
	 */
	private void sendReturnMessage(net.minecraft.server.level.ServerPlayer player) {
		String[] messages = {
			"Casi: Welcome back!",
			"Casi: Good to see you again!",
			"Casi: Hey there!",
			"Casi: Back for more?",
			"Casi: Hello again!"
		};

		Component message = Component.literal(messages[returnMessageIndex]);
		player.displayClientMessage(message, false);
		returnMessageIndex = (returnMessageIndex + 1) % messages.length;
	}

	/**
	 * Draws 16 composter particles on a circle of radius 0.8 around the mob, with 22.5 degrees
	 * between points, at ringIndex * 0.3 above its feet (ring 7 sits at 2.1).
	 */
	private void spawnParticleRing(net.minecraft.server.level.ServerLevel level, int ringIndex) {
		Vec3 center = position();

		double radius = 0.8;
		int points = 16;
		double yOffset = ringIndex * 0.3;
		double y = center.y + yOffset;

		for (int i = 0; i < points; i++) {
			double angle = 2.0 * Math.PI * (double) i / (double) points;
			double px = center.x + Math.cos(angle) * radius;
			double pz = center.z + Math.sin(angle) * radius;

			// Count 1 with zero spread and zero speed places each particle exactly on its computed
			// point.
			level.sendParticles(
				net.minecraft.core.particles.ParticleTypes.COMPOSTER,
				px, y, pz,
				1, 0, 0, 0, 0
			);
		}
	}

	@Override
	public boolean canCollideWith(Entity entity) {
		return true;
	}

	@Override
	public boolean isPushable() {
		return false;
	}

	@Override
	public boolean isAttackable() {
		return false;
	}

	/**
	 * Rejecting all damage, together with isAttackable false, keeps the mob from being hurt.
	 */
	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		return false;
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		net.minecraft.core.BlockPos labPos = getLabBlockPos();
		if (labPos != null) {
			output.putLong("LabBlockPos", labPos.asLong());
		}
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// A missing key reads as 0, the packed form of BlockPos.ZERO, which already means
		// "unassigned", so nothing is set.
		long labPosLong = input.getLongOr("LabBlockPos", 0L);
		if (labPosLong != 0L) {
			setLabBlockPos(net.minecraft.core.BlockPos.of(labPosLong));
		}
	}

	@Override
	public net.minecraft.world.InteractionResult interactAt(
		net.minecraft.world.entity.player.Player player,
		Vec3 vec,
		net.minecraft.world.InteractionHand hand
	) {
		// The trades are rebuilt for this player before the screen opens, so the offers sent
		// reflect their current level and "New!" tags.
		if (isAlive() && !level().isClientSide()) {
			updateTrades(player);
			setTradingPlayer(player);
			openTradingScreen(player, getDisplayName(), 0);
			return net.minecraft.world.InteractionResult.SUCCESS;
		}
		return isAlive() ? net.minecraft.world.InteractionResult.SUCCESS : net.minecraft.world.InteractionResult.PASS;
	}

	@Override
	public net.minecraft.world.InteractionResult mobInteract(
		net.minecraft.world.entity.player.Player player,
		net.minecraft.world.InteractionHand hand
	) {
		// Same flow as interactAt: server-side rebuild, then record the player, then open the
		// trade screen.
		if (isAlive() && !level().isClientSide()) {
			updateTrades(player);
			setTradingPlayer(player);
			openTradingScreen(player, getDisplayName(), 0);
			return net.minecraft.world.InteractionResult.SUCCESS;
		}
		return isAlive() ? net.minecraft.world.InteractionResult.SUCCESS : net.minecraft.world.InteractionResult.PASS;
	}

	@Override
	public void setTradingPlayer(@Nullable net.minecraft.world.entity.player.Player player) {
		tradingPlayer = player;
	}

	@Override
	@Nullable
	public net.minecraft.world.entity.player.Player getTradingPlayer() {
		return tradingPlayer;
	}

	@Override
	public MerchantOffers getOffers() {
		// Built lazily with whatever tradingPlayer is set; with null the protagonist level is 0,
		// so only the ungated trades appear.
		if (offers == null) {
			offers = new MerchantOffers();
			updateTrades(tradingPlayer);
		}
		return offers;
	}

	@Override
	public void overrideOffers(MerchantOffers offers) {
		this.offers = offers;
	}

	@Override
	public void notifyTrade(MerchantOffer offer) {
		// Only the use counter advances; this merchant gains no XP from trades.
		offer.increaseUses();
	}

	@Override
	public void notifyTradeUpdated(ItemStack stack) {
		// Strips the custom name, which is where the "New!" suffix of tagged offers is stored.
		stack.remove(DataComponents.CUSTOM_NAME);
	}

	@Override
	public int getVillagerXp() {
		return 0;
	}

	@Override
	public void overrideXp(int xp) {
	}

	@Override
	public boolean showProgressBar() {
		return false;
	}

	@Override
	public Component getDisplayName() {
		return Component.translatable("entity.apeescape.casi");
	}

	@Override
	public SoundEvent getNotifyTradeSound() {
		return SoundEvents.VILLAGER_YES;
	}

	@Override
	public boolean stillValid(net.minecraft.world.entity.player.Player player) {
		// Only the player recorded by the last interaction keeps the menu open, and only while the
		// mob is alive.
		return isAlive() && tradingPlayer == player;
	}

	@Override
	public boolean isClientSide() {
		return level().isClientSide();
	}

	private void updateTrades(@Nullable net.minecraft.world.entity.player.Player player) {
		// The existing list object is cleared and refilled rather than replaced.
		MerchantOffers offersList = offers;
		if (offersList == null) {
			offersList = new MerchantOffers();
			offers = offersList;
		}
		offersList.clear();

		// Stays 0 for a null or non-server player, so every level-gated block below is skipped.
		int protagonistLevel = 0;
		net.minecraft.server.level.ServerPlayer sp = null;
		if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
			sp = serverPlayer;
			protagonistLevel = ProtagonistLevel.getLevel(sp);
		}
		// Trades unlocked at a level the player has not seen in the shop yet get a "New!" tag
		boolean newLevel5 = sp != null && protagonistLevel >= 5 && !ProtagonistLevel.isShopMilestoneSeen(sp, 5);
		// Each flag is true only when the level has been reached and that milestone has not yet
		// been marked seen.
		boolean newLevel9 = sp != null && protagonistLevel >= 9 && !ProtagonistLevel.isShopMilestoneSeen(sp, 9);
		boolean newLevel10 = sp != null && protagonistLevel >= 10 && !ProtagonistLevel.isShopMilestoneSeen(sp, 10);
		boolean newLevel12 = sp != null && protagonistLevel >= 12 && !ProtagonistLevel.isShopMilestoneSeen(sp, 12);
		boolean newLevel20 = sp != null && protagonistLevel >= 20 && !ProtagonistLevel.isShopMilestoneSeen(sp, 20);
		boolean newLevel22 = sp != null && protagonistLevel >= 22 && !ProtagonistLevel.isShopMilestoneSeen(sp, 22);
		boolean newLevel25 = sp != null && protagonistLevel >= 25 && !ProtagonistLevel.isShopMilestoneSeen(sp, 25);

		// Ungated trades; 100000 max uses acts as effectively unlimited, with 0 XP and a 0.05
		// price multiplier.
		offersList.add(new MerchantOffer(
			new ItemCost(ModItems.YELLOW_SHORTS.get(), 1),
			new ItemStack(ModItems.RICOCHET_AMMO.get(), 10),
			100000,
			0,
			0.05f
		));
		offersList.add(new MerchantOffer(
			new ItemCost(ModItems.GREEN_SHORTS.get(), 1),
			new ItemStack(ModItems.ROCKET_AMMO.get(), 10),
			100000,
			0,
			0.05f
		));
		offersList.add(new MerchantOffer(
			new ItemCost(ModItems.YELLOW_SHORTS.get(), 64),
			new ItemStack(ModItems.PIPO_CIRCUIT.get(), 1),
			10,
			0,
			0.05f
		));
		offersList.add(new MerchantOffer(
			new ItemCost(ModItems.SKY_BLUE_SHORTS.get(), 64),
			new ItemStack(ModItems.WATER_CANNON.get(), 1),
			10,
			0,
			0.05f
		));

		// Gated offers allow one use and carry 50 XP. Because the list is rebuilt with fresh
		// offers each interaction, use counts start at zero on every visit.
		if (protagonistLevel >= 9) {
			offersList.add(new MerchantOffer(
				new ItemCost(ModItems.YELLOW_SHORTS.get(), 32),
				newItem(ModItems.PIPOTCHI_SPAWN_EGG.get(), newLevel9),
				1,
				50,
				0.05f
			));
		}

		if (protagonistLevel >= 10) {
			offersList.add(new MerchantOffer(
				new ItemCost(ModItems.YELLOW_SHORTS.get(), 64),
				newItem(ModItems.MINI_YELLOW_SHORTS.get(), newLevel10),
				1,
				50,
				0.05f
			));
			offersList.add(new MerchantOffer(
				new ItemCost(ModItems.BLUE_SHORTS.get(), 64),
				newItem(ModItems.MINI_BLUE_SHORTS.get(), newLevel10),
				1,
				50,
				0.05f
			));
			offersList.add(new MerchantOffer(
				new ItemCost(ModItems.WHITE_SHORTS.get(), 64),
				newItem(ModItems.MINI_WHITE_SHORTS.get(), newLevel10),
				1,
				50,
				0.05f
			));
			offersList.add(new MerchantOffer(
				new ItemCost(ModItems.BLACK_SHORTS.get(), 64),
				newItem(ModItems.MINI_BLACK_SHORTS.get(), newLevel10),
				1,
				50,
				0.05f
			));
			offersList.add(new MerchantOffer(
				new ItemCost(ModItems.GREEN_SHORTS.get(), 64),
				newItem(ModItems.MINI_GREEN_SHORTS.get(), newLevel10),
				1,
				50,
				0.05f
			));
			offersList.add(new MerchantOffer(
				new ItemCost(ModItems.SKY_BLUE_SHORTS.get(), 64),
				newItem(ModItems.MINI_SKY_BLUE_SHORTS.get(), newLevel10),
				1,
				50,
				0.05f
			));
			offersList.add(new MerchantOffer(
				new ItemCost(ModItems.RED_SHORTS.get(), 64),
				newItem(ModItems.MINI_RED_SHORTS.get(), newLevel10),
				1,
				50,
				0.05f
			));
		}

		if (protagonistLevel >= 20) {
			// An enchantment missing from the registry just drops this offer instead of failing.
			Registry<Enchantment> enchReg = level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
			Optional<Holder.Reference<Enchantment>> muchHolder = enchReg.get(ModEnchantments.MUCH_STINKIER_ODOR);
			if (muchHolder.isPresent()) {
				ItemStack muchBook = EnchantmentHelper.createBook(
					new EnchantmentInstance(muchHolder.get(), 1)
				);
				// Books are built by EnchantmentHelper rather than newItem, so the "New!" name is
				// appended here by hand.
				if (newLevel20) {
					Component name = Component.empty()
						.append(muchBook.getHoverName())
						.append(Component.literal(" New!").withStyle(ChatFormatting.GREEN));
					muchBook.set(DataComponents.CUSTOM_NAME, name);
				}
				offersList.add(new MerchantOffer(
					new ItemCost(ModItems.BANANA_PEEL.get(), 24),
					java.util.Optional.of(new ItemCost(Items.BOOK, 1)),
					muchBook,
					5, 0, 0.05f
				));
			}
		}

		if (protagonistLevel >= 22) {
			Registry<Enchantment> enchReg = level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
			Optional<Holder.Reference<Enchantment>> wallHolder = enchReg.get(ModEnchantments.WALL_CRUSHER);
			if (wallHolder.isPresent()) {
				ItemStack wallBook = EnchantmentHelper.createBook(
					new EnchantmentInstance(wallHolder.get(), 1)
				);
				if (newLevel22) {
					Component name = Component.empty()
						.append(wallBook.getHoverName())
						.append(Component.literal(" New!").withStyle(ChatFormatting.GREEN));
					wallBook.set(DataComponents.CUSTOM_NAME, name);
				}
				offersList.add(new MerchantOffer(
					new ItemCost(ModItems.RED_SHORTS.get(), 20),
					java.util.Optional.of(new ItemCost(Items.BOOK, 1)),
					wallBook,
					5, 0, 0.05f
				));
			}
		}

		if (protagonistLevel >= 25) {
			Registry<Enchantment> enchReg = level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
			// The same enchantment is offered again at level 25 with different costs, so a level
			// 25 player sees two offers for this book.
			Optional<Holder.Reference<Enchantment>> muchHolder = enchReg.get(ModEnchantments.MUCH_STINKIER_ODOR);
			if (muchHolder.isPresent()) {
				ItemStack muchBook25 = EnchantmentHelper.createBook(
					new EnchantmentInstance(muchHolder.get(), 1)
				);
				if (newLevel25) {
					Component name = Component.empty()
						.append(muchBook25.getHoverName())
						.append(Component.literal(" New!").withStyle(ChatFormatting.GREEN));
					muchBook25.set(DataComponents.CUSTOM_NAME, name);
				}
				offersList.add(new MerchantOffer(
					new ItemCost(ModItems.YELLOW_SHORTS.get(), 32),
					java.util.Optional.of(new ItemCost(ModItems.BLACK_SHORTS.get(), 16)),
					muchBook25,
					5, 0, 0.05f
				));
			}
		}

		// Ungated two-cost trades with 20 uses each.
		offersList.add(new MerchantOffer(
			new ItemCost(ModItems.WHITE_SHORTS.get(), 18),
			java.util.Optional.of(new ItemCost(ModItems.BLUE_SHORTS.get(), 12)),
			new ItemStack(ModItems.PIPO_HELMET.get(), 1),
			20, 0, 0.05f
		));

		offersList.add(new MerchantOffer(
			new ItemCost(ModItems.GREEN_SHORTS.get(), 16),
			java.util.Optional.of(new ItemCost(ModItems.RED_SHORTS.get(), 10)),
			new ItemStack(ModItems.GOGGLES.get(), 1),
			20, 0, 0.05f
		));

		// Unlocks at level 5, though it is added after the level 20 to 25 trades, so offers are
		// not ordered by level.
		if (protagonistLevel >= 5) {
			offersList.add(new MerchantOffer(
				new ItemCost(ModItems.BANANA_PEEL.get(), 16),
				java.util.Optional.of(new ItemCost(ModItems.YELLOW_SHORTS.get(), 6)),
				newItem(ModItems.BANANA_HORNS.get(), newLevel5),
				20, 0, 0.05f
			));
		}

		if (protagonistLevel >= 12) {
			offersList.add(new MerchantOffer(
				new ItemCost(ModItems.BLACK_SHORTS.get(), 12),
				java.util.Optional.of(new ItemCost(ModItems.YELLOW_SHORTS.get(), 16)),
				newItem(ModItems.MONKEY_HEAD.get(), newLevel12),
				20, 0, 0.05f
			));
		}

		// Milestones are marked only after every offer is built, so all tags in this rebuild
		// reflect the state from before this visit.
		if (sp != null) {
			if (newLevel5) ProtagonistLevel.markShopMilestoneSeen(sp, 5);
			if (newLevel9) ProtagonistLevel.markShopMilestoneSeen(sp, 9);
			if (newLevel10) ProtagonistLevel.markShopMilestoneSeen(sp, 10);
			if (newLevel12) ProtagonistLevel.markShopMilestoneSeen(sp, 12);
			if (newLevel20) ProtagonistLevel.markShopMilestoneSeen(sp, 20);
			if (newLevel22) ProtagonistLevel.markShopMilestoneSeen(sp, 22);
			if (newLevel25) ProtagonistLevel.markShopMilestoneSeen(sp, 25);
		}
	}

	/**
	 * Builds a single item and, when isNew, appends a green " New!" to its hover name as a custom
	 * name.
	 */
	private static ItemStack newItem(Item item, boolean isNew) {
		ItemStack stack = new ItemStack(item, 1);
		if (isNew) {
			Component name = Component.empty()
				.append(stack.getHoverName())
				.append(Component.literal(" New!").withStyle(ChatFormatting.GREEN));
			stack.set(DataComponents.CUSTOM_NAME, name);
		}
		return stack;
	}
}
