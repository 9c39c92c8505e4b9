/*
 * Tests the banana peel block through real event and tick paths. A thrown peel item is turned into
 * a block, or hits the player, when its post-tick event is posted. A player tick over a floor peel
 * applies the slip. Two checks on the feet item and the main hand can stop the slip or clear the
 * peel. The tests expect the shared TestWorld player to stand in the block at `under`, so a peel
 * placed there counts as stepped on.
 */
package com.callevan.apeescape.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.ApeEscape;
import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.item.SuperHoopItem;
import com.callevan.apeescape.registry.ModBlocks;
import com.callevan.apeescape.registry.ModEnchantments;
import com.callevan.apeescape.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.junit.jupiter.api.Test;

/** A thrown peel becomes a peel block; walking on it slips (banana_slip damage) unless Non-Slip Slippers; Peel Plow. */
class BananaPeelTest {
    /**
     * JUnit makes a new instance for each test method, so these fields are set up again for every
     * test.
     */
    private final ServerLevel level = TestWorld.level();
    private final ServerPlayer player = TestWorld.player(level);
    private final BlockPos under = new BlockPos(0, 64, 0);

    private ItemEntity thrownPeel(double x, double y, boolean landed) {
        ItemEntity peel = new ItemEntity(level, x, y, 0.5, new ItemStack(ModItems.BANANA_PEEL.get()));
        // The velocity gives the item a direction of travel; `landed` alone decides whether it
        // counts as on the ground.
        peel.setDeltaMovement(0.3, -0.2, 0);
        peel.setOnGround(landed);
        level.addFreshEntity(peel);
        // Posting the post-tick event runs the mod's peel handler once without moving the entity,
        // so the result depends only on the state set above.
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(peel));
        return peel;
    }

    private ItemStack enchanted(ItemStack stack, ResourceKey<Enchantment> key) {
        // Starts from an empty component, so the stack ends up with only this one enchantment at
        // level 1, looked up in the level's registry.
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        enchantments.set(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key), 1);
        stack.set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
        return stack;
    }

    private void peelAt(BlockPos pos, AttachFace face) {
        // Flag 3 in setBlock both notifies neighbours and sends the change to clients; FACE picks
        // floor or wall.
        level.setBlock(pos, ModBlocks.BANANA_PEEL.get().defaultBlockState().setValue(BananaPeelBlock.FACE, face), 3);
    }

    /** The items lying where the peel was (its loot table's drops). */
    private List<ItemEntity> drops() {
        // The box covers just the one block at `under`, so only items dropped inside it are
        // counted.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(under));
    }

    @Test
    void aThrownPeelLandsAsAPeelBlockOrHitsAPlayer() {
        // A peel resting at x 4.5 becomes a floor peel in block (4, 64, 0), and the item entity is
        // removed.
        ItemEntity landed = thrownPeel(4.5, 64, true);
        assertTrue(landed.isRemoved());
        BlockState placed = level.getBlockState(new BlockPos(4, 64, 0));
        assertTrue(placed.is(ModBlocks.BANANA_PEEL.get()));
        assertEquals(AttachFace.FLOOR, placed.getValue(BananaPeelBlock.FACE));

        // Still in the air at the player's position, the peel hits the player instead: 1 damage
        // (20 to 19) and Slowness amplifier 1.
        ItemEntity flying = thrownPeel(0.5, 64.5, false);
        assertTrue(flying.isRemoved());
        assertEquals(19.0F, player.getHealth());
        assertEquals(1, player.getEffect(MobEffects.SLOWNESS).getAmplifier());
    }

    @Test
    void walkingOnAPeelSlips() {
        peelAt(under, AttachFace.FLOOR);
        // The slip check runs inside the player's own tick, so one tick is enough.
        player.tick();
        // Amplifier 255 is far stronger than the hit from a thrown peel, which gives amplifier 1.
        assertEquals(255, player.getEffect(MobEffects.SLOWNESS).getAmplifier());
        assertTrue(player.getLastDamageSource().is(ApeEscape.BANANA_SLIP));
        assertEquals(19.0F, player.getHealth());
        assertTrue(level.getBlockState(under).isAir());
        assertTrue(drops().getFirst().getItem().is(ModItems.BANANA_PEEL.get()), "the peel slipped on drops");
        assertEquals(Pose.FALL_FLYING, player.getPose());
    }

    @Test
    void slipConditions() {
        // a wall peel, or one beside the feet, is not stepped on
        peelAt(under, AttachFace.WALL);
        // This floor peel is one block east of the player's block, so it is not under the feet
        // either.
        peelAt(new BlockPos(1, 64, 0), AttachFace.FLOOR);
        player.tick();
        assertNull(player.getEffect(MobEffects.SLOWNESS));

        // Non-Slip Slippers: no slip, the peel stays
        peelAt(under, AttachFace.FLOOR);
        // A stick is enough, so the check reads the enchantment on whatever is in the feet slot,
        // not the item type.
        player.setItemSlot(EquipmentSlot.FEET, enchanted(new ItemStack(Items.STICK), ModEnchantments.NON_SLIP_SLIPPERS)); // only the enchantment counts
        player.tick();
        assertNull(player.getEffect(MobEffects.SLOWNESS));
        // The peel is not removed when the slip is blocked.
        assertFalse(level.getBlockState(under).isAir());

        // Peel Plow on a dashing Super Hoop clears the peel instead
        player.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        player.setItemInHand(InteractionHand.MAIN_HAND, enchanted(new ItemStack(ModItems.SUPER_HOOP.get()), ModEnchantments.PEEL_PLOW));
        // Ten hoop ticks put the player in a dash; Peel Plow acts only then.
        SuperHoopItem.setHoopTicks(player, 10);
        player.tick();
        assertTrue(level.getBlockState(under).isAir());
        // A ploughed peel is removed without using its loot table, unlike a slipped one.
        assertTrue(drops().isEmpty(), "a ploughed peel drops nothing");
        assertNull(player.getEffect(MobEffects.SLOWNESS));
        // Health still at 20 shows that no part of this test did any damage.
        assertEquals(20.0F, player.getHealth());
    }
}
