package com.callevan.apeescape.item;

import com.callevan.apeescape.mission.Mission;
import com.callevan.apeescape.mission.MissionManager;

import java.util.HashMap;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.phys.Vec3;

/** What the gadget tests share: enchanting a stack, giving missions, holding the use button, reading custom data. */
final class Gadgets {
    private Gadgets() {}

    static ItemStack enchanted(ItemStack stack, ServerLevel level, ResourceKey<Enchantment> key, int enchantLevel) {
        // Existing enchantments are copied in so they survive; set puts this one at the given
        // level.
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(stack.getEnchantments());
        enchantments.set(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key), enchantLevel);
        // The stack is changed in place and returned for chaining.
        stack.set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
        return stack;
    }

    /** Missions as the Lab leaves them after the first one: slot i (bronze, silver, gold) gets progressTypes[i]. */
    static void giveMissions(ServerPlayer player, String... progressTypes) {
        // Both flags are set so the missions given here take the place of the intro mission.
        MissionManager.markLabVisited(player);
        player.getPersistentData().putBoolean("ApeEscapeFirstMissionDone", true);
        ListTag list = new ListTag();
        List<String> tiers = List.of("bronze", "silver", "gold");
        // More than three progress types throws IndexOutOfBoundsException from tiers.get.
        for (int i = 0; i < progressTypes.length; i++) {
            list.add(new Mission("test_" + progressTypes[i], tiers.get(i), progressTypes[i], new HashMap<>(), 10, progressTypes[i], 5).toTag());
        }
        CompoundTag missions = new CompoundTag();
        missions.put("missions", list);
        // This replaces the whole mission tag, dropping any missions given before.
        player.getPersistentData().put("ApeEscapeMission", missions);
    }

    /** Right-click with the main-hand item, held for the given player ticks (the host's use, then one use tick a tick). */
    static void holdUse(Player player, int ticks) {
        // The item's use starts the hold; each player tick then runs one use tick.
        player.getMainHandItem().getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
        for (int i = 0; i < ticks; i++) player.tick();
    }

    /** Turns the player's look to the entity's middle, as the mouse does. */
    static void aimAt(Player player, Entity target) {
        // The direction is normalized so asin below gets a value within -1 to 1.
        Vec3 d = target.position().add(0, target.getBbHeight() / 2, 0).subtract(player.getEyePosition()).normalize();
        // Yaw 0 faces +z and turns toward -x as it grows: a target straight at +x gives -90.
        player.setYRot((float) -Math.toDegrees(Math.atan2(d.x, d.z)));
        // Positive pitch looks down, hence the minus.
        player.setXRot((float) -Math.toDegrees(Math.asin(d.y)));
    }

    static int customInt(ItemStack stack, String key) {
        // Gives -1 when the custom data or key is absent, apart from a real 0.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getIntOr(key, -1);
    }
}
