/*
 * A hold-to-fire water gun. While use is held, each server tick fires one WaterProjectile from
 * beside the eye and spends 2 energy, and firing pauses when less than that is left. Energy lives
 * in the stack's custom data and starts at 200 the first time it is read. inventoryTick refills it
 * whenever the stack is not being fired, faster in water. Releasing adds a short cooldown that
 * makes use() fail, and the item bar shows energy only when it is below full.
 */
package com.callevan.apeescape.item;

import com.callevan.apeescape.entity.WaterProjectile;
import com.callevan.apeescape.registry.ModEntities;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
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

public class WaterCannonItem extends Item {
    /**
     * At this length the hold never ends on its own; firing stops only on release or when energy
     * runs out.
     */
    private static final int USE_DURATION = 72000;
    private static final int COOLDOWN_TICKS = 5;
    private static final String NBT_ENERGY = "WaterCannonEnergy";
    private static final int MAX_ENERGY = 200;
    /**
     * At one shot per tick, a full 200 gives 100 shots, which is 5 seconds of continuous fire.
     */
    private static final int ENERGY_COST_PER_SHOT = 2;
    /**
     * Recharge happens on every second player tick: empty to full takes 400 ticks on land, or
     * about 134 ticks in water at 3 per step.
     */
    private static final int RECHARGE_INTERVAL = 2;
    private static final int RECHARGE_AMOUNT = 1;

    public WaterCannonItem(Properties properties) {
        super(properties.stacksTo(1).rarity(Rarity.UNCOMMON));
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return USE_DURATION;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.FAIL;
        }
        player.startUsingItem(hand);
        // CONSUME lets the hold continue so onUseTick keeps firing.
        return InteractionResult.CONSUME;
    }

    /**
     * Fires only on the server; with energy below the cost the cannon stays in use but shoots
     * nothing.
     */
    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingTicks) {
        if (entity instanceof Player player) {
            if (!level.isClientSide()) {
                int energy = getEnergy(stack);
                if (energy >= ENERGY_COST_PER_SHOT) {
                    // Safe to cast here because this branch only runs when the level is not
                    // client-side.
                    ServerLevel serverLevel = (ServerLevel) level;
                    shootWaterProjectile(serverLevel, player);
                    setEnergy(stack, energy - ENERGY_COST_PER_SHOT);
                }
            }
        }
    }

    private void shootWaterProjectile(ServerLevel level, Player player) {
        Vec3 lookAngle = player.getLookAngle();
        Vec3 eyePos = player.getEyePosition();
        // (−z, 0, x) rotates the look direction 90° in the horizontal plane toward the player's
        // right, with vertical tilt dropped before normalizing.
        Vec3 right = new Vec3(-lookAngle.z, 0.0D, lookAngle.x).normalize();
        double rightOffset = 0.3D;
        Vec3 spoutOffset = right.scale(rightOffset);
        // The spawn point is 0.3 blocks to the right of the eye, so the stream leaves from beside
        // the view rather than its centre.
        Vec3 spawnPos = eyePos.add(spoutOffset);
        WaterProjectile projectile = new WaterProjectile(ModEntities.WATER_PROJECTILE.get(), level, player);
        projectile.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
        float speed = 1.2F;
        float inaccuracy = 0.05F;
        // Velocity comes from the player's pitch and yaw at speed 1.2 with slight spread, while
        // the start point stays at the offset set above.
        projectile.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, speed, inaccuracy);
        level.addFreshEntity(projectile);
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (entity instanceof Player player) {
            // Each release blocks use() for 5 ticks, whatever energy is left.
            player.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);
        }
        return true;
    }

    /**
     * Fills to MAX_ENERGY only when the key is missing. It edits a copy and writes it back with
     * set, so other keys in the tag are kept.
     */
    private void ensureEnergyInitialized(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = data.copyTag();
        if (!tag.contains(NBT_ENERGY)) {
            tag.putInt(NBT_ENERGY, MAX_ENERGY);
            CustomData.set(DataComponents.CUSTOM_DATA, stack, tag);
        }
    }

    private int getEnergy(ItemStack stack) {
        ensureEnergyInitialized(stack);
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = data.copyTag();
        // The fallback matches the initial value written above.
        return tag.getIntOr(NBT_ENERGY, MAX_ENERGY);
    }

    private void setEnergy(ItemStack stack, int energy) {
        // Clamps into 0..200, so a 3-point water recharge at 199 stores 200.
        int clampedEnergy = Math.max(0, Math.min(energy, MAX_ENERGY));
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = data.copyTag();
        tag.putInt(NBT_ENERGY, clampedEnergy);
        CustomData.set(DataComponents.CUSTOM_DATA, stack, tag);
    }

    /**
     * Called with a ServerLevel, so energy changes made here happen on the server; only players
     * recharge.
     */
    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {
        if (entity instanceof Player player) {
            ensureEnergyInitialized(stack);
            // Recharge is paused only while this same stack is the item being fired.
            boolean using = player.isUsingItem() && ItemStack.isSameItemSameComponents(player.getUseItem(), stack);
            // Recharges three times faster while the player is in water.
            int chargeMultiplier = player.isInWater() ? 3 : 1;
            if (!using) {
                int energy = getEnergy(stack);
                // Gated on player.tickCount, so recharge happens on the player's even ticks only.
                if (energy < MAX_ENERGY && player.tickCount % RECHARGE_INTERVAL == 0) {
                    setEnergy(stack, energy + RECHARGE_AMOUNT * chargeMultiplier);
                }
            }
        }
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        int energy = getEnergy(stack);
        // The bar is hidden only at exactly full energy.
        return energy != MAX_ENERGY;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        int energy = getEnergy(stack);
        // For example, 100 of 200 gives 0.5 × 13 = 6.5, which rounds to 7 pixels.
        float pct = (float) energy / (float) MAX_ENERGY;
        return Mth.clamp(Math.round(pct * 13f), 0, 13);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        int energy = getEnergy(stack);
        float pct = (float) energy / (float) MAX_ENERGY;
        if (pct >= 0.75F) return Mth.hsvToRgb(0.6F, 1.0F, 0.7F); // Deep blue
        if (pct >= 0.5F) return Mth.hsvToRgb(0.58F, 1.0F, 1.0F); // Blue
        if (pct >= 0.25F) return Mth.hsvToRgb(0.55F, 0.9F, 1.0F); // Cyan-blue
        return Mth.hsvToRgb(0.5F, 1.0F, 1.0F); // Cyan
    }
}
