/*
 * On the server, while the player glides with an elytra in the chest slot, use adds a push along
 * the look direction to the current motion, caps the speed, removes one item and wears the elytra
 * by one point. The client only reports success, and any other case passes without changes.
 */
package com.callevan.apeescape.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class RocketItem extends Item {
    /**
     * Added per use as a multiple of the unit look vector, so each use adds at most 0.35 to speed.
     */
    private static final double ELYTRA_BOOST_STRENGTH = 0.35;
    private static final double MAX_VELOCITY = 3.0;

    public RocketItem(Properties properties) {
        super(properties
            .stacksTo(64) // Rockets stack to 64
            .rarity(Rarity.COMMON));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        // Check if player is using elytra
        if (player.isFallFlying()) {
            ItemStack chest = player.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.CHEST);
            if (!chest.isEmpty() && chest.is(Items.ELYTRA)) {
                // Apply boost in look direction
                Vec3 lookAngle = player.getLookAngle();
                Vec3 currentVelocity = player.getDeltaMovement();

                // Add boost velocity (like a firework rocket boost)
                Vec3 boostVelocity = currentVelocity.add(lookAngle.scale(ELYTRA_BOOST_STRENGTH));

                // Cap the velocity so it doesn't get too fast
                double speed = boostVelocity.length();
                // Example: moving at 2.9 straight along the look direction, the boost gives 3.25,
                // which is rescaled to length 3.0 with its direction kept.
                if (speed > MAX_VELOCITY) {
                    boostVelocity = boostVelocity.normalize().scale(MAX_VELOCITY);
                }

                player.setDeltaMovement(boostVelocity);
                player.hurtMarked = true;

                // Consume one rocket
                stack.shrink(1);

                // Damage the elytra slightly
                chest.hurtAndBreak(1, player, net.minecraft.world.entity.EquipmentSlot.CHEST);

                return InteractionResult.CONSUME;
            }
        }

        // Reached when not gliding or without an elytra, so nothing is consumed.
        return InteractionResult.PASS;
    }
}
