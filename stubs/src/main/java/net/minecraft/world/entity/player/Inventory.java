// Stand-in for Minecraft 1.21.11's Inventory: 36 slots, then feet/legs/chest/head and offhand (the player's equipment).
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    private static final EquipmentSlot[] EQUIPMENT = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};
    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    private int selected;

    public Inventory(Player player) { this.player = player; }

    public int getSelectedSlot() { return selected; }
    public ItemStack getSelectedItem() { return items.get(selected); }

    @Override public int getContainerSize() { return items.size() + EQUIPMENT.length; }
    @Override public ItemStack getItem(int slot) { return slot < items.size() ? items.get(slot) : player.getItemBySlot(EQUIPMENT[slot - items.size()]); }
    @Override public void setItem(int slot, ItemStack stack) {
        if (slot < items.size()) items.set(slot, stack);
        else player.setItemSlot(EQUIPMENT[slot - items.size()], stack);
    }
    @Override public ItemStack removeItem(int slot, int count) {
        ItemStack stack = getItem(slot);
        return stack.isEmpty() || count <= 0 ? ItemStack.EMPTY : stack.split(count);
    }
    /**
     * Keeps no change counter, unlike Minecraft.
     */
    @Override public void setChanged() {}
    @Override public void clearContent() { for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY); }

    public int countItem(Item item) {
        int count = 0;
        for (int i = 0; i < getContainerSize(); i++) if (getItem(i).is(item)) count += getItem(i).getCount();
        return count;
    }

    /** Stacks onto matching stacks of the 36 slots, then into empty ones; the stack shrinks by what fit. True when all fit. */
    public boolean add(ItemStack stack) {
        // Starts at slot 0, unlike Minecraft, which first tries the selected slot and the offhand.
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack here = items.get(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack) && here.getCount() < here.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                here.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                // Puts the whole rest in one slot even above its max stack size, where Minecraft
                // splits it into slot-sized parts.
                items.set(i, stack.copyAndClear());
            }
        }
        return stack.isEmpty();
    }

    /** Each stack's inventoryTick, as the server runs it every player tick. */
    public void tick() {
        if (!(player.level() instanceof ServerLevel level)) return;
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            EquipmentSlot slot = i == selected ? EquipmentSlot.MAINHAND : i >= items.size() ? EQUIPMENT[i - items.size()] : null;
            if (!stack.isEmpty()) stack.getItem().inventoryTick(stack, level, player, slot);
        }
    }
}
