/*
 * Covers wearing and placing head items. Right-click use equips the goggles and the monkey head
 * into the helmet slot, and useOn with a built BlockHitResult places the monkey head block on a
 * floor or a wall. With the curios mod loaded, CosmeticHelmetSource reports the vanilla helmet and
 * the Curios head slot separately. The curios:head item tag must list the mod's wearable heads.
 */
package com.callevan.apeescape.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.block.MonkeyHeadBlock;
import com.callevan.apeescape.block.entity.MonkeyHeadBlockEntity;
import com.callevan.apeescape.client.cosmetic.CosmeticHelmetSource;
import com.callevan.apeescape.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.StandInHost;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

/** Cosmetic heads and the monkey head are worn; the monkey head is placed facing the player; the Curios head slot. */
class CosmeticsTest {
    private final ServerLevel level = TestWorld.level();
    private final ServerPlayer player = TestWorld.player(level);

    private InteractionResult rightClick(Item item) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        // Calls use on the item directly, so the InteractionResult can be compared.
        return item.use(level, player, InteractionHand.MAIN_HAND);
    }

    private BlockState place(BlockPos clicked, Direction face) {
        ItemStack head = new ItemStack(ModItems.MONKEY_HEAD.get());
        // Clicks the centre of the clicked block on the given face; the head is expected on the
        // neighbouring block across that face.
        head.getItem().useOn(new UseOnContext(level, player, InteractionHand.MAIN_HAND, head, new BlockHitResult(Vec3.atCenterOf(clicked), face, clicked, false)));
        BlockPos at = clicked.relative(face);
        // Fails unless a MonkeyHeadBlockEntity now exists at that spot, which shows the placement
        // happened.
        assertInstanceOf(MonkeyHeadBlockEntity.class, level.getBlockEntity(at));
        return level.getBlockState(at);
    }

    @Test
    void headsAreWornByRightClick() {
        assertEquals(InteractionResult.SUCCESS, rightClick(ModItems.GOGGLES.get()));
        assertTrue(player.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.GOGGLES.get()));
        // Right-clicking the monkey head while wearing goggles swaps the two: the head goes on and
        // the goggles end up in the main hand.
        assertEquals(InteractionResult.SUCCESS, rightClick(ModItems.MONKEY_HEAD.get()));
        assertTrue(player.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.MONKEY_HEAD.get()));
        assertTrue(player.getMainHandItem().is(ModItems.GOGGLES.get())); // swapped back to the hand
    }

    @Test
    void theMonkeyHeadIsPlacedFacingThePlayer() {
        player.setYRot(90); // looking west
        // Clicking the top of (-2, 63, 0) places the head on the floor at (-2, 64, 0).
        BlockState floor = place(new BlockPos(-2, 63, 0), Direction.UP);
        assertEquals(AttachFace.FLOOR, floor.getValue(MonkeyHeadBlock.FACE));
        assertEquals(4, floor.getValue(MonkeyHeadBlock.ROTATION)); // 90 degrees: its face turned east, at the player
        // A stone block whose east face is then clicked.
        level.setBlock(new BlockPos(-4, 65, 0), Blocks.STONE.defaultBlockState(), 3);
        // The head lands at (-3, 65, 0), hanging on the stone's east face.
        BlockState wall = place(new BlockPos(-4, 65, 0), Direction.EAST);
        assertEquals(AttachFace.WALL, wall.getValue(MonkeyHeadBlock.FACE));
        // A wall head faces out along the clicked face, which is east.
        assertEquals(Direction.EAST, wall.getValue(MonkeyHeadBlock.FACING));
    }

    @Test
    void theCuriosHeadSlotIsReadWhenCuriosIsPresent() {
        StandInHost.loadMod("curios");
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.PIPO_HELMET.get()));
        // Puts the headphones in the first stack of the Curios head slot; orElseThrow fails the
        // test if the player has no Curios inventory.
        CuriosApi.getCuriosInventory(player).orElseThrow().getCurios().get("head").getStacks().setStackInSlot(0, new ItemStack(ModItems.CASI_HEADPHONES.get()));
        // The helmet comes from the vanilla head slot and the cosmetic from Curios, both reported
        // in one result.
        CosmeticHelmetSource.HelmetResult helmets = CosmeticHelmetSource.getHelmets(player);
        assertTrue(helmets.vanillaHelmet().is(ModItems.PIPO_HELMET.get()));
        assertTrue(helmets.cosmeticHelmet().is(ModItems.CASI_HEADPHONES.get()));

        // Curios lets an item into its head slot only when the item is in the curios:head tag the mod ships
        TagKey<Item> head = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("curios", "head"));
        // Each item's toString is the failure message.
        for (Item worn : new Item[] {ModItems.CASI_HEADPHONES.get(), ModItems.GOGGLES.get(), ModItems.MONKEY_HEAD.get()})
            assertTrue(new ItemStack(worn).is(head), worn.toString());
    }
}
