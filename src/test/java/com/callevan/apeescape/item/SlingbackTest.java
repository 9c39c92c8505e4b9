/*
 * Drives the Slingback through both sides: the server player fires shots, and the client player
 * posts key events onto the event bus. NetworkRegistry.sent() records outgoing payloads, which is
 * how the ammo-switch packet is checked. fireAt aims, charges, releases and steps the fired entity
 * until it is removed, then hands it back so its splits can be counted. The client player and the
 * sent list outlive a single test, so they are reset after each one.
 */
package com.callevan.apeescape.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.entity.MonkeyEntity;
import com.callevan.apeescape.entity.PelletEntity;
import com.callevan.apeescape.entity.RedMonkeyEntity;
import com.callevan.apeescape.entity.RicochetPelletEntity;
import com.callevan.apeescape.entity.RocketEntity;
import com.callevan.apeescape.network.SwitchAmmoPayload;
import com.callevan.apeescape.registry.ModEntities;
import com.callevan.apeescape.registry.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The Slingback fires pellets, rockets and ricochet pellets that stun monkeys; shift+number switches the ammo. */
class SlingbackTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own level, player
     * and Slingback stack.
     */
    private final ServerLevel level = TestWorld.level();
    private final ServerPlayer player = TestWorld.player(level);
    private final ItemStack slingback = new ItemStack(ModItems.SLINGBACK.get());

    /**
     * Minecraft.getInstance() is shared by all tests, so its held item, shift state and the
     * recorded packets are cleared here; otherwise they would carry into the next test.
     */
    @AfterEach
    void releaseClient() {
        Minecraft.getInstance().player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Minecraft.getInstance().player.setShiftKeyDown(false);
        NetworkRegistry.sent().clear();
    }

    /** Shift + the number key on the client, with the Slingback in both the client's and the server player's hand. */
    private void pressAmmoKey(int key) {
        // The server player holds the test's own stack, whose ammo type is checked later. The
        // client player gets a separate fresh Slingback, so the key handler sees one in hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, slingback);
        Minecraft.getInstance().player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SLINGBACK.get()));
        Minecraft.getInstance().player.setShiftKeyDown(true);
        // The key is posted with the shift modifier while shift is also held down. The switch is
        // expected to go out as a SwitchAmmoPayload to the server and to end up on the server
        // player's stack.
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 0, GLFW.GLFW_PRESS, GLFW.GLFW_MOD_SHIFT));
    }

    /** Charges for the base 10 ticks, releases, and flies what was fired until it is gone; returns what was fired. */
    private <T extends Entity> T fireAt(MonkeyEntity monkey, Class<T> shot) {
        Gadgets.aimAt(player, monkey);
        Gadgets.holdUse(player, 10);
        player.releaseUsingItem();
        // Takes the first shot of the requested class within 3 blocks of the player. If nothing
        // was fired, getFirst throws, and the test fails there.
        T fired = level.getEntitiesOfClass(shot, player.getBoundingBox().inflate(3)).getFirst();
        // Only the shot is ticked, not the level, for at most 20 ticks, stopping as soon as it is
        // removed.
        for (int i = 0; i < 20 && !fired.isRemoved(); i++) fired.tick();
        assertTrue(fired.isRemoved(), "the shot hit something");
        return fired;
    }

    @Test
    void chargedPelletStunsMonkey() {
        player.setItemInHand(InteractionHand.MAIN_HAND, slingback);
        MonkeyEntity monkey = TestWorld.spawn(ModEntities.MONKEY.get(), level, 0.5, 64, 5.5);

        fireAt(monkey, PelletEntity.class);

        assertTrue(monkey.isStunned());
    }

    @Test
    void ammoKeySwitchesToRocketsWhichAreUsedUpAndStun() {
        pressAmmoKey(GLFW.GLFW_KEY_2);

        assertTrue(NetworkRegistry.sent().stream().anyMatch(s -> s.toServer() && s.payload() instanceof SwitchAmmoPayload));
        // The ammo type is read from the server-held stack, so this passes only once the switch
        // has reached it.
        assertEquals(SlingbackItem.AmmoType.ROCKET, ModItems.SLINGBACK.get().getCurrentAmmoType(slingback));

        // Three rockets in slot 5; the later check for 2 shows that exactly one is used per shot.
        player.getInventory().setItem(5, new ItemStack(ModItems.ROCKET_AMMO.get(), 3));
        MonkeyEntity monkey = TestWorld.spawn(ModEntities.MONKEY.get(), level, 0.5, 64, 6.5);
        fireAt(monkey, RocketEntity.class);

        assertEquals(2, player.getInventory().getItem(5).getCount());
        assertTrue(monkey.isStunned());
    }

    @Test
    void ricochetAmmoIsUsedUpAndItsPelletStunsAndSplits() {
        pressAmmoKey(GLFW.GLFW_KEY_3);
        player.getInventory().setItem(5, new ItemStack(ModItems.RICOCHET_AMMO.get(), 1));
        MonkeyEntity monkey = TestWorld.spawn(ModEntities.MONKEY.get(), level, 0.5, 64, 5.5);

        RicochetPelletEntity first = fireAt(monkey, RicochetPelletEntity.class);

        // One ricochet ammo was loaded, so an empty slot means the shot used it up.
        assertTrue(player.getInventory().getItem(5).isEmpty());
        assertTrue(monkey.isStunned());
        // The first pellet is removed once it hits, so it is no longer in the level. The six found
        // within 2 blocks of where it stopped are the pellets it split into.
        List<RicochetPelletEntity> children = level.getEntitiesOfClass(RicochetPelletEntity.class, first.getBoundingBox().inflate(2));
        assertEquals(6, children.size());
    }

    @Test
    void ricochetPelletHittingAnInvincibleRedMonkeySplitsOnceAndIsGone() {
        pressAmmoKey(GLFW.GLFW_KEY_3);
        player.getInventory().setItem(5, new ItemStack(ModItems.RICOCHET_AMMO.get(), 1));
        RedMonkeyEntity red = TestWorld.spawn(ModEntities.RED_MONKEY.get(), level, 0.5, 64, 5.5);
        // An angry red monkey is invincible for a moment, so the hit cannot stun it. The test only
        // checks that the pellet still splits once into six.
        red.setAngry(true); // just angered: invincible for a moment

        RicochetPelletEntity first = fireAt(red, RicochetPelletEntity.class);

        assertEquals(6, level.getEntitiesOfClass(RicochetPelletEntity.class, first.getBoundingBox().inflate(2)).size());
    }

    @Test
    void withoutAmmoOfTheChosenTypeItRefuses() {
        // Switches to rockets but puts no rocket ammo in the inventory.
        pressAmmoKey(GLFW.GLFW_KEY_2);

        // Calls use directly instead of holdUse, so the InteractionResult can be checked.
        InteractionResult result = slingback.getItem().use(level, player, InteractionHand.MAIN_HAND);

        assertEquals(InteractionResult.FAIL, result);
        assertFalse(player.isUsingItem());
        // The refusal message is the last chat message sent to the player.
        assertEquals("You need rocket ammo to shoot!", player.getMessages().getLast().getString());
    }
}
