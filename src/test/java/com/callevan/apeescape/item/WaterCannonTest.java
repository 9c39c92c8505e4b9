/*
 * Checks the Water Cannon's energy use, which is stored as the WaterCannonEnergy int in the
 * stack's custom data. Each held use tick spends 2 and spawns one WaterProjectile; jets() counts
 * them near the player. The second test presets the energy below the cost and expects nothing to
 * fire.
 */
package com.callevan.apeescape.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.entity.WaterProjectile;
import com.callevan.apeescape.registry.ModItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.junit.jupiter.api.Test;

/** Each Water Cannon use tick fires a water projectile for 2 energy; with too little energy, nothing. */
class WaterCannonTest {
    private final ServerLevel level = TestWorld.level();
    private final ServerPlayer player = TestWorld.player(level);
    private final ItemStack cannon = new ItemStack(ModItems.WATER_CANNON.get());

    /**
     * Counts water projectiles within 8 blocks of the player. The level is never ticked, so the
     * jets stay close to where they were spawned.
     */
    private int jets() {
        return level.getEntitiesOfClass(WaterProjectile.class, player.getBoundingBox().inflate(8)).size();
    }

    @Test
    void eachUseTickFiresAJetForTwoEnergy() {
        player.setItemInHand(InteractionHand.MAIN_HAND, cannon);

        // One use call and three player ticks. Three jets are expected, one per tick, so the
        // initial use call itself fires none.
        Gadgets.holdUse(player, 3);

        assertEquals(3, jets());
        // Three jets at 2 each cost 6, and 194 remains, so a new cannon with no custom data starts
        // at 200.
        assertEquals(194, Gadgets.customInt(cannon, "WaterCannonEnergy"));
        WaterProjectile jet = level.getEntitiesOfClass(WaterProjectile.class, player.getBoundingBox().inflate(8)).getFirst();
        assertEquals(player, jet.getOwner());
        // The player looks toward +z by default, so a jet fired along the look has a large
        // positive z velocity.
        assertTrue(jet.getDeltaMovement().z > 1.0, "fired the way the player looks");
    }

    @Test
    void withTooLittleEnergyNothingIsFired() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("WaterCannonEnergy", 1);
        // The energy is set to 1, below the cost of 2, so no jet is fired and the stored value
        // stays at 1.
        cannon.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        player.setItemInHand(InteractionHand.MAIN_HAND, cannon);

        Gadgets.holdUse(player, 2);

        assertEquals(0, jets());
        assertEquals(1, Gadgets.customInt(cannon, "WaterCannonEnergy"));
    }
}
