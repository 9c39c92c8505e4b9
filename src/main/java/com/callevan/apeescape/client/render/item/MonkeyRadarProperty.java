/*
 * Turns the distance from the holding player to the nearest MonkeyEntity into one of three values
 * (0, 0.5 or 1) for a range-select item model. get searches a box around the player's block
 * position, keeps the smallest squared distance, takes one square root, and compares it with the
 * red and then the green threshold. A stack that is not the radar, a missing level or owner, a
 * non-player owner or an empty search all give 0.
 */
package com.callevan.apeescape.client.render.item;

import com.callevan.apeescape.client.MonkeyRadarTargeting;
import com.callevan.apeescape.entity.MonkeyEntity;
import com.callevan.apeescape.item.MonkeyRadarItem;
import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.numeric.RangeSelectItemModelProperty;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * Conditional item model property for the Monkey Radar.
 * Returns 0..1 style ranges based on nearest monkey distance:
 * - 0.0 → no monkey / far away (>62 blocks)
 * - 0.5 → green (12..62 blocks)
 * - 1.0 → red (0..12 blocks)
 * Returns 0 when there is no level or no player owner.
 */
public record MonkeyRadarProperty() implements RangeSelectItemModelProperty {
    /**
     * The record has no fields, so a unit codec writes nothing and decodes to this one instance.
     */
    public static final MapCodec<MonkeyRadarProperty> MAP_CODEC = MapCodec.unit(new MonkeyRadarProperty());

    private static final double GREEN_DISTANCE = 62.0;
    private static final double RED_DISTANCE = 12.0;

    public float get(ItemStack stack, @Nullable ClientLevel level, @Nullable ItemOwner owner, int seed) {
        if (!(stack.getItem() instanceof MonkeyRadarItem)) {
            return 0.0f;
        }

        if (level == null || owner == null) {
            return 0.0f;
        }

        LivingEntity entity = owner.asLivingEntity();
        if (entity instanceof Player player) {
            // The box is a cube grown by RADAR_RADIUS on every side, so its corners reach farther
            // than that radius.
            AABB searchBox = new AABB(player.blockPosition()).inflate(MonkeyRadarTargeting.RADAR_RADIUS);
            double nearestDistance = Double.MAX_VALUE;
            var monkeys = level.getEntitiesOfClass(LivingEntity.class, searchBox, e -> e instanceof MonkeyEntity);
            for (LivingEntity monkey : monkeys) {
                // Squared distances are compared here so the square root is taken only once, after
                // the loop.
                double distance = player.distanceToSqr(monkey);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                }
            }
            // The sentinel is unchanged only when the search found no monkeys.
            if (nearestDistance == Double.MAX_VALUE) {
                return 0.0f;
            }
            double distance = Math.sqrt(nearestDistance);
            // Red is tested first, so exactly 12 blocks gives 1; a squared distance of 400 is 20
            // blocks and gives 0.5.
            if (distance <= RED_DISTANCE) {
                return 1.0f;
            } else if (distance <= GREEN_DISTANCE) {
                return 0.5f;
            }
            return 0.0f;
        }
        return 0.0f;
    }

    public MapCodec<MonkeyRadarProperty> type() {
        return MAP_CODEC;
    }
}
