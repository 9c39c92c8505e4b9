/*
 * Starts the mod through TestWorld.host() and checks that its content is registered under the
 * apeescape namespace in the vanilla registries. It also checks that exactly the expected network
 * payloads exist and that the creative tabs hold the right items. Each mod entity type must be
 * creatable in a fresh level. Finally, the first config of the mod container must be built from
 * Config.SPEC.
 */
package com.callevan.apeescape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.registry.ModEntities;
import com.callevan.apeescape.registry.ModItems;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.StandInHost;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

/** ApeEscape and its subscribers load the way NeoForge starts them. */
class CommonStartTest {

    @Test
    void registersEverythingUnderTheModId() {
        StandInHost host = TestWorld.host();

        assertEquals(Identifier.fromNamespaceAndPath("apeescape", "time_net"), BuiltInRegistries.ITEM.getKey(ModItems.TIME_NET.get()));
        assertTrue(BuiltInRegistries.BLOCK.containsKey(Identifier.fromNamespaceAndPath("apeescape", "lab_block")));
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(Identifier.fromNamespaceAndPath("apeescape", "pipotchi")));
        assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(Identifier.fromNamespaceAndPath("apeescape", "monkey_head")));
        assertTrue(BuiltInRegistries.MENU.containsKey(Identifier.fromNamespaceAndPath("apeescape", "lab_menu")));
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(Identifier.fromNamespaceAndPath("apeescape", "capture")));
        // Exactly one loot modifier must be registered with the host.
        assertEquals(1, host.lootModifiers().size());

        // every payload of ModNetwork
        List<String> payloads = List.of("bananarang_rightclick", "blue_dash", "blue_shorts_buff", "climb_input", "combo_sync",
                "double_jump", "electromagnet_rightclick", "green_sonar", "lab_feedback", "lab_mission_update", "mark_pipotron_seen",
                "monkey_capture", "pipotchi_hold", "pipotchi_mode", "pipotchi_open_menu", "pipotchi_radar_pos", "sky_blue_shorts_buff",
                "switch_ammo", "trade_shorts", "white_tnt_bomb", "yellow_shorts_buff");
        for (String id : payloads) {
            // A missing payload fails with its own name as the message.
            assertTrue(NetworkRegistry.payloads().containsKey(Identifier.fromNamespaceAndPath("apeescape", id)), id);
        }
        // Presence of all 21 names plus an equal count means the mod registers exactly these
        // payloads. A new payload therefore needs its name added to the list.
        assertEquals(payloads.size(), NetworkRegistry.payloads().keySet().stream().filter(id -> id.getNamespace().equals("apeescape")).count());

        // creative tabs: the mod's own tab, and its spawn eggs in the vanilla Spawn Eggs tab
        List<Item> main = host.tabContents().get(ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.fromNamespaceAndPath("apeescape", "main"))).stream().map(ItemStack::getItem).toList();
        assertTrue(main.contains(ModItems.MEGA_PUNCH.get()));
        List<Item> eggs = host.tabContents().get(CreativeModeTabs.SPAWN_EGGS).stream().map(ItemStack::getItem).toList();
        assertTrue(eggs.contains(ModItems.YELLOW_MONKEY_SPAWN_EGG.get()));
        // A non-egg item such as the time net must stay out of the Spawn Eggs tab.
        assertFalse(eggs.contains(ModItems.TIME_NET.get()));

        // attributes for the living entity types (a LivingEntity cannot be made without them), and the config spec
        assertNotNull(DefaultAttributes.getSupplier(ModEntities.RED_MONKEY.get()));
        // Each call gives a fresh level with a stone floor, which type.create needs.
        ServerLevel level = TestWorld.level();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            // EntityType.create may return null, so each apeescape type must actually yield an
            // entity. For living types this also needs their default attributes, as the comment
            // above notes.
            if (id.getNamespace().equals("apeescape")) assertNotNull(type.create(level, EntitySpawnReason.COMMAND), id.toString());
        }
        // getFirst means Config.SPEC must be the first config registered on the container.
        assertEquals(Config.SPEC, host.container().getConfigs().getFirst().getSpec());
    }
}
