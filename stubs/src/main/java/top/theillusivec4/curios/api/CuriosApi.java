// Stand-in for Curios' CuriosApi: only the members this mod calls. Each living entity gets a one-slot "head" inventory.
package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Every living entity gets a lasting one-slot "head" inventory, unlike Curios, whose slots come
 * from data and may be absent.
 */
public final class CuriosApi {
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    private CuriosApi() {}

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        return Optional.of(INVENTORIES.computeIfAbsent(entity, e -> {
            ItemStack[] head = {ItemStack.EMPTY};
            IDynamicStackHandler stacks = new IDynamicStackHandler() {
                public int getSlots() { return head.length; }
                public ItemStack getStackInSlot(int slot) { return head[slot]; }
                public void setStackInSlot(int slot, ItemStack stack) { head[slot] = stack; }
            };
            Map<String, ICurioStacksHandler> curios = Map.of("head", () -> stacks);
            return () -> curios;
        }));
    }
}
