package com.callevan.apeescape.item;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Item whose energy, cooldown end, charge and started-in-air flag all live in the stack's custom
 * data. A grounded use charges for MAX_CHARGE_TICKS ticks before lifting off, and each flight tick
 * spends energy that refills on the ground.
 */
public class SkyFlyerItem extends Item {
    private static final String NBT_ENERGY = "Energy";
    private static final String NBT_COOLDOWN_END = "CooldownEnd";
    private static final String NBT_CHARGE = "SkyFlyerCharge";
    private static final String NBT_STARTED_IN_AIR = "SkyFlyerStartedInAir";

    private static final int MAX_ENERGY = 50;
    private static final int IN_AIR_START_ENERGY = 37; // Energy cap applied when flight starts in the air

    // Energy consumed per tick of flight
    private static final int ENERGY_PER_TICK = 1;

    private static final int COOLDOWN_TICKS = 0; // No cooldown after use
    private static final int MAX_CHARGE_TICKS = 20;
    private static final int RECHARGE_INTERVAL = 5;

    public SkyFlyerItem(Properties properties) {
        super(properties
            .stacksTo(1) // Does not stack
            .rarity(Rarity.UNCOMMON));
    }

    // Helper methods for energy and cooldown
    private void ensureEnergyInitialized(ItemStack stack) {
        // copyTag hands back a copy, so every change below must be written back with
        // CustomData.set.
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag nbt = customData.copyTag();
        if (!nbt.contains(NBT_ENERGY)) {
            nbt.putInt(NBT_ENERGY, MAX_ENERGY);
            CustomData.set(DataComponents.CUSTOM_DATA, stack, nbt);
        }
    }

    private int getEnergy(ItemStack stack) {
        ensureEnergyInitialized(stack);
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag nbt = customData.copyTag();
        return nbt.getIntOr(NBT_ENERGY, MAX_ENERGY);
    }

    private void setEnergy(ItemStack stack, int amount) {
        // Energy is kept in 0..MAX_ENERGY, so a -1 after the last tick stores 0.
        int clamped = Math.max(0, Math.min(amount, MAX_ENERGY));
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag nbt = customData.copyTag();
        nbt.putInt(NBT_ENERGY, clamped);
        CustomData.set(DataComponents.CUSTOM_DATA, stack, nbt);
    }

    private boolean isOnCustomCooldown(ItemStack stack, Level level) {
        if (level == null || level.isClientSide()) return false;

        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag nbt = customData.copyTag();
        if (!nbt.contains(NBT_COOLDOWN_END)) return false;

        long cooldownEnd = nbt.getLongOr(NBT_COOLDOWN_END, 0L);
        return level.getGameTime() < cooldownEnd;
    }

    private void setCustomCooldown(ItemStack stack, Level level) {
        if (level == null || level.isClientSide()) return;

        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag nbt = customData.copyTag();
        // With COOLDOWN_TICKS at 0 the stored end equals the current game time. The strict
        // comparison in isOnCustomCooldown is then already false, so nothing is blocked. A
        // positive value would block energy use and ground recharge for that many ticks.
        nbt.putLong(NBT_COOLDOWN_END, level.getGameTime() + COOLDOWN_TICKS);
        CustomData.set(DataComponents.CUSTOM_DATA, stack, nbt);
    }

    // Helper methods for charge-up
    private void ensureChargeInitialized(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag nbt = customData.copyTag();
        if (!nbt.contains(NBT_CHARGE)) {
            nbt.putInt(NBT_CHARGE, 0);
            CustomData.set(DataComponents.CUSTOM_DATA, stack, nbt);
        }
    }

    private int getCharge(ItemStack stack) {
        ensureChargeInitialized(stack);
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag nbt = customData.copyTag();
        return nbt.getIntOr(NBT_CHARGE, 0);
    }

    private void setCharge(ItemStack stack, int amount) {
        ensureChargeInitialized(stack); // Ensure NBT is initialized
        int clamped = Math.max(0, Math.min(amount, MAX_CHARGE_TICKS));
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag nbt = customData.copyTag();
        nbt.putInt(NBT_CHARGE, clamped);
        CustomData.set(DataComponents.CUSTOM_DATA, stack, nbt);
    }

    private void resetCharge(ItemStack stack) {
        // setCharge already calls ensureChargeInitialized
        setCharge(stack, 0);
    }

    // Helper methods for tracking if flight started while in air
    private boolean getStartedInAir(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag nbt = customData.copyTag();
        return nbt.getBoolean(NBT_STARTED_IN_AIR).orElse(false);
    }

    private void setStartedInAir(ItemStack stack, boolean value) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag nbt = customData.copyTag();
        nbt.putBoolean(NBT_STARTED_IN_AIR, value);
        CustomData.set(DataComponents.CUSTOM_DATA, stack, nbt);
    }

    // Durability bar (show when charging up OR when energy is not full)
    @Override
    public boolean isBarVisible(ItemStack stack) {
        int charge = getCharge(stack);
        int energy = getEnergy(stack);
        // Show bar if charging up (charge > 0) OR if energy is not full
        return charge > 0 || energy != MAX_ENERGY;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        int charge = getCharge(stack);
        int energy = getEnergy(stack);

        // When charging up, show charge progress
        if (charge > 0 && charge < MAX_CHARGE_TICKS) {
            float progress = (float) charge / MAX_CHARGE_TICKS;
            // The bar has 13 pixels. For example, charge 10 of 20 gives 6.5, which rounds to 7,
            // and energy 37 of 50 gives 9.62, which rounds to 10.
            return net.minecraft.util.Mth.clamp(java.lang.Math.round(progress * 13.0F), 0, 13);
        } else {
            // When not charging, show energy progress
            float progress = (float) energy / MAX_ENERGY;
            return net.minecraft.util.Mth.clamp(java.lang.Math.round(progress * 13.0F), 0, 13);
        }
    }

    @Override
    public int getBarColor(ItemStack stack) {
        int charge = getCharge(stack);
        int energy = getEnergy(stack);

        // When charging up, show blue/cyan color
        if (charge > 0 && charge < MAX_CHARGE_TICKS) {
            float progress = (float) charge / MAX_CHARGE_TICKS;
            // Gradient from blue to cyan to green as charging
            if (progress >= 0.75f) {
                return net.minecraft.util.Mth.hsvToRgb(0.33f, 1.0f, 1.0f); // Green (fully charged)
            } else if (progress >= 0.5f) {
                return net.minecraft.util.Mth.hsvToRgb(0.48f, 0.9f, 1.0f); // Cyan
            } else {
                return net.minecraft.util.Mth.hsvToRgb(0.58f, 1.0f, 1.0f); // Blue
            }
        } else {
            // When not charging, show energy remaining color
            float progress = (float) energy / MAX_ENERGY;
            // Gradient from red to yellow to green
            if (progress >= 0.75f) {
                return net.minecraft.util.Mth.hsvToRgb(0.33f, 1.0f, 1.0f); // Green
            } else if (progress >= 0.5f) {
                return net.minecraft.util.Mth.hsvToRgb(0.17f, 1.0f, 1.0f); // Yellow
            } else if (progress >= 0.25f) {
                return net.minecraft.util.Mth.hsvToRgb(0.08f, 1.0f, 1.0f); // Orange
            } else {
                return net.minecraft.util.Mth.hsvToRgb(0.0f, 1.0f, 1.0f); // Red
            }
        }
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW; // Show bow-draw animation for charge-up
    }

    @Override
    public int getUseDuration(ItemStack stack, net.minecraft.world.entity.LivingEntity entity) {
        // 72000 ticks is one hour at 20 ticks per second, so use only ends on release or
        // stopUsing.
        return 72000; // Very long duration (1 hour) so it doesn't stop
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // Ensure energy is initialized when item is first used
        ensureEnergyInitialized(stack);
        ensureChargeInitialized(stack); // Ensure charge is initialized

        // Always reset charge to 0 when starting to use
        resetCharge(stack);

        // Track if player started using the item in the air
        if (!level.isClientSide()) {
            // The active flag and the air-start flag are set only on the server. Charge is reset
            // on both sides so the client bar starts empty.
            setActive(player, true);
            // Set the flag: true if player is NOT on ground (in air), false if on ground
            setStartedInAir(stack, !player.onGround());
        }

        // Start using the item (this begins charging)
        player.startUsingItem(hand);

        return InteractionResult.CONSUME;
    }

    @Override
    public void onUseTick(Level level, net.minecraft.world.entity.LivingEntity livingEntity, ItemStack stack, int remainingUseDuration) {
        if (!(livingEntity instanceof Player player)) return;

        // This is read before the server block. On the client it is always false, because
        // isOnCustomCooldown skips client levels.
        boolean onCooldown = isOnCustomCooldown(stack, level);

        // Server-side: handle charge-up and energy
        if (!level.isClientSide()) {
            // Ensure we're still using the item
            ItemStack useItem = player.getUseItem();
            // Use ends if the held stack is gone or differs from this one in item or component
            // data.
            if (useItem.isEmpty() || !ItemStack.isSameItemSameComponents(useItem, stack)) {
                // Item changed or stopped, clean up
                stopUsing(player, stack);
                return;
            }
            
            int charge = getCharge(stack);

            // If grounded, charge up one tick at a time
            if (player.onGround()) {
                // Charge rises by one per grounded tick and stops at MAX_CHARGE_TICKS, so takeoff
                // from the ground waits 20 ticks.
                if (charge < MAX_CHARGE_TICKS) {
                    charge++;
                    setCharge(stack, charge);
                }
            } else {
                // In air - instantly fill to max
                setCharge(stack, MAX_CHARGE_TICKS);
                charge = MAX_CHARGE_TICKS;
            }

            // Fully charged, or airborne
            boolean isFullyCharged = charge >= MAX_CHARGE_TICKS || !player.onGround();
            
            // Only consume energy if fully charged and not on cooldown
            if (isFullyCharged && !onCooldown) {
                int energy = getEnergy(stack);
                // Stop consuming energy if fully depleted
                if (energy <= 0) {
                    applyFlight(player, stack, level);
                    return;
                }

                // If flight started in the air, cap energy at IN_AIR_START_ENERGY once
                boolean startedInAir = getStartedInAir(stack);
                
                // The cap applies only on the first energy tick of an air start. From 50 energy
                // the stack drops to 37 and this tick spends one, leaving 36. A ground start keeps
                // all 50 ticks of flight after its 20-tick charge.
                if (startedInAir) {
                    setStartedInAir(stack, false); // Reset flag so we don't do this again
                    if (energy > IN_AIR_START_ENERGY) {
                        setEnergy(stack, IN_AIR_START_ENERGY);
                        energy = IN_AIR_START_ENERGY; // Update local variable for consumption
                    }
                }

                // Consume energy for this tick
                setEnergy(stack, energy - ENERGY_PER_TICK);
                
                // Don't set cooldown yet - only set it when manually stopping
            }
        }

        // Apply flight once fully charged or in air
        int charge = getCharge(stack);
        // This is recomputed from the stored charge so that client and server each decide flight
        // from their own copy of the stack.
        boolean isFullyCharged = charge >= MAX_CHARGE_TICKS || !player.onGround();

        if (isFullyCharged) {
            applyFlight(player, stack, level);
        } else if (!player.onGround() && player.getDeltaMovement().y < 0 && !level.isClientSide()) {
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 100, 0, false, false, false));
            player.fallDistance = 0.0;
        }
    }


    public void applyFlight(Player player, ItemStack stack, Level level) {
        int energy = getEnergy(stack);
        boolean hasEnergy = energy > 0;

        // Out of energy: glide down slowly with a small forward push
        if (!hasEnergy) {
            if (!player.level().isClientSide()) {
                player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 100, 0, false, false, false));
                Vec3 velocity = player.getDeltaMovement();
                // Minecraft's yaw maps to the facing vector (-sin, cos), so the push goes where
                // the player looks.
                float yaw = (float) Math.toRadians(player.getYRot());
                double horizontalSpeed = 0.075;
                double forwardX = -Math.sin(yaw) * horizontalSpeed;
                double forwardZ = Math.cos(yaw) * horizontalSpeed;
                // Vertical speed is held at -0.1 or lower, so a depleted glide never climbs.
                player.setDeltaMovement(velocity.x + forwardX, Math.min(velocity.y, -0.1), velocity.z + forwardZ);
            }
            player.fallDistance = 0.0;
            return;
        }

        // Inside water or lava no thrust is added, and fall distance is left as it is.
        if (player.isInWater() || player.isInLava()) {
            return;
        }

        if (player.onGround()) {
            // The onGround flag is cleared so that the 0.6 upward launch is not cancelled as
            // grounded movement.
            player.setOnGround(false);
            Vec3 velocity = player.getDeltaMovement();
            player.setDeltaMovement(velocity.x, 0.6, velocity.z);
        } else {
            Vec3 velocity = player.getDeltaMovement();
            double targetVerticalSpeed = 0.25;
            // Upward speed never drops below 0.25 per tick, and a faster rise such as the 0.6
            // launch is kept.
            double newYVelocity = Math.max(velocity.y, targetVerticalSpeed);
            
            double horizontalSpeed = 0.025;
            
            float yaw = (float) Math.toRadians(player.getYRot());
            double forwardX = -Math.sin(yaw) * horizontalSpeed;
            double forwardZ = Math.cos(yaw) * horizontalSpeed;
            
            // Each tick adds 0.025 along the facing on top of the existing horizontal speed.
            player.setDeltaMovement(velocity.x + forwardX, newYVelocity, velocity.z + forwardZ);
        }

        player.fallDistance = 0.0;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, net.minecraft.world.entity.LivingEntity livingEntity, int timeLeft) {
        if (livingEntity instanceof Player player) {
            // Only server-side cleanup
            if (!level.isClientSide()) {
                // Stop flight and reset charge when stopping
                stopUsing(player, stack);
                // Set cooldown when manually stopping
                setCustomCooldown(stack, level);
            }
        }
        // Always reset charge on any client/server when stopping
        resetCharge(stack);
        return true;
    }
    private void stopUsing(Player player, ItemStack stack) {
        // Always reset charge when stopping (on any client/server)
        resetCharge(stack);
        // Reset the started-in-air flag
        setStartedInAir(stack, false);
        // Only remove server-side effects
        if (!player.level().isClientSide()) {
            // This removes every Slow Falling effect on the player, including ones not given by
            // this item.
            player.removeEffect(MobEffects.SLOW_FALLING);
        }
        // Stop using the item so flight also stops
        player.stopUsingItem();
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {
        if (!(entity instanceof Player player)) {
            return;
        }

        // Ensure energy is always initialized (for items that exist in inventory but weren't just used)
        ensureEnergyInitialized(stack);

        // Check if player is using this item (to avoid overriding energy consumption)
        boolean isUsing = player.isUsingItem() && ItemStack.isSameItemSameComponents(player.getUseItem(), stack);

        // Only handle recharge when on ground and not using the item
        // Energy consumption happens in onUseTick when using the item
        if (!isUsing) {
            // The active flag turns off as soon as this stack is no longer in use.
            setActive(player, false);

            if (player.onGround() && !isOnCustomCooldown(stack, level)) {
                int energy = getEnergy(stack);
                if (energy < MAX_ENERGY) {
                    // Recharge when on ground
                    if (player.tickCount % RECHARGE_INTERVAL == 0) {
                        setEnergy(stack, energy + 10);
                    }
                }
            }
        }
    }

    private void setActive(Player player, boolean active) {
        // The flag lives on the player's persistent data rather than the stack, so isActive can be
        // read without the item in hand.
        player.getPersistentData().putBoolean(SKY_FLYER_ACTIVE, active);
    }

    private static final String SKY_FLYER_ACTIVE = "SkyFlyerActive";

    public static boolean isActive(Player player) {
        return player.getPersistentData().getBoolean(SKY_FLYER_ACTIVE).orElse(false);
    }
}
