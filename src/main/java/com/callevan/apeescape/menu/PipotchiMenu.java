/*
 * Container menu for a Pipotchi companion that shows the creature's 18-slot inventory beside the
 * player's inventory and turns button presses into behaviour changes. The client rebuilds it from
 * an entity id in fromNetwork. If that entity is missing, a blank 18-slot container is used
 * instead and the menu reports itself invalid. Shift-clicks and ordinary clicks both end, on the
 * server, by asking the entity to refresh its variant from its inventory, so a change in the
 * mini-shorts slot shows on the creature. Buttons switch mode, toggle flutter hold, and start,
 * cycle or cancel biome guidance.
 */
package com.callevan.apeescape.menu;

import com.callevan.apeescape.biomenav.PipotchiBiomeType;
import com.callevan.apeescape.entity.PipotchiEntity;
import com.callevan.apeescape.item.MiniShortsItem;
import com.callevan.apeescape.registry.ModMenus;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class PipotchiMenu extends AbstractContainerMenu {
    /**
     * Biome buttons use ids from BTN_BIOME_BASE upward, one per PipotchiBiomeType constant in
     * declaration order.
     */
    public static final int BTN_STAY = 0;
    public static final int BTN_NAV = 1;
    public static final int BTN_FLUTTER_HOLD = 2;
    public static final int BTN_BIOME_BASE = 10;

    /**
     * Null on the client when the entity id did not resolve; each use checks for that first.
     */
    private final PipotchiEntity pipotchi;
    private final SimpleContainer pipotchiInventory;

    // Slot index ranges
    private static final int MEDAL_SLOT_START = 0;   // 0-1: medal slots
    private static final int MINISHORTS_SLOT = 2;     // 2: mini-shorts slot
    private static final int PIPOTCHI_STORAGE_START = 3; // 3-17: 3x5 grid
    private static final int PIPOTCHI_STORAGE_END = 17;
    private static final int PLAYER_INVENTORY_START = 18; // 18-44: player inv
    private static final int PLAYER_HOTBAR_START = 45;    // 45-53: hotbar
    private static final int INVENTORY_SIZE = 18; // 18 Pipotchi slots

    public PipotchiMenu(int containerId, Inventory playerInventory, PipotchiEntity pipotchi) {
        super(ModMenus.PIPOTCHI_MENU.get(), containerId);
        this.pipotchi = pipotchi;
        this.pipotchiInventory = pipotchi != null ? pipotchi.getInventory() : new SimpleContainer(INVENTORY_SIZE);

        // Mini-shorts slot (accepts only MiniShortsItem)
        addSlot(new Slot(pipotchiInventory, MINISHORTS_SLOT, 8, 18) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.getItem() instanceof MiniShortsItem;
            }
        });

        // Medal slots (nothing can be placed by the player)
        for (int i = 0; i < 2; i++) {
            // Only placement is blocked; the default slot still lets a player take a medal out.
            addSlot(new Slot(pipotchiInventory, i, 8, 36 + i * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }
            });
        }

        // Slot 3-17: Pipotchi storage (3x5 grid, right side)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 5; col++) {
                // Container indexes 3–17 fill row by row, five per row: row 1, col 2 gives index 3
                // + 2 + 5 = 10, drawn at x 116, y 36.
                int index = 3 + col + row * 5;
                addSlot(new Slot(pipotchiInventory, index, 80 + col * 18, 18 + row * 18));
            }
        }

        // Player main inventory (3x9)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indexes 9–35 are the main rows, while the hotbar's 0–8 come last as
                // menu slots 45–53.
                int index = col + row * 9 + 9;
                addSlot(new Slot(playerInventory, index, 8 + col * 18, 84 + row * 18));
            }
        }

        // Player hotbar
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
        }
    }

    public static PipotchiMenu fromNetwork(int containerId, Inventory inv, FriendlyByteBuf buf) {
        // The server must write the entity's network id as a varint; it is looked up in the
        // player's current level.
        int entityId = buf.readVarInt();
        Player player = inv.player;
        PipotchiEntity pipotchi = null;
        if (player.level().getEntity(entityId) instanceof PipotchiEntity e) {
            pipotchi = e;
        }
        return new PipotchiMenu(containerId, inv, pipotchi);
    }

    public PipotchiEntity getPipotchi() {
        return pipotchi;
    }

    @Override
    public boolean stillValid(Player player) {
        // A squared distance under 64 keeps the player within 8 blocks, and a missing or dead
        // entity makes the menu invalid.
        return pipotchi != null && pipotchi.isAlive() && pipotchi.distanceToSqr(player) < 64.0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        // A slot with nothing in it returns EMPTY, which tells the caller nothing moved.
        if (slot == null || !slot.hasItem()) return result;

        ItemStack stackInSlot = slot.getItem();
        // The copy is the pre-move stack returned to the caller, while stackInSlot itself is
        // shrunk in place by moveItemStackTo.
        result = stackInSlot.copy();

        // Each moveItemStackTo end index is exclusive, so PIPOTCHI_STORAGE_END + 1 includes slot
        // 17 and PLAYER_HOTBAR_START + 9 reaches slot 53.
        if (index >= PLAYER_INVENTORY_START) {
            // Player inventory → shorts/medal slots, then storage, then the other player section
            if (index >= PLAYER_HOTBAR_START) {
                if (!moveItemStackTo(stackInSlot, MEDAL_SLOT_START, PIPOTCHI_STORAGE_START, false) &&
                    !moveItemStackTo(stackInSlot, PIPOTCHI_STORAGE_START, PIPOTCHI_STORAGE_END + 1, false) &&
                    !moveItemStackTo(stackInSlot, PLAYER_INVENTORY_START, PLAYER_HOTBAR_START, false)) {
                    return ItemStack.EMPTY;
                }
            } else {
                if (!moveItemStackTo(stackInSlot, MEDAL_SLOT_START, PIPOTCHI_STORAGE_START, false) &&
                    !moveItemStackTo(stackInSlot, PIPOTCHI_STORAGE_START, PIPOTCHI_STORAGE_END + 1, false) &&
                    !moveItemStackTo(stackInSlot, PLAYER_HOTBAR_START, PLAYER_HOTBAR_START + 9, false)) {
                    return ItemStack.EMPTY;
                }
            }
        } else if (index >= PIPOTCHI_STORAGE_START) {
            // Pipotchi storage → shorts/medal slots, then player inventory
            if (!moveItemStackTo(stackInSlot, MEDAL_SLOT_START, PIPOTCHI_STORAGE_START, false) &&
                !moveItemStackTo(stackInSlot, PLAYER_INVENTORY_START, PLAYER_HOTBAR_START + 9, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            // Shorts/medal slots → storage, then player inventory
            if (!moveItemStackTo(stackInSlot, PIPOTCHI_STORAGE_START, PIPOTCHI_STORAGE_END + 1, false) &&
                !moveItemStackTo(stackInSlot, PLAYER_INVENTORY_START, PLAYER_HOTBAR_START + 9, false)) {
                return ItemStack.EMPTY;
            }
        }

        // An emptied source slot is cleared through setByPlayer, and a partly moved one is only
        // marked changed.
        if (stackInSlot.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        // Refresh the variant in case the mini-shorts slot changed
        if (pipotchi != null && !pipotchi.level().isClientSide()) {
            pipotchi.refreshVariantFromInventory();
        }

        return result;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Every button needs a server player and a resolved entity; otherwise the press is ignored
        // with false.
        if (!(player instanceof ServerPlayer sp) || pipotchi == null) return false;
        if (id == BTN_STAY) {
            // Mode value 2 is set directly, and the menu closes right after.
            pipotchi.setMode((byte) 2);
            sp.closeContainer();
            return true;
        }
        if (id == BTN_FLUTTER_HOLD) {
            // Flips the current setting, and the menu stays open.
            pipotchi.setFlutterHoldEnabled(!pipotchi.isFlutterHoldEnabled());
            return true;
        }
        if (id == BTN_NAV) {
            // Pressed while not guiding, the button does nothing but still counts as handled.
            if (pipotchi.isGuidingBiome()) {
                pipotchi.cancelBiomeGuide(sp, true);
                sp.closeContainer();
            }
            return true;
        }
        if (id >= BTN_BIOME_BASE) {
            int index = id - BTN_BIOME_BASE;
            // Out-of-range ids fall through to false; for example, id 12 selects values()[2].
            if (index >= 0 && index < PipotchiBiomeType.values().length) {
                PipotchiBiomeType biome = PipotchiBiomeType.values()[index];
                // Pressing the biome already being guided cycles onward rather than restarting the
                // same guide.
                if (pipotchi.isGuidingBiome() && pipotchi.getGuidedBiomeType() == biome) {
                    pipotchi.startBiomeGuideCycleToNext(sp, biome);
                } else {
                    pipotchi.startBiomeGuide(sp, biome);
                }
                sp.closeContainer();
                return true;
            }
        }
        return false;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        super.clicked(slotId, button, clickType, player);
        // Any click, even one that changed nothing, triggers the refresh on the server.
        if (pipotchi != null && !pipotchi.level().isClientSide()) {
            pipotchi.refreshVariantFromInventory();
        }
    }
}
