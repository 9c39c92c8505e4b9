/*
 * Tests that place the Lab console with its item and find Casi within four blocks of it. Trades
 * are read by having the player interact with Casi and then fetching her offers. The first test
 * checks the two-part console and the starting offers. It then discards Casi and checks that using
 * the console brings her back and opens the Lab menu and screen. Finally it breaks the console and
 * expects a single dropped item and Casi leaving. The second test raises the protagonist level in
 * two steps and checks the offer count, the " New!" mark and specific offers at each step.
 */
package com.callevan.apeescape.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.block.MissionConsoleBlock;
import com.callevan.apeescape.client.TestClient;
import com.callevan.apeescape.client.screen.LabScreen;
import com.callevan.apeescape.menu.LabMenu;
import com.callevan.apeescape.mission.ProtagonistLevel;
import com.callevan.apeescape.registry.ModEnchantments;
import com.callevan.apeescape.registry.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Placing the Lab console spawns Casi, her trades follow the protagonist level, the console opens the Lab menu. */
class CasiTest {
    private final ServerLevel level = TestWorld.level();
    private final ServerPlayer player = TestWorld.player(level);
    /**
     * The console's left half sits here, and its right half sits one block west, as the first test
     * asserts.
     */
    private final BlockPos console = new BlockPos(2, 64, 0);

    /**
     * The item is used on the top face of the block below the console spot. The first Casi within
     * four blocks is returned, and getFirst throws if none appeared, which fails the test.
     */
    private CasiEntity placeConsole() {
        ItemStack item = new ItemStack(ModItems.LAB_BLOCK.get());
        item.getItem().useOn(new UseOnContext(level, player, InteractionHand.MAIN_HAND, item,
                new BlockHitResult(Vec3.atCenterOf(console.below()), Direction.UP, console.below(), false)));
        return level.getEntitiesOfClass(CasiEntity.class, new AABB(console).inflate(4)).getFirst();
    }

    private List<MerchantOffer> tradesAt(CasiEntity casi) {
        // The interaction must make this player Casi's trading player, and the offers are read
        // only after it so they match the player's level at that moment.
        casi.interact(player, InteractionHand.MAIN_HAND);
        assertSame(player, casi.getTradingPlayer());
        return casi.getOffers();
    }

    private static boolean sells(List<MerchantOffer> offers, Item item) {
        // Compares only the result item, so count and components such as a custom name do not
        // matter.
        return offers.stream().anyMatch(o -> o.getResult().is(item));
    }

    @Test
    void placingTheConsoleBringsCasiAndUsingItOpensTheLab() {
        CasiEntity casi = placeConsole();
        assertEquals(console, casi.getLabBlockPos());
        BlockState left = level.getBlockState(console);
        // HAS_CASI on the left half records that Casi is present at the console.
        assertTrue(left.getValue(MissionConsoleBlock.HAS_CASI));
        assertEquals(MissionConsoleBlock.Part.RIGHT, level.getBlockState(console.west()).getValue(MissionConsoleBlock.PART)); // facing south

        // There are six offers at the starting level, and the Pipotchi egg is not yet among them.
        assertEquals(6, tradesAt(casi).size());
        assertFalse(sells(casi.getOffers(), ModItems.PIPOTCHI_SPAWN_EGG.get()));

        // mistake: Casi gone; using the console brings her back and opens the Lab
        casi.discard();
        // The test client is opened so the client screen can be checked, and try-with-resources
        // closes it again.
        try (TestClient client = TestClient.of(player)) {
            left.useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(console), Direction.NORTH, console, false));
            assertInstanceOf(LabMenu.class, player.containerMenu);
            assertInstanceOf(LabScreen.class, Minecraft.getInstance().screen);
        }
        // Exactly one Casi is expected afterwards, meaning the console summoned one again rather
        // than a second.
        assertEquals(1, level.getEntitiesOfClass(CasiEntity.class, new AABB(console).inflate(4)).size());

        // breaking the console (its right half; the left goes with it) leaves one lab_block and sends her away
        level.destroyBlock(console.west(), true);
        assertTrue(level.getBlockState(console).isAir());
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(console).inflate(2));
        // Only one item is dropped for both halves.
        assertEquals(1, drops.size());
        assertTrue(drops.getFirst().getItem().is(ModItems.LAB_BLOCK.get()));
        CasiEntity back = level.getEntitiesOfClass(CasiEntity.class, new AABB(console).inflate(4)).getFirst();
        // The remaining Casi is removed on her next tick once her console is gone.
        back.tick();
        assertTrue(back.isRemoved());
    }

    @Test
    void tradeTiersOpenWithTheProtagonistLevelMarkedNewOnce() {
        CasiEntity casi = placeConsole();
        ProtagonistLevel.addXpPercent(player, 800); // level 9
        List<MerchantOffer> atNine = tradesAt(casi);
        assertEquals(8, atNine.size()); // + Banana Horns (5), + Pipotchi egg (9)
        ItemStack egg = atNine.stream().map(MerchantOffer::getResult).filter(s -> s.is(ModItems.PIPOTCHI_SPAWN_EGG.get())).findFirst().orElseThrow();
        // A newly unlocked trade is shown the first time with a custom name ending in " New!".
        assertTrue(egg.getHoverName().getString().endsWith(" New!"));
        // Reading the trades a second time shows no custom names, so the mark appears only once.
        assertFalse(tradesAt(casi).stream().anyMatch(o -> o.getResult().has(DataComponents.CUSTOM_NAME))); // seen now
        assertFalse(sells(atNine, ModItems.MINI_RED_SHORTS.get()));

        // These 1600 percent are added on top of the earlier 800.
        ProtagonistLevel.addXpPercent(player, 1600); // level 25
        List<MerchantOffer> atTwentyFive = tradesAt(casi);
        // The count is 8 from level 9, plus 7 mini shorts, plus 1 monkey head, plus 3 books, which
        // gives 19.
        assertEquals(19, atTwentyFive.size()); // + 7 mini shorts (10), monkey head (12) and three enchanted books (20, 22, 25)
        assertTrue(sells(atTwentyFive, ModItems.MINI_RED_SHORTS.get()));
        assertTrue(sells(atTwentyFive, ModItems.MONKEY_HEAD.get()));
        // At least one enchanted book must cost red shorts and store Wall Crusher.
        assertTrue(atTwentyFive.stream().anyMatch(o -> o.getItemCostA().item() == ModItems.RED_SHORTS.get()
                && o.getResult().getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY).entrySet().stream().anyMatch(e -> e.getKey().is(ModEnchantments.WALL_CRUSHER))));
    }
}
