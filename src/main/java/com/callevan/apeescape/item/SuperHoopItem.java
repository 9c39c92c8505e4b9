/*
 * Turns a held use into a dash: while the use button is held, a charge stored on the stack rises
 * by one each server tick. The charge stops at an effective maximum that Quick Charge shortens. On
 * release with at least MIN_CHARGE_FOR_DASH charge, the player is launched along their horizontal
 * look direction for a number of ticks that scales with that charge. Charge, dash duration and
 * dash remaining live in the stack's custom data and drive the item bar, while the player's own
 * dash counter lives in persistent data under PDC_HOOP_TICKS. The public static members let other
 * code read and extend that counter and add or remove the step-height modifier.
 */
package com.callevan.apeescape.item;

import com.callevan.apeescape.mission.MissionManager;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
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

public class SuperHoopItem extends Item {
    /**
     * Keys inside the stack's custom data tag. Charge is written as soon as any accessor runs, the
     * effective max is absent until the first use(), and the dash duration key is removed again
     * when remaining reaches zero.
     */
    private static final String NBT_CHARGE = "HoopCharge";
    private static final String NBT_DASH_DURATION = "DashDuration";
    private static final String NBT_DASH_REMAINING = "DashRemaining";
    private static final String NBT_EFFECTIVE_MAX = "HoopEffectiveMax";

    private static final int MAX_CHARGE_TICKS = 30; // 1.5 seconds at 20 ticks per second
    private static final int MIN_CHARGE_FOR_DASH = 3; // Minimum charge to allow a dash

    // Base dash speed in blocks/tick.
    private static final double BASE_DASH_SPEED = 0.60D;

    /**
     * Dash length is interpolated linearly between these two by charge ratio, and MAX_HOOP_TICKS
     * also caps the extensions made by addDashBonus.
     */
    private static final int MIN_HOOP_TICKS = 5;   // 0.25s at minimum charge
    public static final int MAX_HOOP_TICKS = 80;   // 4 seconds at full charge
    public static final int STUN_TICK_BONUS = 20;  // 1 second bonus

    /**
     * A fixed ID lets applyStepBonus detect a modifier it already added and lets clearStepBonus
     * remove exactly that one.
     */
    public static final Identifier HOOP_STEP_MODIFIER_ID = Identifier.fromNamespaceAndPath("apeescape", "super_hoop_step_height");
    private static final double HOOP_STEP_BONUS = 0.5D; // +0.5 blocks step height while dashing

    /**
     * Adds the modifier only when it is absent, so repeated calls never stack the bonus; as a
     * transient modifier it is not saved with the player. A player with no step-height attribute
     * is skipped.
     */
    public static void applyStepBonus(Player player) {
        AttributeInstance attr = player.getAttribute(Attributes.STEP_HEIGHT);
        if (attr == null) return;
        if (attr.getModifier(HOOP_STEP_MODIFIER_ID) == null) {
            attr.addTransientModifier(new AttributeModifier(HOOP_STEP_MODIFIER_ID, HOOP_STEP_BONUS, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    public static void clearStepBonus(Player player) {
        AttributeInstance attr = player.getAttribute(Attributes.STEP_HEIGHT);
        if (attr != null) {
            attr.removeModifier(HOOP_STEP_MODIFIER_ID);
        }
    }

    /**
     * A stack size of 1 gives each hoop its own charge and dash state in its custom data.
     */
    public SuperHoopItem(Properties properties) {
        super(properties.stacksTo(1).rarity(Rarity.UNCOMMON));
    }

    /**
     * Writes 0 only when the key is missing, so an existing charge survives; every charge and dash
     * accessor except getDashRemainingFor and getEffectiveMax calls this first.
     */
    private void ensureChargeInitialized(ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            if (!tag.contains(NBT_CHARGE)) {
                tag.putInt(NBT_CHARGE, 0);
            }
        });
    }

    /**
     * Reads from a copy of the tag, so changing the result would not change the stack.
     */
    private int getCharge(ItemStack stack) {
        ensureChargeInitialized(stack);
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = data.copyTag();
        return tag.getIntOr(NBT_CHARGE, 0);
    }

    private void setCharge(ItemStack stack, int charge) {
        ensureChargeInitialized(stack);
        // Clamps into 0..30, e.g. 35 stores 30 and -2 stores 0.
        int clamped = Math.max(0, Math.min(charge, MAX_CHARGE_TICKS));
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(NBT_CHARGE, clamped));
    }

    private void resetCharge(ItemStack stack) {
        setCharge(stack, 0);
    }

    /**
     * use() stores this value from the Quick Charge level; before the first use it falls back to
     * MAX_CHARGE_TICKS (30).
     */
    private int getEffectiveMax(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = data.copyTag();
        return tag.getIntOr(NBT_EFFECTIVE_MAX, MAX_CHARGE_TICKS);
    }

    private void setEffectiveMax(ItemStack stack, int max) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(NBT_EFFECTIVE_MAX, max));
    }

    private int getDashDuration(ItemStack stack) {
        ensureChargeInitialized(stack);
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = data.copyTag();
        return tag.getIntOr(NBT_DASH_DURATION, 0);
    }

    private void setDashDuration(ItemStack stack, int duration) {
        ensureChargeInitialized(stack);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(NBT_DASH_DURATION, duration));
    }

    /**
     * Static reader that skips ensureChargeInitialized, so it writes nothing to the stack; an
     * absent key reads as 0.
     */
    public static int getDashRemainingFor(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return data.copyTag().getIntOr(NBT_DASH_REMAINING, 0);
    }

    private int getDashRemaining(ItemStack stack) {
        ensureChargeInitialized(stack);
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = data.copyTag();
        return tag.getIntOr(NBT_DASH_REMAINING, 0);
    }

    public void setDashRemaining(ItemStack stack, int remaining) {
        ensureChargeInitialized(stack);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putInt(NBT_DASH_REMAINING, remaining);
            // Once the dash is over, dropping the duration makes getDashDuration read 0, which
            // turns off the bar's dash branch.
            if (remaining <= 0) {
                tag.remove(NBT_DASH_DURATION);
            }
        });
    }

    private void setDashDurationAtLeast(ItemStack stack, int duration) {
        ensureChargeInitialized(stack);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            int current = tag.getIntOr(NBT_DASH_DURATION, 0);
            // Only raises the value, so an extension never shrinks the bar's denominator: stored
            // 40 with a request of 60 becomes 60, while stored 60 with a request of 50 stays 60.
            if (duration > current) {
                tag.putInt(NBT_DASH_DURATION, duration);
            }
        });
    }

    public static void addDashBonus(Player player, int bonusTicks) {
        // A zero or negative bonus changes nothing.
        if (bonusTicks <= 0) return;
        // The sum is capped at MAX_HOOP_TICKS, e.g. 30 remaining + 20 bonus = 50, but 70 + 20 =
        // 80.
        int extended = Math.min(getHoopTicks(player) + bonusTicks, MAX_HOOP_TICKS);
        setHoopTicks(player, extended);
        // Sync UI state (dash duration/remaining + cooldown) on whatever hand holds the hoop.
        ItemStack mainHoop = player.getMainHandItem();
        ItemStack offHoop = player.getOffhandItem();
        // The main hand wins when it holds a hoop; otherwise the offhand is taken and tested
        // below, so with no hoop in either hand only the tick counter and Speed are applied.
        ItemStack activeHoop = (mainHoop.getItem() instanceof SuperHoopItem) ? mainHoop : offHoop;
        if (activeHoop.getItem() instanceof SuperHoopItem hoopItem) {
            hoopItem.setDashDurationAtLeast(activeHoop, extended);
            hoopItem.setDashRemaining(activeHoop, extended);
            // Cooldown covers the whole extended window, and use() refuses to start a new charge
            // while it runs.
            player.getCooldowns().addCooldown(activeHoop, extended);
        }
        // Speed V keeps the player nimble for the extended window.
        player.addEffect(new MobEffectInstance(MobEffects.SPEED, extended, 4, false, false, false));
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar shows while charging or while a dash is counting down.
        int charge = getCharge(stack);
        int dashRemaining = getDashRemaining(stack);
        return charge > 0 || dashRemaining > 0;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        int charge = getCharge(stack);
        int dashRemaining = getDashRemaining(stack);
        int dashDuration = getDashDuration(stack);
        // Charge takes priority over the dash. Width scales to 13 pixels, e.g. charge 15 of
        // effective max 30 gives 0.5 × 13 = 6.5, which rounds to 7.
        if (charge > 0) {
            float pct = (float) charge / (float) getEffectiveMax(stack);
            return Mth.clamp(Math.round(pct * 13f), 0, 13);
        } else if (dashRemaining > 0 && dashDuration > 0) {
            // Shows the fraction of the dash still left; the dashDuration > 0 test above keeps
            // this from dividing by zero.
            float pct = (float) dashRemaining / (float) dashDuration;
            return Mth.clamp(Math.round(pct * 13f), 0, 13);
        }
        return 0;
    }

    @Override
    public int getBarColor(ItemStack stack) {
        int charge = getCharge(stack);
        int dashRemaining = getDashRemaining(stack);
        int dashDuration = getDashDuration(stack);
        if (charge > 0) {
            float pct = (float) charge / (float) getEffectiveMax(stack);
            // Charge colours step up at 25%, 50% and 75% of the effective max.
            if (pct >= 0.75F) return Mth.hsvToRgb(0.58F, 1.0F, 1.0F); 
            if (pct >= 0.5F) return Mth.hsvToRgb(0.17F, 1.0F, 1.0F);
            if (pct >= 0.25F) return Mth.hsvToRgb(0.48F, 0.9F, 1.0F);
            return Mth.hsvToRgb(0.5F, 0.3F, 1.0F);
        } else if (dashRemaining > 0 && dashDuration > 0) {
            // Dash colours move toward red as the remaining fraction falls to half and then a
            // quarter.
            float pct = (float) dashRemaining / (float) dashDuration;
            if (pct <= 0.25F) return Mth.hsvToRgb(0.0F, 1.0F, 1.0F);
            if (pct <= 0.5F) return Mth.hsvToRgb(0.08F, 1.0F, 1.0F);
            return Mth.hsvToRgb(0.15F, 1.0F, 1.0F);
        }
        // Neither charging nor dashing; the bar is hidden in this state anyway.
        return Mth.hsvToRgb(0.58F, 1.0F, 1.0F);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);
        // Without registries the Sharpness enchantment cannot be resolved, so the bonus line is
        // skipped.
        if (context.registries() == null) return;
        var enchHolder = context.registries().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.SHARPNESS);
        int sharpnessLevel = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY)
                .getLevel(enchHolder);
        if (sharpnessLevel <= 0) return;
        // Displayed bonus is 2 + 0.5 per Sharpness level, e.g. Sharpness III shows +3.5. This only
        // adds tooltip text; nothing in this class changes attack damage.
        float bonus = 2.0F + sharpnessLevel * 0.5F;
        lines.accept(Component.translatable("attribute.modifier.plus.0",
                        String.format("%.1f", bonus),
                        Component.translatable("attribute.name.generic.attack_damage"))
                .withStyle(ChatFormatting.DARK_GREEN));
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // isSameItem ignores components, so the custom data writes made every tick while charging
        // and dashing don't replay the equip animation.
        if (slotChanged) return true;
        return !ItemStack.isSameItem(oldStack, newStack);
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 72000 ticks makes the hold effectively unlimited; the charge stops rising at the
        // effective max regardless.
        return 72000;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        ensureChargeInitialized(stack);
        // The cooldown set at release or by addDashBonus blocks a new charge until the dash window
        // ends.
        if (player.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.FAIL;
        }
        // Clears leftover charge and any dash progress so the bar starts from empty.
        resetCharge(stack);
        setDashRemaining(stack, 0);
        var qcHolder = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.QUICK_CHARGE);
        int quickChargeLevel = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(qcHolder);
        setEffectiveMax(stack, Math.max(5, MAX_CHARGE_TICKS - quickChargeLevel * 5));
        player.startUsingItem(hand);
        return InteractionResult.FAIL;
    }

    @Override
    public void onUseTick(Level level, LivingEntity user, ItemStack stack, int remainingUseDuration) {
        // Charge is only counted on the server; the client sees it through the synced custom data.
        if (level.isClientSide()) return;
        if (user instanceof Player player) {
            ItemStack inUse = player.getUseItem();
            // Ticks for any stack other than the one the player is actively using are ignored.
            if (inUse.isEmpty() || !ItemStack.isSameItemSameComponents(inUse, stack)) {
                return;
            }
            ensureChargeInitialized(stack);
            int charge = getCharge(stack);
            int effectiveMax = getEffectiveMax(stack);
            // One point per tick until the effective max, so a max of 30 fills in 30 ticks (1.5
            // s).
            if (charge < effectiveMax) {
                charge++;
                setCharge(stack, charge);
            }
            if (level instanceof ServerLevel serverLevel) {
                Vec3 pos = player.position();
                double bodyHeight = pos.y + player.getBbHeight() * 0.5;
                // Three sparks around mid-body on each charge tick, sent from the server to nearby
                // clients.
                serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    pos.x, bodyHeight, pos.z,
                    3, 0.5, 0.3, 0.5, 0.03);
            }
        }
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (entity instanceof Player player) {
            if (!level.isClientSide()) {
                int charge = getCharge(stack);
                // Below 3 charge, releasing only clears the charge, with no dash and no cooldown.
                if (charge >= MIN_CHARGE_FOR_DASH) {
                    double chargeRatio = (double) charge / (double) getEffectiveMax(stack);
                    chargeRatio = Math.min(1.0, Math.max(0.0, chargeRatio));

                    // Fixed horizontal speed; duration scales linearly with charge.
                    double dashSpeed = BASE_DASH_SPEED;
                    // Ratio 0.5 gives lerp(0.5, 5, 80) = 42.5, truncated to 42 ticks; the minimum
                    // 3/30 = 0.1 gives 12; full charge gives 80.
                    int duration = (int) Mth.lerp(chargeRatio, MIN_HOOP_TICKS, MAX_HOOP_TICKS);

                    Vec3 look = player.getLookAngle();
                    // Horizontal dash with a small upward nudge that replaces any
                    // fall velocity so the player doesn't dive on release.
                    Vec3 dash = new Vec3(look.x * dashSpeed, 0.05, look.z * dashSpeed);
                    player.setDeltaMovement(dash);
                    // Marks the velocity change so the server sends it to the client, since the
                    // dash is set only on the server side.
                    player.hurtMarked = true;
                    // Reset vanilla jump-pending so the player doesn't instantly leap
                    // from the space-bar they were still holding when the dash fired.
                    player.setJumping(false);

                    // Mark the player as dashing for the given number of ticks.
                    player.getPersistentData().putInt(PDC_HOOP_TICKS, duration);

                    // Duration is the bar's denominator and remaining is its numerator while the
                    // dash runs.
                    setDashDuration(stack, duration);
                    setDashRemaining(stack, duration);

                    // Speed V and a step height bonus for the dash.
                    player.addEffect(new MobEffectInstance(MobEffects.SPEED, duration, 4, false, false, false));
                    // The step bonus stays until clearStepBonus is called; nothing in this method
                    // removes it.
                    applyStepBonus(player);

                    if (player instanceof ServerPlayer sp) {
                        MissionManager.onHoopDashStart(sp);
                    }

                    // Cooldown equals the dash length, so a new charge cannot start mid-dash.
                    player.getCooldowns().addCooldown(stack, duration);
                }
            }
            // Runs on both sides and for every release, including charges too short to dash.
            resetCharge(stack);
            return true;
        }
        return true;
    }

    // ── PDC helpers ──────────────────────────────────────────────────────────

    public static final String PDC_HOOP_TICKS = "SuperHoopTicks";

    /**
     * Reads the player's dash counter, with 0 when absent.
     */
    public static int getHoopTicks(Player player) {
        return player.getPersistentData().getIntOr(PDC_HOOP_TICKS, 0);
    }

    /**
     * Overwrites the counter without clamping; addDashBonus does its own capping before calling
     * this.
     */
    public static void setHoopTicks(Player player, int ticks) {
        player.getPersistentData().putInt(PDC_HOOP_TICKS, ticks);
    }
}
