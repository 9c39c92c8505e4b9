/*
 * Pins the numeric rules of several gadgets. Each test holds use for a set number of ticks through
 * Gadgets.holdUse, releases, then counts spawned entities or reads values from the stack's custom
 * data. The count helper looks within 6 blocks of the player, so entities from earlier shots in
 * the same test stay in the count. Quick Charge comes from Gadgets.enchanted, energy values from
 * Gadgets.customInt, and the slingback's ammo type is changed with switchToAmmoType between shots.
 */
package com.callevan.apeescape.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.entity.MonkeyEntity;
import com.callevan.apeescape.entity.PelletEntity;
import com.callevan.apeescape.entity.RocketEntity;
import com.callevan.apeescape.registry.ModEntities;
import com.callevan.apeescape.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The rules the gadgets rest on: charge times (and Quick Charge), energy use and recharge, ammo use per ammo type. */
class GadgetRulesTest {
    private final ServerLevel level = TestWorld.level();
    private final ServerPlayer player = TestWorld.player(level);

    private <T extends Entity> int count(Class<T> type) {
        // Counts everything of the type within 6 blocks, including entities from earlier shots in
        // the same test.
        return level.getEntitiesOfClass(type, player.getBoundingBox().inflate(6)).size();
    }

    private void holdAndRelease(ItemStack stack, int ticks) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Holding and then releasing mirrors a player letting go; the gadgets judge the charge on
        // release.
        Gadgets.holdUse(player, ticks);
        player.releaseUsingItem();
    }

    // Charge times

    @Test
    void slingbackNeedsTenTicksOrFiveLessPerQuickChargeLevelButNeverUnderFive() {
        holdAndRelease(new ItemStack(ModItems.SLINGBACK.get()), 9);
        // Base charge is 10 ticks, so 9 fires nothing.
        assertEquals(0, count(PelletEntity.class), "9 ticks is short of the base 10");

        holdAndRelease(Gadgets.enchanted(new ItemStack(ModItems.SLINGBACK.get()), level, Enchantments.QUICK_CHARGE, 1), 5);
        assertEquals(1, count(PelletEntity.class), "Quick Charge I: 5 ticks");

        holdAndRelease(Gadgets.enchanted(new ItemStack(ModItems.SLINGBACK.get()), level, Enchantments.QUICK_CHARGE, 3), 4);
        // 10 minus 15 would be negative but is floored at 5, so 4 ticks fire nothing and the count
        // stays at the one earlier pellet.
        assertEquals(1, count(PelletEntity.class), "Quick Charge III still needs 5 ticks");
    }

    @Test
    void superHoopDashLengthFollowsTheChargeShareOfItsQuickChargeMaximum() {
        holdAndRelease(new ItemStack(ModItems.SUPER_HOOP.get()), 2);
        assertEquals(0, SuperHoopItem.getHoopTicks(player), "under 3 ticks of charge: no dash");

        holdAndRelease(new ItemStack(ModItems.SUPER_HOOP.get()), 15);
        // 15 of 30 ticks is half charge: 5 + 75 × 0.5 = 42.5, kept as 42.
        assertEquals(42, SuperHoopItem.getHoopTicks(player), "half of 30 ticks: halfway from 5 to 80");

        // 42 ticks let the earlier dash and the hoop's cooldown run out before the next use.
        for (int i = 0; i < 42; i++) player.tick(); // the dash and the hoop's cooldown run out
        holdAndRelease(Gadgets.enchanted(new ItemStack(ModItems.SUPER_HOOP.get()), level, Enchantments.QUICK_CHARGE, 2), 20);
        // At level II the maximum charge is 20 ticks, so holding for 20 gives MAX_HOOP_TICKS.
        assertEquals(SuperHoopItem.MAX_HOOP_TICKS, SuperHoopItem.getHoopTicks(player), "Quick Charge II: full at 20 ticks");
    }

    @Test
    void megaPunchReleasedBeforeTwentyTicksDoesNotPunch() {
        ItemStack punch = new ItemStack(ModItems.MEGA_PUNCH.get());
        MonkeyEntity monkey = TestWorld.spawn(ModEntities.MONKEY.get(), level, 0.5, 64, 2.5);

        // 19 ticks, one short of the 20 a punch needs.
        holdAndRelease(punch, 19);

        assertFalse(monkey.isStunned());
        // -1 means no punch tick was recorded on the stack.
        assertEquals(-1L, MegaPunchItem.getPunchTick(punch));
    }

    @Test
    void electroMagnetOnTheGroundChargesFifteenTicksOnlyWhileAimedAtMetal() {
        player.setOnGround(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ELECTRO_MAGNET.get()));
        // Set straight in persistent data, skipping the client right-click path.
        player.getPersistentData().putBoolean("ElectroMagnetActive", true);
        RocketEntity rocket = TestWorld.spawn(ModEntities.ROCKET.get(), level, 0.5, 64.5, 1.5);

        for (int i = 0; i < 5; i++) player.tick();
        // Iron bars where the player is aiming; the 5 ticks spent aimed at other blocks add no
        // charge.
        level.setBlock(new BlockPos(0, 65, 3), Blocks.IRON_BARS.defaultBlockState(), 3);
        for (int i = 0; i < 14; i++) player.tick();
        assertFalse(rocket.isRemoved(), "not charged: aimed at stone, then 14 ticks at iron bars");

        // The 15th tick aimed at metal completes the charge and shoots down the rocket 1 block
        // away.
        player.tick();
        assertTrue(rocket.isRemoved(), "charged on the 15th tick");
    }

    // Energy use and recharge

    @Test
    void skyFlyerStartedInTheAirFliesAtOnceWithEnergyCappedAndNoAirRecharge() {
        ItemStack flyer = new ItemStack(ModItems.SKY_FLYER.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, flyer);

        Gadgets.holdUse(player, 1);
        // Energy is capped at 37, and one point is spent on the first tick of flight.
        assertEquals(36, Gadgets.customInt(flyer, "Energy"), "capped at 37, then one spent");
        assertEquals(0.25, player.getDeltaMovement().y, 1e-9);

        player.releaseUsingItem();
        // Ten ticks after release, with no ground contact, energy is still 36.
        for (int i = 0; i < 10; i++) player.tick();
        assertEquals(36, Gadgets.customInt(flyer, "Energy"), "no recharge in the air");
    }

    @Test
    void waterCannonRechargesOneEveryTwoTicksAndThreeTimesFasterInWater() {
        ItemStack cannon = new ItemStack(ModItems.WATER_CANNON.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, cannon);
        Gadgets.holdUse(player, 10);
        player.releaseUsingItem();
        // Ten ticks of spraying leave 180.
        assertEquals(180, Gadgets.customInt(cannon, "WaterCannonEnergy"));

        for (int i = 0; i < 4; i++) player.tick();
        // Four ticks out of water add 2, one every two ticks.
        assertEquals(182, Gadgets.customInt(cannon, "WaterCannonEnergy"));

        level.setBlock(player.blockPosition(), Blocks.WATER.defaultBlockState(), 3);
        for (int i = 0; i < 4; i++) player.tick();
        // Four ticks standing in water add 6, three times the rate on land.
        assertEquals(188, Gadgets.customInt(cannon, "WaterCannonEnergy"));
    }

    // Ammo use per ammo type

    @Test
    void pelletsAreFreeAndRocketsAndRicochetsEachUseOnlyTheirOwnAmmo() {
        ItemStack slingback = new ItemStack(ModItems.SLINGBACK.get());
        // Two rocket ammo and two ricochet ammo, in separate slots.
        player.getInventory().setItem(5, new ItemStack(ModItems.ROCKET_AMMO.get(), 2));
        player.getInventory().setItem(6, new ItemStack(ModItems.RICOCHET_AMMO.get(), 2));

        holdAndRelease(slingback, 10);
        // The default pellet shot fires without using either ammo.
        assertEquals(1, count(PelletEntity.class));
        assertEquals(2, player.getInventory().countItem(ModItems.ROCKET_AMMO.get()));
        assertEquals(2, player.getInventory().countItem(ModItems.RICOCHET_AMMO.get()));

        ModItems.SLINGBACK.get().switchToAmmoType(slingback, player, SlingbackItem.AmmoType.ROCKET);
        holdAndRelease(slingback, 10);
        // A rocket shot uses one rocket ammo and leaves the ricochet ammo alone.
        assertEquals(1, player.getInventory().countItem(ModItems.ROCKET_AMMO.get()));
        assertEquals(2, player.getInventory().countItem(ModItems.RICOCHET_AMMO.get()));

        ModItems.SLINGBACK.get().switchToAmmoType(slingback, player, SlingbackItem.AmmoType.RICOCHET);
        holdAndRelease(slingback, 10);
        assertEquals(1, player.getInventory().countItem(ModItems.ROCKET_AMMO.get()));
        // A ricochet shot uses one ricochet ammo and leaves the rocket ammo at 1.
        assertEquals(1, player.getInventory().countItem(ModItems.RICOCHET_AMMO.get()));
    }
}
