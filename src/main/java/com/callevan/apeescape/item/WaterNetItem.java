/*
 * Defines a single-stack item that, when used by a player standing in or under water, fires a net
 * projectile along the player's look direction on the server and starts a 20-tick cooldown. The
 * projectile carries two flags read from the held stack's enchantments. The static
 * applySwimSpeedBoost hook checks whether either hand holds this item. While the player is in
 * water it grants a short Dolphin's Grace effect, emits bubbles and forces the swimming pose, and
 * it clears that pose once the item is put away or the player leaves water.
 */
package com.callevan.apeescape.item;

import com.callevan.apeescape.entity.NetProjectile;
import com.callevan.apeescape.registry.ModEnchantments;
import com.callevan.apeescape.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.enchantment.Enchantable;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class WaterNetItem extends Item {
    private static final int COOLDOWN_TICKS = 20; // 1 second

    public WaterNetItem(Properties properties) {
        // Forces a stack size of 1 and uncommon rarity whatever properties the caller passes, and
        // attaches an enchantability value of 10 so the item can take enchantments.
        super(properties.stacksTo(1).rarity(Rarity.UNCOMMON)
                .component(net.minecraft.core.component.DataComponents.ENCHANTABLE, new net.minecraft.world.item.enchantment.Enchantable(10)));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // The client returns CONSUME without shooting, so the water test, cooldown and projectile
        // all run only on the server, which is what makes the ServerLevel cast below hold.
        if (level.isClientSide()) {
            return InteractionResult.CONSUME;
        }

        BlockPos playerPos = player.blockPosition();
        // Counts as in water if either entity flag is set or if the fluid in the feet block or the
        // block above is tagged water, so a player whose head block alone is in water still
        // qualifies.
        boolean inWater = player.isInWater() || player.isUnderWater()
                || player.level().getFluidState(playerPos).is(net.minecraft.tags.FluidTags.WATER)
                || player.level().getFluidState(playerPos.above()).is(net.minecraft.tags.FluidTags.WATER);
        if (!inWater) {
            return InteractionResult.FAIL;
        }

        // The cooldown is checked after the water test, so a use on dry land fails the same way
        // whether or not the item is cooling down.
        if (player.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.FAIL;
        }

        shootNet((ServerLevel) level, player, stack);
        // The cooldown starts only after a shot has been spawned, so failed uses cost nothing.
        player.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);

        return InteractionResult.CONSUME;
    }

    /**
     * Shoot the net in the direction the player is looking
     */
    private void shootNet(ServerLevel level, Player player, ItemStack stack) {

        Vec3 lookDir = player.getLookAngle();
        Vec3 eyePos = player.getEyePosition();

        NetProjectile net = new NetProjectile(ModEntities.NET_PROJECTILE.get(), level, player);

        // Spawn slightly in front of the eyes along the look direction
        double offsetForward = 1.1;
        double offsetUp = 1.1;   

        // The spawn point is the eye position pushed 1.1 times the look vector on each axis.
        // Looking level along +z from eyes at y=65.62 puts the net 1.1 blocks ahead at the same
        // height.
        net.setPos(
            eyePos.x + lookDir.x * offsetForward,
            eyePos.y + lookDir.y * offsetUp,
            eyePos.z + lookDir.z * offsetForward
        );

        Registry<Enchantment> enchReg = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        // Each flag is true when the stack carries that enchantment at any level above zero.
        // getOrThrow fails if the enchantment key is missing from the registry.
        net.setAnimalSnatcher(EnchantmentHelper.getTagEnchantmentLevel(enchReg.getOrThrow(ModEnchantments.ANIMAL_SNATCHER), stack) > 0);
        net.setGuardiansNightmare(EnchantmentHelper.getTagEnchantmentLevel(enchReg.getOrThrow(ModEnchantments.GUARDIANS_NIGHTMARE), stack) > 0);

        float speed = 1.0f;
        float inaccuracy = 0.5f;

        // Launches along the look vector at speed 1.0, with inaccuracy 0.5 adding a small random
        // spread to the direction.
        net.shoot(lookDir.x, lookDir.y, lookDir.z, speed, inaccuracy);

        level.addFreshEntity(net);
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        // Use plays no held-item animation, since the shot happens at once inside use.
        return ItemUseAnimation.NONE;
    }

    /**
     * Applies swim speed boost when player is in water holding Water Net
     */
    public static void applySwimSpeedBoost(Player player) {
        // Either hand counts. When neither holds the item, a SWIMMING forced pose is cleared so
        // the player can stand again, while any other forced pose is left alone.
        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        boolean hasWaterNet = (mainHand.getItem() instanceof WaterNetItem) || (offHand.getItem() instanceof WaterNetItem);
        if (!hasWaterNet) {
            if (player.getForcedPose() == net.minecraft.world.entity.Pose.SWIMMING) {
                player.setForcedPose(null);
                player.refreshDimensions();
            }
            return;
        }

        BlockPos playerPos = player.blockPosition();
        boolean inWater = player.isInWater() || player.isUnderWater()
                || player.level().getFluidState(playerPos).is(net.minecraft.tags.FluidTags.WATER)
                || player.level().getFluidState(playerPos.above()).is(net.minecraft.tags.FluidTags.WATER);

        // Add Dolphin's Grace effect for swimming boost (only in water)
        if (!player.level().isClientSide() && inWater) {
            // Dolphin's Grace lasts 40 ticks at amplifier 0 with its particles and icon hidden, so
            // the boost lasts only while calls keep renewing it.
            player.addEffect(new MobEffectInstance(MobEffects.DOLPHINS_GRACE, 40, 0, false, false, false));

            if (player.level() instanceof ServerLevel serverLevel) {
                Vec3 p = player.position();
                // Bubbles spawn at mid-height of the bounding box on even tick counts, so every
                // other tick, 3 at a time with a spread of 0.4 horizontally and 0.3 vertically.
                double y = p.y + player.getBbHeight() * 0.5;
                if (player.tickCount % 2 == 0) {
                    serverLevel.sendParticles(ParticleTypes.BUBBLE, p.x, y, p.z, 3, 0.4, 0.3, 0.4, 0.05);
                }
            }
        }

        // Force player into swimming stance when in water and holding Water Net.
        if (inWater) {
            // Unlike the effect, the pose change runs on both sides. refreshDimensions recomputes
            // the bounding box so it matches the new or cleared pose.
            player.setForcedPose(net.minecraft.world.entity.Pose.SWIMMING);
            player.refreshDimensions();
        } else if (player.getForcedPose() == net.minecraft.world.entity.Pose.SWIMMING) {
            player.setForcedPose(null);
            player.refreshDimensions();
        }
    }
}
