package com.callevan.apeescape.client;

import com.callevan.apeescape.item.SlingbackItem;
import com.callevan.apeescape.network.SwitchAmmoPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Handles input for the Slingback weapon (mouse scroll and number keys for ammo type switching).
 */
@EventBusSubscriber(modid = "apeescape", value = Dist.CLIENT)
public class SlingbackInputHandler {

    /**
     * Handle mouse scroll to switch ammo type when holding shift with Slingback.
     * Supports scrolling in either hand (main hand preferred).
     */
    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;

        Player player = mc.player;
        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();

        // Check if holding slingback in either hand
        boolean hasSlingback = mainHand.getItem() instanceof SlingbackItem ||
                              offHand.getItem() instanceof SlingbackItem;

        if (!hasSlingback) return;

        // Only switch ammo when shift is held and scrolling
        if (!player.isShiftKeyDown()) return;

        double scrollDelta = event.getScrollDeltaY();
        if (scrollDelta == 0) return;

        // Prefer slingback in main hand if both hands have it
        boolean isMainHand = mainHand.getItem() instanceof SlingbackItem;
        ItemStack slingbackStack = isMainHand ? mainHand : offHand;
        boolean next = scrollDelta > 0;

        if (slingbackStack.getItem() instanceof SlingbackItem slingback) {
            SlingbackItem.AmmoType current = slingback.getCurrentAmmoType(slingbackStack);
            SlingbackItem.AmmoType newType = next ? SlingbackItem.AmmoType.next(current)
                    : SlingbackItem.AmmoType.previous(current);

            // Send packet to server to change ammo
            ClientPacketListener connection = mc.getConnection();
            if (connection != null) {
                connection.send(new SwitchAmmoPayload(newType.getId(), isMainHand));
            }

            // Consume the scroll event so it doesn't change hotbar slot
            event.setCanceled(true);
        }
    }

    /**
     * Handle number keys (1, 2, 3) to switch ammo type when holding shift with Slingback.
     * Supports switching in either hand (main hand preferred).
     */
    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;

        // Only handle key press events
        if (event.getAction() != 1) return; // 1 = PRESS

        Player player = mc.player;
        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();

        // Check if holding slingback in either hand
        boolean hasSlingback = mainHand.getItem() instanceof SlingbackItem ||
                              offHand.getItem() instanceof SlingbackItem;

        if (!hasSlingback) return;

        // Only switch ammo when shift is held
        if (!player.isShiftKeyDown()) return;

        int key = event.getKey();
        SlingbackItem.AmmoType targetType = null;

        if (key == GLFW.GLFW_KEY_1) {
            targetType = SlingbackItem.AmmoType.PELLET;
        } else if (key == GLFW.GLFW_KEY_2) {
            targetType = SlingbackItem.AmmoType.ROCKET;
        } else if (key == GLFW.GLFW_KEY_3) {
            targetType = SlingbackItem.AmmoType.RICOCHET;
        }

        if (targetType != null) {
            // Prefer slingback in main hand if both hands have it
            boolean isMainHand = mainHand.getItem() instanceof SlingbackItem;
            ItemStack slingbackStack = isMainHand ? mainHand : offHand;

            if (slingbackStack.getItem() instanceof SlingbackItem) {
                // Send packet to server to change ammo
                ClientPacketListener connection = mc.getConnection();
                if (connection != null) {
                    connection.send(new SwitchAmmoPayload(targetType.getId(), isMainHand));
                }
            }
        }
    }
}
