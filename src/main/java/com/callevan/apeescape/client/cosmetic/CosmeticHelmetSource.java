/*
 * Combines the entity's vanilla head equipment with the first stack of a Curios head slot into one
 * HelmetResult. Curios is consulted only when the mod is loaded. The typed CuriosIntegration call
 * runs first inside a catch, so missing classes or runtime errors fall through. If it yields
 * nothing, three reflective lookups run in a fixed order, each against two possible CuriosApi
 * class names, and the first non-empty stack wins. Every Curios path catches its own failures and
 * ends with ItemStack.EMPTY, so a broken or absent Curios never throws out of getHelmets.
 */
package com.callevan.apeescape.client.cosmetic;

import com.callevan.apeescape.ApeEscape;

import java.lang.reflect.Method;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/**
 * Resolves which helmets the player is wearing — both the vanilla head slot and
 * any cosmetic head item in Curios.
 *
 * Curios is queried directly first, then through reflection-based fallbacks.
 */
public final class CosmeticHelmetSource {
    private CosmeticHelmetSource() {}

    /**
     * Both has-methods treat null and empty stacks alike, so callers can test presence without
     * null checks of their own.
     */
    public record HelmetResult(ItemStack vanillaHelmet, ItemStack cosmeticHelmet) {
        public boolean hasVanilla() { return vanillaHelmet != null && !vanillaHelmet.isEmpty(); }
        public boolean hasCosmetic() { return cosmeticHelmet != null && !cosmeticHelmet.isEmpty(); }
        public boolean hasAny() { return hasVanilla() || hasCosmetic(); }
    }

    /**
     * Only the slot-helper lookup uses this namespaced Identifier; the map lookups use the plain
     * string keys "head" and "curios:head" instead.
     */
    private static final Identifier COSMETIC_HEAD_SLOT =
        Identifier.fromNamespaceAndPath("curios", "head");
    private static final String CURIOS_MOD_ID = "curios";
    private static final String HEAD_SLOT_ID = "head";

    /**
     * Returns both the vanilla head equipment item and any cosmetic item in the
     * Curios head slot.
     */
    public static HelmetResult getHelmets(LivingEntity entity) {
        ItemStack vanilla = entity.getItemBySlot(EquipmentSlot.HEAD);

        // EMPTY is the default, so with Curios absent the cosmetic half is never null and no
        // Curios class is touched.
        ItemStack cosmetic = ItemStack.EMPTY;
        if (ModList.get().isLoaded(CURIOS_MOD_ID)) {
            cosmetic = getCosmeticFromCurios(entity);
        }

        return new HelmetResult(vanilla, cosmetic);
    }

    private static ItemStack getCosmeticFromCurios(LivingEntity entity) {
        // Catching Throwable also covers the linkage error raised when the compiled-against Curios
        // classes are missing at runtime. An empty direct result also falls through, so an empty
        // slot costs up to three more lookups.
        try {
            ItemStack direct = CuriosIntegration.getCosmeticHead(entity);
            if (!direct.isEmpty()) return direct;
        } catch (Throwable ignored) {
            // Fall through to reflection fallbacks.
        }

        ItemStack result;

        // The order matters: the first strategy that returns a non-empty stack ends the search,
        // and later ones never run.
        result = tryCuriosInventoryApi(entity);
        if (!result.isEmpty()) return result;

        result = trySlotHelperApi(entity);
        if (!result.isEmpty()) return result;

        result = tryCuriosHandlerApi(entity);
        if (!result.isEmpty()) return result;

        return ItemStack.EMPTY;
    }

    private static ItemStack tryCuriosInventoryApi(LivingEntity entity) {
        // Each candidate class name is tried in turn; Class.forName failing for an absent package
        // is caught and the loop moves to the next name.
        for (String apiClass : new String[]{
                "top.theillusivec4.curios.api.CuriosApi",
                "top.illusivesoulworks.curios.api.CuriosApi"}) {
            try {
                Class<?> curiosApi = Class.forName(apiClass);
                Method getCuriosInventory = curiosApi.getMethod("getCuriosInventory", LivingEntity.class);
                Object handlerOpt = getCuriosInventory.invoke(null, entity);
                if (handlerOpt == null) continue;
                // The inventory result is Optional-like and is unwrapped reflectively; a null
                // means no handler, and the next class name is tried.
                Object handler = invokeOptionalResolve(handlerOpt);
                if (handler == null) continue;

                Method getCurios = handler.getClass().getMethod("getCurios");
                Object curiosMap = getCurios.invoke(handler);
                if (curiosMap == null) continue;

                Method mapGet = curiosMap.getClass().getMethod("get", Object.class);
                // The plain key is tried before the namespaced one; an empty stack under "head"
                // still lets "curios:head" be checked.
                for (String slotKey : new String[]{HEAD_SLOT_ID, "curios:head"}) {
                    Object stacksHandler = mapGet.invoke(curiosMap, slotKey);
                    if (stacksHandler == null) continue;
                    Method getStacks = stacksHandler.getClass().getMethod("getStacks");
                    Object stacks = getStacks.invoke(stacksHandler);
                    if (stacks == null) continue;
                    Method getStackInSlot = stacks.getClass().getMethod("getStackInSlot", int.class);
                    // Only slot index 0 is read, so any further head slots are ignored.
                    Object stack = getStackInSlot.invoke(stacks, 0);
                    if (stack instanceof ItemStack is && !is.isEmpty()) {
                        return is;
                    }
                }
            } catch (Throwable ignored) {}
        }
        return ItemStack.EMPTY;
    }

    private static ItemStack trySlotHelperApi(LivingEntity entity) {
        for (String apiClass : new String[]{
                "top.theillusivec4.curios.api.CuriosApi",
                "top.illusivesoulworks.curios.api.CuriosApi"}) {
            try {
                Class<?> curiosApi = Class.forName(apiClass);
                Method getSlotHelper = curiosApi.getMethod("getSlotHelper");
                Object slotHelper = getSlotHelper.invoke(null);
                if (slotHelper == null) continue;

                Method findFirstCurio = slotHelper.getClass().getMethod(
                        "findFirstCurio", LivingEntity.class, Identifier.class);
                // Unlike the map-based paths, this asks Curios to search by slot identifier rather
                // than reading the handler's map.
                Object slotResult = findFirstCurio.invoke(slotHelper, entity, COSMETIC_HEAD_SLOT);
                if (slotResult == null) continue;

                // Once a non-null slot result exists, its stack is returned even if empty, so the
                // second class name is not tried.
                return extractStackFromSlotResult(slotResult);
            } catch (Throwable ignored) {}
        }
        return ItemStack.EMPTY;
    }

    private static ItemStack tryCuriosHandlerApi(LivingEntity entity) {
        for (String apiClass : new String[]{
                "top.theillusivec4.curios.api.CuriosApi",
                "top.illusivesoulworks.curios.api.CuriosApi"}) {
            try {
                Class<?> curiosApi = Class.forName(apiClass);
                Method getCuriosHelper = curiosApi.getMethod("getCuriosHelper");
                Object helper = getCuriosHelper.invoke(null);
                if (helper == null) continue;
                Method getCuriosHandler = helper.getClass().getMethod("getCuriosHandler", LivingEntity.class);
                Object handlerOpt = getCuriosHandler.invoke(helper, entity);
                if (handlerOpt == null) continue;
                Object handler = invokeOptionalResolve(handlerOpt);
                if (handler == null) continue;

                Method getCurios = handler.getClass().getMethod("getCurios");
                Object curiosMap = getCurios.invoke(handler);
                if (curiosMap == null) continue;

                Method mapGet = curiosMap.getClass().getMethod("get", Object.class);
                Object stacksHandler = mapGet.invoke(curiosMap, HEAD_SLOT_ID);
                // The namespaced key is used only when "head" is missing entirely, not when it
                // holds an empty stack.
                if (stacksHandler == null) stacksHandler = mapGet.invoke(curiosMap, "curios:head");
                if (stacksHandler == null) continue;

                Method getStacks = stacksHandler.getClass().getMethod("getStacks");
                Object stacks = getStacks.invoke(stacksHandler);
                if (stacks == null) continue;

                Method getStackInSlot = stacks.getClass().getMethod("getStackInSlot", int.class);
                Object stack = getStackInSlot.invoke(stacks, 0);
                // The slot-0 stack is returned even when empty, so the remaining class name is
                // tried only after a null or a thrown error.
                return stack instanceof ItemStack is ? is : ItemStack.EMPTY;
            } catch (Throwable ignored) {}
        }
        return ItemStack.EMPTY;
    }

    /**
     * Tries orElse(null) directly, as on java.util.Optional; if that fails, calls resolve() and
     * then orElse(null) on its result. Returns null on any failure, logging only when the second
     * stage fails.
     */
    private static Object invokeOptionalResolve(Object optional) {
        if (optional == null) return null;
        try {
            Method orElse = optional.getClass().getMethod("orElse", Object.class);
            // The cast makes the varargs call pass one null argument rather than a null argument
            // array, which would mean zero arguments.
            return orElse.invoke(optional, (Object) null);
        } catch (Throwable ignored) {}
        try {
            Method resolve = optional.getClass().getMethod("resolve");
            Object resolved = resolve.invoke(optional);
            if (resolved == null) return null;
            Method orElse = resolved.getClass().getMethod("orElse", Object.class);
            return orElse.invoke(resolved, (Object) null);
        } catch (Throwable t) {
            ApeEscape.LOGGER.debug("Optional resolve failed: {}", t.getMessage());
            return null;
        }
    }

    private static ItemStack extractStackFromSlotResult(Object slotResult) {
        // Accessor names are tried in order, record-style first, then getter-style; the first one
        // that returns an ItemStack wins, even if that stack is empty.
        for (String methodName : new String[]{"stack", "item", "getStack", "getItem"}) {
            try {
                Method m = slotResult.getClass().getMethod(methodName);
                Object stack = m.invoke(slotResult);
                if (stack instanceof ItemStack is) {
                    return is;
                }
            } catch (Throwable ignored) {}
        }
        return ItemStack.EMPTY;
    }
}
