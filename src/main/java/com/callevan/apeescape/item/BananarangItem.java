package com.callevan.apeescape.item;

import com.callevan.apeescape.entity.BananarangEntity;
import com.callevan.apeescape.registry.ModEntities;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;

/**
 * Throwable Bananarang.
 *
 * Using the item throws a {@link BananarangEntity} and consumes the held item, unless the player
 * already has one in flight. The Stinkier Odor / Much Stinkier Odor enchantments set the thrown
 * entity's lure level.
 *
 * Physics are handled by {@link BananarangEntity}.
 */
public class BananarangItem extends Item {

    public BananarangItem(Properties properties) {
        super(properties.stacksTo(1).rarity(Rarity.UNCOMMON));
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        boolean hasBananarang = hasBananarangInAir(level, player);
        // Only the server spawns and consumes; while an owned Bananarang is still found, use does
        // nothing and the item stays in hand.
        if (!hasBananarang && !level.isClientSide()) {
            ServerLevel serverLevel = (ServerLevel) level;
            throwBananarang(serverLevel, player, hand);
            // Runs after throwBananarang so the enchantments are read and the source stack stored
            // while the hand still holds the item; with stacksTo(1) this always empties the hand.
            stack.shrink(1); // Consume the held item
        }

        // PASS is returned even after a successful throw.
        return InteractionResult.PASS;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        return true;
    }

    /**
     * Spawns a Bananarang at the player's hand and launches it along the look direction.
     */
    private void throwBananarang(ServerLevel level, Player player, InteractionHand hand) {
        net.minecraft.world.phys.Vec3 lookAngle = player.getLookAngle();

        // Create the projectile entity
        BananarangEntity bananarang = new BananarangEntity(
                ModEntities.BANANARANG.get(),
                level,
                player
        );

        // Store lure level based on enchantment presence on the held stack.
        ItemStack stack = player.getItemInHand(hand);
        Registry<net.minecraft.world.item.enchantment.Enchantment> enchReg = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        int lureLevel = 0;
        Optional<Holder.Reference<Enchantment>> muchHolder = enchReg.get(com.callevan.apeescape.registry.ModEnchantments.MUCH_STINKIER_ODOR);
        // Much Stinkier Odor wins when both are present; an enchantment missing from the registry
        // counts as absent, leaving level 0.
        if (muchHolder.isPresent() && EnchantmentHelper.getItemEnchantmentLevel(muchHolder.get(), stack) > 0) {
            lureLevel = 2;
        } else {
            Optional<Holder.Reference<Enchantment>> stinkierHolder = enchReg.get(com.callevan.apeescape.registry.ModEnchantments.STINKIER_ODOR);
            if (stinkierHolder.isPresent() && EnchantmentHelper.getItemEnchantmentLevel(stinkierHolder.get(), stack) > 0) {
                lureLevel = 1;
            }
        }
        bananarang.setLureEnchantLevel(lureLevel);

        // Remember the source stack and the hand it was thrown from
        bananarang.setSourceStack(stack);
        bananarang.setHandUsed(hand);

        // Spawn at hand level, slightly offset forward
        double handHorizontalOffset = hand == InteractionHand.MAIN_HAND ? -0.35 : 0.35;
        double yawRad = Math.toRadians(player.getYRot());
        // (cos yaw, sin yaw) is the player's left: at yaw 0 they face +Z and this is +X. So the
        // main hand offset of -0.35 lands to the right.
        double sideX = Math.cos(yawRad);
        double sideZ = Math.sin(yawRad);
        net.minecraft.world.phys.Vec3 spawnPos = player.position()
                .add(handHorizontalOffset * sideX, player.getEyeHeight() - 0.2, handHorizontalOffset * sideZ)
                .add(lookAngle.scale(0.3));
        // Adds one more block horizontally forward, since (-sin yaw, cos yaw) is the facing
        // direction. At yaw 0 this is z + 1.
        bananarang.setPos(spawnPos.x - Math.sin(yawRad), spawnPos.y, spawnPos.z + Math.cos(yawRad));

        // Velocity magnitude ~1.5 blocks/tick forward
        float speed = 1.5f;
        // The look vector has unit length, so this is 1.5 blocks per tick, about 30 blocks per
        // second at 20 ticks.
        net.minecraft.world.phys.Vec3 velocity = lookAngle.scale(speed);
        bananarang.setDeltaMovement(velocity);

        // Face the direction the player is looking
        bananarang.setYRot(player.getYRot());
        bananarang.setXRot(player.getXRot());

        level.addFreshEntity(bananarang);
    }

    /**
     * Returns true if the player owns a living Bananarang entity within 100 blocks.
     * Always false on the client.
     */
    private boolean hasBananarangInAir(Level level, Player player) {
        if (level.isClientSide()) return false;

        // The box reaches 100 blocks from the player on each axis. An owned Bananarang beyond it
        // is not found, so another can be thrown.
        for (Entity entity : level.getEntitiesOfClass(
                BananarangEntity.class,
                player.getBoundingBox().inflate(100.0)
        )) {
            if (entity instanceof BananarangEntity bananarang
                    && bananarang.getOwner() == player
                    && bananarang.isAlive()) {
                return true;
            }
        }
        return false;
    }
}
