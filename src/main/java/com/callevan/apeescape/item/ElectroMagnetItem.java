package com.callevan.apeescape.item;

import com.callevan.apeescape.entity.BlackMonkeyEntity;
import com.callevan.apeescape.entity.RocketEntity;
import com.callevan.apeescape.mission.MissionManager;
import com.callevan.apeescape.registry.ModItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ElectroMagnetItem extends Item {
    
    /**
     * 72000 ticks at 20 per second is one hour.
     */
    private static final int USE_DURATION = 72000; // Very long duration (can be held indefinitely)
    private static final double DETECTION_RADIUS = 16.0; // 16 blocks radius
    private static final double PULL_DISTANCE = 16.0; // Maximum distance to magnetize (16 blocks)
    /**
     * Counted only on grounded ticks.
     */
    private static final int CHARGE_TIME = 15; // Ticks to charge up before pulling techno shit (0.75 seconds)
    private static final double ROCKET_PULL_RADIUS = 12.0; // Radius to search for rockets to pull
    private static final double ENTITY_PULL_RANGE = 16.0; // Base range for pulling guns from entities
    
    // NBT keys for storing magnetized block position (stored in player's persistent data)
    private static final String PLAYER_NBT_MAG_X = "ElectroMagnetX";
    private static final String PLAYER_NBT_MAG_Y = "ElectroMagnetY";
    private static final String PLAYER_NBT_MAG_Z = "ElectroMagnetZ";
    private static final String PLAYER_NBT_CHARGE = "ElectroMagnetCharge";
    
    // Shared NBT key for pull fall immunity (20 ticks)
    public static final String PULL_FALL_IMMUNITY_END_KEY = "ElectroMagnetPullFallImmunityEnd";
    public static final int PULL_FALL_IMMUNITY_TICKS = 20; // 1 second
    
    /**
     * Map of blocks to their associated color for particle effects.
     * Blocks not in this map will use BlockParticleOption instead.
     */
    private static final Map<Block, Integer> ORE_COLORS = new HashMap<>();
    
    // Tags for detecting materials
    private static final TagKey<Block> ORE_TAG = BlockTags.create(Identifier.fromNamespaceAndPath("c", "ores"));
    private static final TagKey<Block> STORAGE_BLOCK_TAG = BlockTags.create(Identifier.fromNamespaceAndPath("c", "storage_blocks"));
    
    // Particle colors (RGB format: 0xRRGGBB)
    private static final int COLOR_IRON = 0xD4AC90;
    private static final int COLOR_GOLD = 0xFFD700;       // Gold
    private static final int COLOR_DIAMOND = 0x00FFFF;   // Cyan
    private static final int COLOR_REDSTONE = 0xFF0000;   // Pure red
    private static final int COLOR_COAL = 0x2F2F2F;      // Dark grey
    private static final int COLOR_LAPIS = 0x4166F5;     // Blue
    private static final int COLOR_COPPER = 0xFF8C42;     // Orange/copper
    private static final int COLOR_EMERALD = 0x00FF00;   // Green
    private static final int COLOR_NETHERITE = 0x7A3B3B; // Dark reddish brown
    
    static {
        // Iron
        ORE_COLORS.put(Blocks.IRON_ORE, COLOR_IRON);
        ORE_COLORS.put(Blocks.DEEPSLATE_IRON_ORE, COLOR_IRON);
        ORE_COLORS.put(Blocks.IRON_BLOCK, COLOR_IRON);
        ORE_COLORS.put(Blocks.IRON_BARS, COLOR_IRON);
        ORE_COLORS.put(Blocks.ANVIL, COLOR_IRON);
        ORE_COLORS.put(Blocks.CHIPPED_ANVIL, COLOR_IRON);
        ORE_COLORS.put(Blocks.DAMAGED_ANVIL, COLOR_IRON);
        // Gold
        ORE_COLORS.put(Blocks.GOLD_ORE, COLOR_GOLD);
        ORE_COLORS.put(Blocks.DEEPSLATE_GOLD_ORE, COLOR_GOLD);
        ORE_COLORS.put(Blocks.NETHER_GOLD_ORE, COLOR_GOLD);
        ORE_COLORS.put(Blocks.GOLD_BLOCK, COLOR_GOLD);
        // Diamond
        ORE_COLORS.put(Blocks.DIAMOND_ORE, COLOR_DIAMOND);
        ORE_COLORS.put(Blocks.DEEPSLATE_DIAMOND_ORE, COLOR_DIAMOND);
        ORE_COLORS.put(Blocks.DIAMOND_BLOCK, COLOR_DIAMOND);
        // Redstone
        ORE_COLORS.put(Blocks.REDSTONE_ORE, COLOR_REDSTONE);
        ORE_COLORS.put(Blocks.DEEPSLATE_REDSTONE_ORE, COLOR_REDSTONE);
        ORE_COLORS.put(Blocks.REDSTONE_BLOCK, COLOR_REDSTONE);
        // Coal - dark grey
        ORE_COLORS.put(Blocks.COAL_ORE, COLOR_COAL);
        ORE_COLORS.put(Blocks.DEEPSLATE_COAL_ORE, COLOR_COAL);
        ORE_COLORS.put(Blocks.COAL_BLOCK, COLOR_COAL);
        // Lapis Lazuli
        ORE_COLORS.put(Blocks.LAPIS_ORE, COLOR_LAPIS);
        ORE_COLORS.put(Blocks.DEEPSLATE_LAPIS_ORE, COLOR_LAPIS);
        ORE_COLORS.put(Blocks.LAPIS_BLOCK, COLOR_LAPIS);
        // Copper - includes all oxidation states
        ORE_COLORS.put(Blocks.COPPER_ORE, COLOR_COPPER);
        ORE_COLORS.put(Blocks.DEEPSLATE_COPPER_ORE, COLOR_COPPER);
        ORE_COLORS.put(Blocks.COPPER_BLOCK, COLOR_COPPER);
        ORE_COLORS.put(Blocks.EXPOSED_COPPER, COLOR_COPPER);
        ORE_COLORS.put(Blocks.WEATHERED_COPPER, COLOR_COPPER);
        ORE_COLORS.put(Blocks.OXIDIZED_COPPER, COLOR_COPPER);
        ORE_COLORS.put(Blocks.WAXED_COPPER_BLOCK, COLOR_COPPER);
        ORE_COLORS.put(Blocks.WAXED_EXPOSED_COPPER, COLOR_COPPER);
        ORE_COLORS.put(Blocks.WAXED_WEATHERED_COPPER, COLOR_COPPER);
        ORE_COLORS.put(Blocks.WAXED_OXIDIZED_COPPER, COLOR_COPPER);
        ORE_COLORS.put(Blocks.LIGHTNING_ROD, COLOR_COPPER);
        ORE_COLORS.put(Blocks.CHISELED_COPPER, COLOR_COPPER);
        ORE_COLORS.put(Blocks.EXPOSED_CHISELED_COPPER, COLOR_COPPER);
        ORE_COLORS.put(Blocks.WEATHERED_CHISELED_COPPER, COLOR_COPPER);
        ORE_COLORS.put(Blocks.OXIDIZED_CHISELED_COPPER, COLOR_COPPER);
        ORE_COLORS.put(Blocks.WAXED_CHISELED_COPPER, COLOR_COPPER);
        ORE_COLORS.put(Blocks.WAXED_EXPOSED_CHISELED_COPPER, COLOR_COPPER);
        ORE_COLORS.put(Blocks.WAXED_WEATHERED_CHISELED_COPPER, COLOR_COPPER);
        ORE_COLORS.put(Blocks.WAXED_OXIDIZED_CHISELED_COPPER, COLOR_COPPER);
        // Emerald
        ORE_COLORS.put(Blocks.EMERALD_ORE, COLOR_EMERALD);
        ORE_COLORS.put(Blocks.DEEPSLATE_EMERALD_ORE, COLOR_EMERALD);
        ORE_COLORS.put(Blocks.EMERALD_BLOCK, COLOR_EMERALD);
        // Netherite
        ORE_COLORS.put(Blocks.ANCIENT_DEBRIS, COLOR_NETHERITE);
        ORE_COLORS.put(Blocks.NETHERITE_BLOCK, COLOR_NETHERITE);
        // Quartz (white)
        ORE_COLORS.put(Blocks.NETHER_QUARTZ_ORE, 0xF0EAD6);
        ORE_COLORS.put(Blocks.QUARTZ_BLOCK, 0xF0EAD6);
    }
    
    /**
     * Checks if a block state is magnetizable:
     * 1. Any block with a color in ORE_COLORS (including IRON_BARS and anvils)
     * 2. Any block in the c:ores tag (automatically covers all ores including modded)
     * 3. Any block in the c:storage_blocks tag (ingot blocks, diamond blocks, etc.)
     */
    private static boolean isDetectable(BlockState state) {
        // Known blocks are checked first. The c:ores and c:storage_blocks tags let any block
        // carrying those common tags, modded ones included, count as well.
        Block block = state.getBlock();
        
        // Explicitly check if block is IRON_BARS, an anvil or has a known color
        if (block == Blocks.IRON_BARS ||
            block == Blocks.ANVIL || block == Blocks.CHIPPED_ANVIL || block == Blocks.DAMAGED_ANVIL ||
            ORE_COLORS.containsKey(block)) {
            return true;
        }
        
        // Check c:ores tag - this automatically covers all ore blocks including modded ones
        if (state.is(ORE_TAG)) {
            return true;
        }
        
        // Check c:storage_blocks tag - this covers ingot blocks, diamond blocks, etc.
        return state.is(STORAGE_BLOCK_TAG);
    }
    
    public ElectroMagnetItem(Item.Properties properties) {
        super(properties.stacksTo(1).rarity(Rarity.UNCOMMON));
    }
    
    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        // None animation for a non-interactive technological device
        return ItemUseAnimation.NONE;
    }
    
    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return USE_DURATION;
    }
    
    /**
     * Returning PASS starts no use, so the magnet works through inventoryTick alone. This class
     * only reads the ElectroMagnetActive flag and never sets it.
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Right-click does nothing; the magnet is toggled through the player's "ElectroMagnetActive" flag
        return InteractionResult.PASS;
    }
    
    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        return true; // Allow item to be released
    }
    
    // Store magnetized block in player's persistent data
    private void setMagnetizedBlock(Player player, BlockPos pos) {
        // Stored on the player, not the stack, so every magnet the player carries shares one
        // magnetized block and one charge.
        CompoundTag playerData = player.getPersistentData();
        playerData.putInt(PLAYER_NBT_MAG_X, pos.getX());
        playerData.putInt(PLAYER_NBT_MAG_Y, pos.getY());
        playerData.putInt(PLAYER_NBT_MAG_Z, pos.getZ());
    }
    
    private BlockPos getMagnetizedBlock(Player player) {
        CompoundTag playerData = player.getPersistentData();
        // The X key alone marks a stored block; setMagnetizedBlock always writes Y and Z with it.
        // null means not magnetized.
        if (playerData.contains(PLAYER_NBT_MAG_X)) {
            return BlockPos.containing(
                playerData.getIntOr(PLAYER_NBT_MAG_X, 0),
                playerData.getIntOr(PLAYER_NBT_MAG_Y, 0),
                playerData.getIntOr(PLAYER_NBT_MAG_Z, 0)
            );
        }
        return null;
    }
    
    private void clearMagnetizedBlock(Player player) {
        CompoundTag playerData = player.getPersistentData();
        playerData.remove(PLAYER_NBT_MAG_X);
        playerData.remove(PLAYER_NBT_MAG_Y);
        playerData.remove(PLAYER_NBT_MAG_Z);
    }
    
    private int getChargeProgress(Player player) {
        return player.getPersistentData().getIntOr(PLAYER_NBT_CHARGE, 0);
    }
    
    private void setChargeProgress(Player player, int progress) {
        player.getPersistentData().putInt(PLAYER_NBT_CHARGE, progress);
    }
    
    private void clearChargeProgress(Player player) {
        player.getPersistentData().remove(PLAYER_NBT_CHARGE);
    }
    
    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {
        // Only process for players holding the item with the magnet switched on
        if (!(entity instanceof Player player)) {
            return;
        }
        
        // Check if item is held in either hand and the magnet is active
        boolean isHolding = player.getMainHandItem() == stack || player.getOffhandItem() == stack;
        boolean isActive = player.getPersistentData().getBoolean("ElectroMagnetActive").orElse(false);
        if (!isHolding || !isActive) {
            // If the magnet is switched off, clear everything and remove levitation effect
            if (!isActive) {
                // Levitation is removed only when a block was magnetized, so levitation from other
                // sources is left alone. Holding the magnet off while it is still active keeps the
                // charge and the hold.
                if (getMagnetizedBlock(player) != null) {
                    player.removeEffect(MobEffects.LEVITATION);
                }
                clearMagnetizedBlock(player);
                clearChargeProgress(player);
            }
            return;
        }
        
        ServerLevel serverLevel = level;
        Vec3 playerPos = player.position();
        Vec3 eyePos = player.getEyePosition();
        
        // Detection mode: Show particles for nearby ores/metals
        Vec3 lookAngle = player.getLookAngle();
        // Runs every held, active tick, before and independently of the charge.
        handleDetectorMode(player, level, playerPos, eyePos, lookAngle, serverLevel);
        
        // Raycast to find block player is looking at
        double maxRayDistance = PULL_DISTANCE;
        Vec3 rayEnd = eyePos.add(lookAngle.scale(maxRayDistance));
        
        // OUTLINE hits the block's selection shape, and Fluid.NONE lets the ray pass through water
        // and lava. The ray ends 16 blocks from the eye.
        ClipContext rayContext = new ClipContext(
            eyePos, rayEnd, 
            ClipContext.Block.OUTLINE,
            ClipContext.Fluid.NONE,
            player
        );
        
        BlockHitResult hitResult = level.clip(rayContext);
        boolean isAimingAtMetalBlock = false;
        
        if (hitResult.getType() == HitResult.Type.BLOCK) {
            BlockPos hitPos = hitResult.getBlockPos();
            BlockState hitState = level.getBlockState(hitPos);
            
            // Check if it's a detectable block
            boolean isDetectable = isDetectable(hitState);
            if (isDetectable) {
                isAimingAtMetalBlock = true;
            }
        }
        
        // Handle charge accumulation when magnetizing
        // Check if player is on the ground
        boolean isInAir = !player.onGround();
        
        // If in the air, we skip charging and act as if fully charged
        int chargeProgress = getChargeProgress(player);
        // Charge is kept across ticks and cleared only when the magnet is switched off. Once it
        // reaches CHARGE_TIME it stays charged while held. Being airborne counts as charged even
        // with zero charge.
        boolean isCharged = chargeProgress >= CHARGE_TIME || isInAir;
        
        // If on the ground, accumulate charge once started by aiming at a metal block
        if (!isInAir && chargeProgress < CHARGE_TIME) {
            // Charging starts only on a grounded tick spent aiming at a detectable block. After
            // that it counts up every grounded tick, aimed or not. Example: the start tick writes
            // 1, and the fifteenth grounded tick reaches 15.
            if (chargeProgress == 0) {
                // Only start charging if we're aiming at a metal block
                if (isAimingAtMetalBlock) {
                    setChargeProgress(player, 1);
                    chargeProgress = 1;
                }
            } else {
                // Continue charging (increment once per tick)
                int newChargeProgress = chargeProgress + 1;
                if (newChargeProgress != chargeProgress) {
                    setChargeProgress(player, newChargeProgress);
                    chargeProgress = newChargeProgress;
                }
            }
            // Recomputed after the increment so the tick that reaches CHARGE_TIME acts at once
            // instead of one tick later.
            isCharged = chargeProgress >= CHARGE_TIME;
        }
        
        // Pull rockets and items when fully charged (checked before magnetization so they work independently)
        if (isCharged) {
            // Pull rockets in front of the player toward them, even if player is not aiming at a block
            handleRocketPulling(player, stack, level);
            
            // Pull items from the entity the player is looking at
            handleEntityItemPulling(player, stack, level);
        }
        
        // Try to "stick" to the block the player is looking at (only if player has techno engaged)
        // When close enough (~2 blocks), get stuck and levitate like a normal block
        double STICK_DISTANCE = 2.0; // Distance at which player gets stuck to the metal block
        
        BlockPos magnetizedBlockPos = getMagnetizedBlock(player);
        
        // Remove levitation if we don't have techno engaged anymore
        if (magnetizedBlockPos != null && !isCharged) {
            // This runs only when the block was magnetized in the air before the charge completed
            // and the player is now on the ground. Grounded, the incomplete charge no longer
            // counts.
            clearMagnetizedBlock(player);
            magnetizedBlockPos = null;
            player.removeEffect(MobEffects.LEVITATION);
        }
        
        // If already magnetized to a block, pull player to it like a normal block
        if (isCharged && magnetizedBlockPos != null) {
            // The hold lasts while the eye stays within STICK_DISTANCE of the block centre and the
            // feet within PULL_DISTANCE. Leaving either range, or the block no longer being
            // detectable, releases the player and removes levitation.
            Vec3 blockCenter = Vec3.atCenterOf(magnetizedBlockPos);
            Vec3 toBlock = blockCenter.subtract(playerPos);
            double distance = toBlock.length(); // Distance from player feet to block center
            
            // Also check distance from eye to block for sticking
            Vec3 toBlockFromEye = blockCenter.subtract(eyePos);
            double eyeDistance = toBlockFromEye.length();
            
            // Check if still within sticking range and pull radius
            if (eyeDistance < STICK_DISTANCE && distance < PULL_DISTANCE) {
                // Check if block still exists at magnetized position
                BlockState magnetizedState = level.getBlockState(magnetizedBlockPos);
                // Levitation is reapplied every tick for 10 ticks, with no particles or icon, so
                // it runs out within half a second once the hold stops being refreshed.
                if (isDetectable(magnetizedState)) {
                    // Target height is the block center
                    double targetHeight = blockCenter.y;
                    
                    // Apply levitation effect
                    player.addEffect(new MobEffectInstance(
                        MobEffects.LEVITATION,
                        10, // Short duration  
                        0, // Amplifier 0 (Levitation I)
                        false,
                        false,
                        false
                    ));
                    
                    // Calculate direction to block (horizontal only, keep player's Y)
                    Vec3 toBlockNormalized = toBlock.normalize();
                    Vec3 currentVel = player.getDeltaMovement();
                    
                    // Calculate target Y velocity to reach the target height
                    double yDifference = targetHeight - playerPos.y;
                    // Vertical speed steers the feet toward the block's centre height: 0.6 of the
                    // gap, capped at ±0.4 per tick. Example: feet 0.5 below the centre give 0.3
                    // upward, while 1.0 below is capped at 0.4.
                    double yCorrectionForce = yDifference * 0.6;
                    yCorrectionForce = Mth.clamp(yCorrectionForce, -0.4, 0.4);
                    
                    // Apply movement toward block (horizontal)
                    double alignmentMultiplier = 1.0;
                    double dampening = 0.3;
                    // Existing horizontal speed is cut to 30% each tick and a 0.1 push toward the
                    // block is added, so motion settles into a slow drift toward it.
                    double stickForce = 0.1 * alignmentMultiplier;
                    
                    // The unit vector includes the vertical part, so the sideways push shrinks the
                    // more directly the block sits above or below the player.
                    Vec3 stickVelHorizontal = new Vec3(
                        toBlockNormalized.x * stickForce,
                        0.0,
                        toBlockNormalized.z * stickForce
                    );
                    
                    // Set player velocity (horizontal: pull toward block, vertical: correct to target height)
                    player.setDeltaMovement(
                        currentVel.x * dampening + stickVelHorizontal.x,
                        yCorrectionForce, // Y correction to stay at exact height
                        currentVel.z * dampening + stickVelHorizontal.z
                    );
                    // Flags the velocity change to be sent to the client. A player's motion is
                    // client-driven and would otherwise not pick up the new delta movement.
                    player.hurtMarked = true;
                } else {
                    // Block is gone, clear magnetized block
                    clearMagnetizedBlock(player);
                    magnetizedBlockPos = null;
                    player.removeEffect(MobEffects.LEVITATION);
                }
            } else {
                // Too far, clear magnetized block
                clearMagnetizedBlock(player);
                magnetizedBlockPos = null;
                player.removeEffect(MobEffects.LEVITATION);
            }
        }
        
        // If not magnetized yet, try to magnetize to block player is looking at
        if (magnetizedBlockPos == null) {
            // Check if aiming at a detectable block (using the hitResult from earlier)
            if (hitResult.getType() == HitResult.Type.BLOCK) {
                // This also runs on the tick a hold was released above, so the player can re-stick
                // at once to whatever block the ray hits now.
                BlockPos hitPos = hitResult.getBlockPos();
                BlockState hitState = level.getBlockState(hitPos);
                
                if (isDetectable(hitState)) {
                    Vec3 blockCenter = Vec3.atCenterOf(hitPos);
                    Vec3 toBlock = blockCenter.subtract(playerPos);
                    double distance = toBlock.length(); // Distance from player feet to block center
                    
                    // Also check distance from eye to block for sticking
                    Vec3 toBlockFromEye = blockCenter.subtract(eyePos);
                    double eyeDistance = toBlockFromEye.length();
                    
                    // If the block is within range
                    if (distance < PULL_DISTANCE && distance > 0.1) {
                        // Only pull if techno is already engaged
                        if (isCharged) {
                            Vec3 toBlockNormalized = toBlock.normalize();
                            
                            // When close enough (~2 blocks from eye), get stuck and levitate like a normal block
                            if (eyeDistance < STICK_DISTANCE) {
                                // Sticking needs the eye, not the feet, within STICK_DISTANCE. The
                                // first hold gives 20 ticks of levitation; the per-tick renewal
                                // gives 10.
                                magnetizedBlockPos = hitPos;
                                setMagnetizedBlock(player, hitPos);
                                
                                // Target height is the block center
                                double targetHeight = blockCenter.y;
                                
                                // Apply levitation effect
                                player.addEffect(new MobEffectInstance(
                                    MobEffects.LEVITATION,
                                    20, // Medium duration
                                    0, // Amplifier 0 (Levitation I)
                                    false,
                                    false,
                                    false
                                ));
                                
                                // Calculate direction to block (horizontal only, keep player's Y)
                                Vec3 currentVel = player.getDeltaMovement();
                                
                                // Calculate target Y velocity to reach the target height
                                double yDifference = targetHeight - playerPos.y;
                                double yCorrectionForce = yDifference * 0.6;
                                yCorrectionForce = Mth.clamp(yCorrectionForce, -0.4, 0.4);
                                
                                // Apply movement toward block (horizontal)
                                double alignmentMultiplier = 1.0; // No alignment needed when close
                                double dampening = 0.3; // More dampening for stability
                                double stickForce = 0.1 * alignmentMultiplier; // Even more slight movement when close
                                
                                Vec3 stickVelHorizontal = new Vec3(
                                    toBlockNormalized.x * stickForce,
                                    0.0,
                                    toBlockNormalized.z * stickForce
                                );
                                
                                // Set player velocity (horizontal: pull toward block, vertical: correct to target height)
                                player.setDeltaMovement(
                                    currentVel.x * dampening + stickVelHorizontal.x,
                                    yCorrectionForce, // Y correction to stay at exact height
                                    currentVel.z * dampening + stickVelHorizontal.z
                                );
                            } else {
                            // When far away, apply acceleration that increases with distance
                            // Remove any existing levitation when pulling
                            player.removeEffect(MobEffects.LEVITATION);
                            
                            // Calculate normalized distance (0.0 at close, 1.0 at far)
                            // Acceleration increases the further away the block is
                            double normalizedDistance = (distance - STICK_DISTANCE) / (PULL_DISTANCE - STICK_DISTANCE);
                            // Maps feet distance from STICK_DISTANCE..PULL_DISTANCE onto 0..1.
                            // Example: at 9 blocks, (9 - 2) / 14 = 0.5, giving pullForce 0.75 and
                            // dampening 0.65. Below about 4.8 blocks the force floors at 0.3. Feet
                            // closer than 2 blocks, with the eye still outside, clamp to 0.
                            normalizedDistance = Mth.clamp(normalizedDistance, 0.0, 1.0);
                            
                            // Apply acceleration that increases with distance
                            // At close range: gentle pull (0.3)
                            // At far range: strong pull (1.5)
                            double pullForce = 1.5 * normalizedDistance;
                            pullForce = Mth.clamp(pullForce, 0.3, 1.5);
                            
                            // Calculate acceleration vector (stronger toward block when further away)
                            Vec3 pullVel = toBlockNormalized.scale(pullForce);
                            
                            // Use less dampening at far range so acceleration can build up
                            double velocityDampening = 0.8 - (normalizedDistance * 0.3); // 0.8 to 0.5
                            
                            // Apply accelerating pull toward block
                            Vec3 currentPlayerVel = player.getDeltaMovement();
                                // Unlike the hold, this pull also drives vertical speed.
                                // Levitation was removed just above so it does not add to it.
                                player.setDeltaMovement(
                                    currentPlayerVel.x * velocityDampening + pullVel.x,
                                    currentPlayerVel.y * velocityDampening + pullVel.y,
                                    currentPlayerVel.z * velocityDampening + pullVel.z
                                );
                            }
                            // Set for both the hold and the pull branch so either velocity reaches
                            // the client.
                            player.hurtMarked = true;
                        }
                        
                        // Spawn technic/sci-fi particles showing connection to block when far away
                        if (eyeDistance >= STICK_DISTANCE) {
                            // eyePos and lookAngle are already calculated at the top of the method
                            Vec3 up = new Vec3(0, 1, 0);
                            // The spark line is drawn for any detectable aimed block in range
                            // beyond STICK_DISTANCE, charged or not. Looking straight up or down
                            // makes this cross product zero, which removes the sideways hand
                            // offset.
                            Vec3 right = lookAngle.cross(up).normalize();
                            
                            // Start from the item position (in hand)
                            // Move 0.5 blocks in front of the player's look direction
                            Vec3 itemPos = playerPos.add(0, player.getBbHeight() * 0.5, 0) // Chest height
                                .add(0, 0.5, 0) // Half a block higher
                                .add(lookAngle.scale(0.5)) // Move forward in look direction
                                .add(right.scale(0.2)); // Offset to the right (hand side)
                            
                                // Draw a line of sparks from item to block
                                Vec3 direction = blockCenter.subtract(itemPos);
                                double lineLength = direction.length();
                                Vec3 directionNormalized = direction.normalize();
                                
                                // Spawn particles along the line
                                int particleCount = (int) Math.ceil(lineLength * 2.0);
                                // About two sparks per block of line, held between 5 and 30.
                                // Example: a 6-block line gives 12. The minimum of 5 also keeps
                                // the t divisor below from being zero.
                                particleCount = Mth.clamp(particleCount, 5, 30); // Fixed range for consistent feeling
                                
                                // Particles - using electric sparks for a sci-fi feel
                                for (int i = 0; i < particleCount; i++) {
                                // Evenly spaced position along the line
                                double t = (double) i / (particleCount - 1);
                                
                                // t runs from 0 to 1 inclusive, so the first spark sits at the
                                // hand point and the last on the block centre.
                                Vec3 particlePos = itemPos.add(directionNormalized.scale(lineLength * t));
                                
                                // Small random offset for natural look
                                double offsetX = (serverLevel.random.nextDouble() - 0.5) * 0.1;
                                double offsetY = (serverLevel.random.nextDouble() - 0.5) * 0.1;
                                double offsetZ = (serverLevel.random.nextDouble() - 0.5) * 0.1;
                                
                                    serverLevel.sendParticles(
                                        ParticleTypes.ELECTRIC_SPARK,
                                particlePos.x + offsetX, particlePos.y + offsetY, particlePos.z + offsetZ,
                                    1, 0, 0, 0, 0.0
                                    );
                                }
                            }
                        }
                    }
            }
        }
    }
    
    /**
     * Scans a (2 * 16 + 1)^3 = 35,937-position cube every tick the magnet is held and active. It
     * keeps the positions whose centre lies within 16 blocks of the player's feet. level and
     * serverLevel are the same object at the only call site.
     */
    private void handleDetectorMode(Player player, ServerLevel level, Vec3 playerPos, Vec3 eyePos, Vec3 lookAngle, ServerLevel serverLevel) {
        // Detection particles are skipped for the block we're stuck to
        BlockPos magnetizedBlockPos = getMagnetizedBlock(player);
        
        // Find all detectable blocks within range (for proximity detection)
        List<BlockPos> nearbyOres = new ArrayList<>();
        BlockPos playerBlockPos = player.blockPosition();
        int radius = (int) Math.ceil(DETECTION_RADIUS);
        
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos checkPos = playerBlockPos.offset(x, y, z);
                    double distance = playerPos.distanceTo(Vec3.atCenterOf(checkPos));
                    
                    if (distance <= DETECTION_RADIUS) {
                        BlockState state = level.getBlockState(checkPos);
                        if (isDetectable(state)) {
                            nearbyOres.add(checkPos);
                        }
                    }
                }
            }
        }
        
        // Find the closest block - prioritize pointed-at blocks, but fall back to closest nearby block if nothing is pointed at
        BlockPos closestOrePos = null;
        Block closestOreBlock = null;
        double closestOreDistance = Double.MAX_VALUE;
        boolean closestOreIsPointedAt = false;
        
        Vec3 rayEnd = eyePos.add(lookAngle.scale(DETECTION_RADIUS));
        
        for (BlockPos orePos : nearbyOres) {
            Vec3 oreCenter = Vec3.atCenterOf(orePos);
            BlockState oreState = level.getBlockState(orePos);
            Block block = oreState.getBlock();
            
            // Only consider detectable blocks
            if (!isDetectable(oreState)) {
                continue;
            }
            
            double distance = playerPos.distanceTo(oreCenter);
            
            // Check if this ore is pointed at
            AABB oreBox = new AABB(orePos);
            // This tests one box on its own. A block hidden behind other blocks still counts as
            // pointed at, as does any box the 16-block ray passes through.
            Vec3 rayHit = oreBox.clip(eyePos, rayEnd).orElse(null);
            boolean isPointedAt = rayHit != null;
            
            // Any pointed-at block beats every block that is not, and among pointed-at blocks the
            // nearest wins. The fallback never produces hand particles, because those require
            // closestOreIsPointedAt.
            if (isPointedAt) {
                // If nothing is pointed at yet, prefer this one regardless of distance
                // Otherwise, prefer the closest pointed-at block
                if (!closestOreIsPointedAt || distance < closestOreDistance) {
                    closestOrePos = orePos;
                    closestOreBlock = block;
                    closestOreDistance = distance;
                    closestOreIsPointedAt = true;
                }
            } else if (!closestOreIsPointedAt) {
                // If nothing is pointed at yet, track the closest any block as fallback
                if (distance < closestOreDistance) {
                    closestOrePos = orePos;
                    closestOreBlock = block;
                    closestOreDistance = distance;
                    closestOreIsPointedAt = false;
                }
            }
        }
        
        // Position: In front of player at hand level (slightly lower than eye level)
        Vec3 handPos = eyePos.add(lookAngle.scale(0.3)); // 0.3 blocks in front
        // Move down slightly so it appears at hand level rather than eye level
        handPos = handPos.add(0, -0.1, 0); // 0.1 blocks lower
        
        // Hand particles only for a pointed-at block we're not stuck to
        if ((magnetizedBlockPos == null || closestOrePos == null || !closestOrePos.equals(magnetizedBlockPos))) {
            if (closestOreBlock != null && closestOrePos != null && closestOreIsPointedAt) {
                // Distance 0..16 is scaled to 0..1. Example: at 4 blocks this is 0.25, giving an
                // interval of ceil(1 + 14 * 0.0625) = 2 ticks and 1 + ceil(0.42 * 3) = 3
                // particles. Under 2.4 blocks (0.15) it fires every tick.
                double normalizedProximity = closestOreDistance / DETECTION_RADIUS;
                
                // Maximum frequency when the detected block is very close
                boolean isVeryClose = normalizedProximity < 0.15;
                
                // Quadratic interpolation for smooth acceleration
                // Max: 15 ticks (0.75 seconds), Super fast: 1 tick (20 times per second)
                double t = normalizedProximity; // 0.0 = super close (hot), 1.0 = far (cold)
                
                int tickInterval;
                if (isVeryClose) {
                    // Very close - use maximum frequency
                    tickInterval = 1;
                } else {
                    // Use a smooth quadratic curve: interval = 1 + (14 * t^2)
                    // This gives: t=0 (super close) -> 1 tick, t=1 (far) -> 15 ticks
                    tickInterval = (int) Math.ceil(1.0 + (14.0 * t * t));
                    // Clamp to ensure we stay within range
                    tickInterval = Mth.clamp(tickInterval, 1, 15);
                }
                
                // Check if it's time to spawn particles (every N ticks)
                if (player.tickCount % tickInterval == 0) {
                    // Closer = more particles, farther = fewer particles
                    double distanceFactor = 1.0 - normalizedProximity;
                    // Cubing drops fast: halfway out the factor is 0.125, which still gives 1 + 1
                    // = 2 particles.
                    distanceFactor = distanceFactor * distanceFactor * distanceFactor; // Cubic for smoother distribution
                    
                    double particleIntensity = distanceFactor;
                    int particleCount = 1 + (int) Math.ceil(particleIntensity * 3.0); // 1-4 particles
                    particleCount = Mth.clamp(particleCount, 1, 4);
                    
                    if (particleCount > 0) {
                        for (int i = 0; i < particleCount; i++) {
                            // Small random offset for natural look
                            double offsetX = (serverLevel.random.nextDouble() - 0.5) * 0.3;
                            double offsetY = (serverLevel.random.nextDouble() - 0.25) * 0.15; // Less vertical spread
                            double offsetZ = (serverLevel.random.nextDouble() - 0.5) * 0.3;
                            
                            spawnParticleForBlock(serverLevel, closestOreBlock, 
                                handPos.x + offsetX,
                                handPos.y + offsetY,
                                handPos.z + offsetZ,
                                lookAngle);
                        }
                    }
                }
            }
        }
            
            // Show particles on individual blocks being detected (around each pointed-at ore block)
            // Closer ore blocks = more frequent particles, further = fewer
            for (BlockPos orePos : nearbyOres) {
                // Skip the magnetized block
                if (magnetizedBlockPos != null && orePos.equals(magnetizedBlockPos)) {
                    // Every pointed-at block in range gets its own cloud, not just the one chosen
                    // for the hand. The magnetized block never does.
                    continue;
                }
                
                Vec3 oreCenter = Vec3.atCenterOf(orePos);
                BlockState oreState = level.getBlockState(orePos);
                Block block = oreState.getBlock();
                
                if (!isDetectable(oreState)) {
                    continue;
                }
                
                double distance = playerPos.distanceTo(oreCenter);
                double normalizedDistance = distance / DETECTION_RADIUS; // 0.0 = very close, 1.0 = far
                
                // Check if this block is pointed at by the player
                Vec3 rayEndForOres = eyePos.add(lookAngle.scale(DETECTION_RADIUS));
                AABB oreBox = new AABB(orePos);
                Vec3 rayHit = oreBox.clip(eyePos, rayEndForOres).orElse(null);
                boolean isPointedAt = rayHit != null;
                
                // Only show particles if the block is being pointed at
                if (!isPointedAt) {
                    continue;
                }
                
                double oreNormalizedProximity = normalizedDistance; // Already normalized
                
                // Interval: closer = more frequent, farther = less frequent
                int tickInterval = (int) Math.ceil(1.0 + (14.0 * oreNormalizedProximity * oreNormalizedProximity));
                // Intervals count on the player's tickCount, so blocks sharing an interval fire on
                // the same ticks.
                tickInterval = Mth.clamp(tickInterval, 1, 15);
                
                // Only spawn particles at the calculated interval
                if (player.tickCount % tickInterval == 0) {
                    double distanceFactor = 1.0 - oreNormalizedProximity;
                    distanceFactor = distanceFactor * distanceFactor; // Quadratic for smooth scaling
                    double particleIntensity = distanceFactor;
                    // (1 - p)^2 is above zero for anything nearer than 16 blocks, so this yields
                    // exactly one particle except at the very edge of the radius.
                    int particleCount = (int) Math.ceil(particleIntensity * 1.0); // 0-1 particles (sparser than hand)
                    particleCount = Mth.clamp(particleCount, 0, 1);
                    
                    if (particleCount > 0) {
                        for (int i = 0; i < particleCount; i++) {
                            // Wide spread for a cloud effect around the block
                            double offsetX = (serverLevel.random.nextDouble() - 0.5) * 1.2;
                            double offsetY = (serverLevel.random.nextDouble() - 0.5) * 1.2;
                            double offsetZ = (serverLevel.random.nextDouble() - 0.5) * 1.2;
                            
                            // Particles spread over a 1.2-block cube around the centre and are
                            // lifted 0.15. Vec3.ZERO means the block-particle fallback is not
                            // pushed.
                            spawnParticleForBlock(serverLevel, block, 
                                oreCenter.x + offsetX, 
                                oreCenter.y + offsetY + 0.15,
                                oreCenter.z + offsetZ,
                                Vec3.ZERO);
                        }
                    }
                }
            }
        }
        
    
    /**
     * Handles pulling rockets toward the player or shooting them down if they're too close
     */
    private void handleRocketPulling(Player player, ItemStack stack, ServerLevel level) {
        Vec3 playerPos = player.position();
        Vec3 lookAngle = player.getLookAngle();
        
        // Find all rockets within the detection radius
        List<RocketEntity> nearbyRockets = new ArrayList<>();
        // The inflated box is a cube; the distance test below trims it to a 12-block sphere around
        // the feet.
        for (Entity entity : level.getEntitiesOfClass(Entity.class, player.getBoundingBox().inflate(ROCKET_PULL_RADIUS))) {
            if (entity instanceof RocketEntity rocket && rocket.isAlive()) {
                Vec3 rocketPos = rocket.position();
                Vec3 toRocket = rocketPos.subtract(playerPos);
                double distance = toRocket.length();
                
                // Check if within radius
                if (distance > ROCKET_PULL_RADIUS) {
                    continue;
                }
                
                // Check if player is facing the rocket (dot product check)
                Vec3 toRocketNormalized = toRocket.normalize();
                double dotProduct = lookAngle.dot(toRocketNormalized);
                
                // Allow some tolerance - rocket should be roughly in front of player
                // dot product > -0.5 means rocket is at least somewhat in front
                if (dotProduct > -0.5) {
                    // A dot product above -0.5 admits anything within 120 degrees of the look
                    // direction, which includes the sides and part of what is behind.
                    nearbyRockets.add(rocket);
                }
            }
        }
        
        // Process each rocket
        for (RocketEntity rocket : nearbyRockets) {
            Vec3 rocketPos = rocket.position();
            Vec3 toPlayer = playerPos.subtract(rocketPos);
            // Distance is measured from the player's feet. Under 1.5 blocks the rocket is
            // discarded, the deflection is reported once for that rocket, and sparks mark where it
            // was. rocketPos was read before the discard.
            double distance = toPlayer.length();
            
            // If rocket is too close (within 1.5 blocks), shoot it down
            if (distance < 1.5) {
                // Destroy the rocket
                rocket.discard();
                
                // Report the deflection for mission progress
                if (player instanceof ServerPlayer serverPlayer) {
                    MissionManager.onRocketDeflected(serverPlayer);
                }
                
                // Spawn particle effect for feedback (using electric spark)
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    rocketPos.x, rocketPos.y, rocketPos.z, 5, 0.2, 0.2, 0.2, 0.0);
                
                continue;
            }
            
            // Pull the rocket towards the player
            if (distance > 0.1) { // Only pull if not too close
                Vec3 toPlayerNormalized = toPlayer.normalize();
                
                // Store pull direction in rocket's persistent data for continuous application
                CompoundTag rocketData = rocket.getPersistentData();
                // Only a unit direction toward the player and a force of 0.8 are written here.
                // They are rewritten with a fresh direction each charged tick. This class never
                // removes them, so a rocket that leaves the range keeps the last values.
                rocketData.putDouble("MagnetPullX", toPlayerNormalized.x);
                rocketData.putDouble("MagnetPullY", toPlayerNormalized.y);
                rocketData.putDouble("MagnetPullZ", toPlayerNormalized.z);
                rocketData.putDouble("MagnetPullForce", 0.8);
                rocketData.putInt("MagnetPullTicks", 1); // Pull every tick while active
                
                // Spawn particle effect for feedback (using electric spark)
                spawnPullParticles(level, rocketPos, playerPos, ParticleTypes.ELECTRIC_SPARK);
            }
        }
    }
    
    /**
     * Handles pulling items (guns) from a non-player entity when looking at it
     */
    private void handleEntityItemPulling(Player player, ItemStack stack, ServerLevel level) {
        Vec3 eyePos = player.getEyePosition();
        Vec3 lookAngle = player.getLookAngle();
        
        // Find all living entities within the detection range
        AABB searchBox = player.getBoundingBox().inflate(ENTITY_PULL_RANGE);
        // Players are never targets, only other living entities within 16 blocks of the eye.
        LivingEntity bestTarget = null;
        double bestScore = 0.0;
        
        // Find the entity the player is looking at
        for (LivingEntity entity : level.getEntitiesOfClass(
                LivingEntity.class, 
                searchBox, 
                e -> !e.equals(player) && !(e instanceof Player) && e.isAlive()
        )) {
            Vec3 entityPos = entity.position();
            Vec3 entityCenter = entityPos.add(0, entity.getBbHeight() * 0.5, 0);
            Vec3 toEntity = entityCenter.subtract(eyePos);
            double distance = toEntity.length();
            
            if (distance > ENTITY_PULL_RANGE || distance < 0.1) {
                continue;
            }
            
            // Check if player is facing the entity (look at the entity's position)
            Vec3 toEntityNormalized = toEntity.normalize();
            double dotProduct = toEntityNormalized.dot(lookAngle);
            
            // Require the player to be looking at the entity
            // Use a tolerance based on distance - closer entities need more precise aiming
            double minDot = Math.max(0.7, 0.95 - (distance / ENTITY_PULL_RANGE) * 0.2);
            // The cone narrows as the target gets nearer. At 16 blocks minDot is 0.75 (about 41
            // degrees), at 8 blocks it is 0.85, and near zero it is about 0.95 (about 18 degrees).
            if (dotProduct < minDot) {
                continue;
            }
            
            // Score based on alignment and distance (prefer entities we're looking directly at)
            double alignmentScore = dotProduct * dotProduct * dotProduct;
            double distanceScore = ENTITY_PULL_RANGE / distance;
            double totalScore = alignmentScore * distanceScore;
            
            if (totalScore > bestScore) {
                bestScore = totalScore;
                bestTarget = entity;
            }
        }
        
        if (bestTarget == null) {
            return;
        }
        
        // This runs every charged tick, so a target is stripped as soon as it is looked at. After
        // that its slots are empty and nothing more happens.
        LivingEntity target = bestTarget;
        // Check if target has any items to pull
        boolean hasItems = false;
        List<EquipmentSlot> slotsToPull = new ArrayList<>();
        
        // Check main hand and offhand
        if (!target.getMainHandItem().isEmpty()) {
            slotsToPull.add(EquipmentSlot.MAINHAND);
            hasItems = true;
        }
        if (!target.getOffhandItem().isEmpty()) {
            slotsToPull.add(EquipmentSlot.OFFHAND);
            hasItems = true;
        }
        
        // Check armor slots
        EquipmentSlot[] armorSlots = {
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET
        };
        
        for (EquipmentSlot slot : armorSlots) {
            if (!target.getItemBySlot(slot).isEmpty()) {
                slotsToPull.add(slot);
                hasItems = true;
            }
        }
        
        if (!hasItems) {
            return; // No items to pull
        }
        
        // Strip all items from the best target, with particles running to the player
        Vec3 targetPos = target.position().add(0, target.getBbHeight() * 0.5, 0);
        // Particles end at the player's mid-height, not at the actual hand.
        Vec3 playerHandPos = player.position().add(0, player.getBbHeight() * 0.5, 0);
        
        boolean disarmedBlackMonkey = false;
        
        // Pull all items from all slots immediately
        for (EquipmentSlot slot : slotsToPull) {
            ItemStack itemStack = target.getItemBySlot(slot);
            if (itemStack.isEmpty()) {
                continue;
            }
            
            // Calculate slot-specific position offset for particle effects
            Vec3 slotTargetPos = targetPos;
            // Offsets are measured from the body centre: the head sits at the top of the bounding
            // box, and the feet 0.2 of its height above the bottom.
            switch (slot) {
                case MAINHAND:
                case OFFHAND:
                    // Hands - body center
                    slotTargetPos = targetPos;
                    break;
                case HEAD:
                    // Head - higher up
                    slotTargetPos = targetPos.add(0, target.getBbHeight() * 0.5, 0);
                    break;
                case CHEST:
                    // Chest - standard position
                    slotTargetPos = targetPos.add(0, target.getBbHeight() * 0.3, 0);
                    break;
                case LEGS:
                    // Legs - lower down
                    slotTargetPos = targetPos.add(0, target.getBbHeight() * 0.1, 0);
                    break;
                case FEET:
                    // Feet - lowest
                    slotTargetPos = targetPos.add(0, -target.getBbHeight() * 0.3, 0);
                    break;
                default:
                    slotTargetPos = targetPos;
                    break;
            }
            
            // Spawn particles from each item slot
            spawnPullParticles(level, slotTargetPos, playerHandPos, 
                ParticleTypes.ELECTRIC_SPARK);
            
            // Remove the item immediately from the target and hand it to the player
            ItemStack pulledStack = itemStack.copy();
            target.setItemSlot(slot, ItemStack.EMPTY);
            // Black Monkeys never hand over their guns
            boolean blackMonkeyGun = target instanceof BlackMonkeyEntity && pulledStack.is(ModItems.GUN.get());
            // The slot was already emptied above, so a gun taken from a Black Monkey is neither
            // added nor dropped and leaves the world. Anything else goes to the inventory, and
            // what the inventory cannot take is dropped at the player.
            if (!blackMonkeyGun && !player.getInventory().add(pulledStack)) {
                player.drop(pulledStack, false);
            }
            
            // Track if we pulled a gun from a Black Monkey
            if (slot == EquipmentSlot.MAINHAND && target instanceof BlackMonkeyEntity) {
                // Any item from main hand counts as disarming (including guns)
                disarmedBlackMonkey = true;
            }
        }
        
        // Get mission reward for disarming Black Monkey
        if (disarmedBlackMonkey && player instanceof ServerPlayer serverPlayer) {
            // Any main-hand item from a Black Monkey counts, not only a gun. The mission is told
            // once per stripping, however many slots were emptied.
            MissionManager.onGunPulledFromBlackMonkey(serverPlayer);
        }
    }
    
    /**
     * Spawns particle effects along a line from start to end position
     */
    private void spawnPullParticles(ServerLevel level, Vec3 startPos, Vec3 endPos, 
                                    ParticleOptions particleType) {
        Vec3 direction = endPos.subtract(startPos);
        double distance = direction.length();
        
        if (distance < 0.1) {
            return;
        }
        
        Vec3 directionNormalized = direction.normalize();
        // Three particles per block, held between 5 and 30. Example: 4 blocks gives 12, and
        // anything over 10 blocks hits the 30 cap. The 0.1 guard above avoids normalizing a zero
        // vector, and the minimum of 5 keeps the t divisor non-zero.
        int particleCount = (int) Math.ceil(distance * 3.0);
        particleCount = Mth.clamp(particleCount, 5, 30);
        
        for (int i = 0; i < particleCount; i++) {
            double t = (double) i / (particleCount - 1);
            Vec3 particlePos = startPos.add(directionNormalized.scale(distance * t));
            
            // Small random offset
            double offsetX = (level.random.nextDouble() - 0.5) * 0.15;
            double offsetY = (level.random.nextDouble() - 0.5) * 0.15;
            double offsetZ = (level.random.nextDouble() - 0.5) * 0.15;
            
            level.sendParticles(particleType,
                particlePos.x + offsetX, particlePos.y + offsetY, particlePos.z + offsetZ,
                1, 0, 0, 0, 0.0);
        }
    }
    
    /**
     * Gets the distance to the closest ore in detection range (for overlay display)
     */
    public static double getClosestOreDistance(Level level, Vec3 pos) {
        // Returns -1 for a null level or when nothing detectable lies within 16 blocks, so callers
        // must treat any negative value as none. This is the same sphere scan as the detector,
        // about 36,000 block lookups per call.
        if (level == null) return -1.0;
        
        int radius = (int) Math.ceil(DETECTION_RADIUS);
        BlockPos center = BlockPos.containing(pos);
        double closest = -1.0;
        
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos checkPos = center.offset(x, y, z);
                    double distance = pos.distanceTo(Vec3.atCenterOf(checkPos));
                    
                    if (distance <= DETECTION_RADIUS) {
                        BlockState state = level.getBlockState(checkPos);
                        if (isDetectable(state) && (closest < 0 || distance < closest)) {
                            closest = distance;
                        }
                    }
                }
            }
        }
        
        return closest;
    }
    
    /**
     * Gets the distance to the ore the player is pointing at (for overlay display)
     */
    public static double getPointedOreDistance(Level level, Vec3 eyePos, Vec3 lookAngle) {
        if (level == null) return -1.0;
        
        int radius = (int) Math.ceil(DETECTION_RADIUS);
        // Scans a full cube around the eye, not a sphere. It measures to where the ray enters the
        // block, not to the block's centre. Blocks behind other blocks still count.
        BlockPos center = BlockPos.containing(eyePos);
        Vec3 rayEnd = eyePos.add(lookAngle.scale(DETECTION_RADIUS));
        double closest = -1.0;
        
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos checkPos = center.offset(x, y, z);
                    BlockState state = level.getBlockState(checkPos);
                    
                    if (isDetectable(state)) {
                        AABB oreBox = new AABB(checkPos);
                        Vec3 rayHit = oreBox.clip(eyePos, rayEnd).orElse(null);
                        
                        if (rayHit != null) {
                            double distance = eyePos.distanceTo(rayHit);
                            if (closest < 0 || distance < closest) {
                                closest = distance;
                            }
                        }
                    }
                }
            }
        }
        
        return closest;
    }
    
    /**
     * Spawns a particle effect appropriate for the given block type.
     * Uses colored DustParticleOptions for known ores, or BlockParticleOption
     * for other blocks, pushed along the given direction.
     */
    private void spawnParticleForBlock(ServerLevel level, Block block, double x, double y, double z, Vec3 pushAwayDir) {
        // Only blocks in ORE_COLORS get tinted dust. Blocks matched by tag alone fall back to
        // their own block particle.
        Integer color = ORE_COLORS.get(block);
        if (color != null) {
            // Ores: spawn colored dust particle
            DustParticleOptions particleOptions = new DustParticleOptions(color, 1.0f);
            level.sendParticles(particleOptions, x, y, z, 1, 0, 0, 0, 0.0);
        } else {
            // Other blocks: spawn block particle pushed along the direction
            final double PUSH_DISTANCE = 0.35;
            // For hand particles pushAwayDir is the unit look vector, so the fallback particle
            // sits 0.35 blocks further forward.
            double px = x + pushAwayDir.x * PUSH_DISTANCE;
            double py = y + pushAwayDir.y * PUSH_DISTANCE;
            double pz = z + pushAwayDir.z * PUSH_DISTANCE;
            BlockParticleOption particleOptions = new BlockParticleOption(ParticleTypes.BLOCK, block.defaultBlockState());
            level.sendParticles(particleOptions, px, py, pz, 1, 0, 0, 0, 0.0);
        }
    }
}
