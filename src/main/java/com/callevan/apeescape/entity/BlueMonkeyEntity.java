/*
 * Defines a faster monkey variant that drops blue shorts and, when cornered, adds a random
 * sideways dash away from the threat before the shared cornered handling runs.
 */
package com.callevan.apeescape.entity;

import com.callevan.apeescape.registry.ModItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class BlueMonkeyEntity extends MonkeyEntity {
    public BlueMonkeyEntity(EntityType<? extends BlueMonkeyEntity> entityType, Level level) {
        super(entityType, level);
    }
    
    public static AttributeSupplier.Builder createBlueAttributes() {
        return createAttributes()
                .add(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED, 0.5);
    }

    @Override
    public ItemStack getDropItem() {
        return new ItemStack(ModItems.BLUE_SHORTS.get(), getDropCount());
    }
    
    @Override
    protected void addVariantGoals() {
        // Blue monkeys don't have special ranged abilities
    }
    
    @Override
    protected void onCorneredBy(Player player, Vec3 threatPos) {
        if (!canUseCorneredResponse()) {
            return;
        }

        // Blue monkeys prefer an evasive dash away from the player.
        Vec3 away = this.position().subtract(threatPos);
        // Skips the dash when the monkey stands horizontally on the threat's position, where there
        // is no direction to flee.
        if (away.horizontalDistanceSqr() > 0.001) {
            Vec3 forward = away.normalize();
            // Rotates forward a quarter turn in the horizontal plane, so forward (1,0,0) gives
            // side (0,0,1).
            Vec3 side = new Vec3(-forward.z, 0.0D, forward.x);
            if (this.getRandom().nextBoolean()) {
                side = side.scale(-1.0D);
            }

            // The dash is mostly sideways: with forward (1,0,0) and side (0,0,1) it is
            // (0.45,0,0.85), plus 0.20 upward.
            Vec3 dash = forward.scale(0.45D).add(side.scale(0.85D));
            this.setDeltaMovement(this.getDeltaMovement().add(dash.x, 0.20D, dash.z));
            // Marks the velocity change so the server sends the new motion to clients.
            this.hurtMarked = true;
        }

        super.onCorneredBy(player, threatPos);
    }

}
