/*
 * Reads the first stack of the entity's Curios head slot through the typed Curios API and returns
 * ItemStack.EMPTY whenever the inventory, the slot or its stacks are missing.
 */
package com.callevan.apeescape.client.cosmetic;

import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Direct Curios API access, kept in its own class so callers can catch
 * failures when Curios classes are unavailable.
 */
public final class CuriosIntegration {
    private static final String HEAD_SLOT = "head";

    private CuriosIntegration() {}

    /**
     * Looks up the "head" key and falls back to "curios:head" only when the first key is absent.
     */
    public static ItemStack getCosmeticHead(LivingEntity entity) {
        Optional<ICuriosItemHandler> optional = CuriosApi.getCuriosInventory(entity);
        if (optional.isEmpty()) {
            return ItemStack.EMPTY;
        }

        ICuriosItemHandler handler = optional.get();
        Map<String, ICurioStacksHandler> curios = handler.getCurios();
        ICurioStacksHandler stacksHandler = curios.get(HEAD_SLOT);
        if (stacksHandler == null) {
            stacksHandler = curios.get("curios:head");
        }

        if (stacksHandler == null) {
            return ItemStack.EMPTY;
        }

        IDynamicStackHandler stacks = stacksHandler.getStacks();
        // Checking for zero slots keeps the read of index 0 within range.
        if (stacks == null || stacks.getSlots() == 0) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = stacks.getStackInSlot(0);
        // A null stack is normalized to EMPTY, so callers can call isEmpty directly.
        return stack == null ? ItemStack.EMPTY : stack;
    }
}
