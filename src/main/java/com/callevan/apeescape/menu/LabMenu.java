/*
 * Server-driven lab screen that carries a player's mission state as an NBT tag and turns button
 * presses into mission actions. The client builds it through fromNetwork from a tag in the open
 * packet. On the server, each button id is routed to a MissionManager or ProtagonistLevel call. On
 * success the menu re-reads the player's mission tag, stores it here and pushes it to the client
 * in a LabMissionUpdatePayload. Most failed actions send a LabFeedbackPayload text instead. The
 * player inventory is registered only as hidden slots.
 */
package com.callevan.apeescape.menu;

import com.callevan.apeescape.mission.Mission;
import com.callevan.apeescape.mission.MissionManager;
import com.callevan.apeescape.mission.ProtagonistLevel;
import com.callevan.apeescape.network.LabFeedbackPayload;
import com.callevan.apeescape.network.LabMissionUpdatePayload;
import com.callevan.apeescape.registry.ModMenus;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class LabMenu extends AbstractContainerMenu {
    // Button IDs
    public static final int BTN_COMPLETE_0 = 0;
    public static final int BTN_COMPLETE_1 = 1;
    public static final int BTN_COMPLETE_2 = 2;
    public static final int BTN_REROLL_0 = 10;
    public static final int BTN_REROLL_1 = 11;
    public static final int BTN_REROLL_2 = 12;
    public static final int BTN_TRADE_SHORTS = 20;
    public static final int BTN_START_TIMER_0 = 30;
    public static final int BTN_START_TIMER_1 = 31;
    public static final int BTN_START_TIMER_2 = 32;
    public static final int BTN_CLAIM_PIPO_CIRCUIT = 40;

    /**
     * Latest mission state, replaced whole by updateMissionTag after each successful server
     * action; never null once constructed.
     */
    private CompoundTag missionTag;

    // Dummy slots are placed far off-screen
    private static final int HIDDEN_SLOT_X = -5000;
    private static final int HIDDEN_SLOT_Y = -5000;

    public LabMenu(int containerId, Inventory inv, CompoundTag missionTag) {
        super(ModMenus.LAB_MENU.get(), containerId);
        this.missionTag = missionTag != null ? missionTag : new CompoundTag();

        // Add dummy player inventory slots
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Menu slots 0–26 map to inventory indexes 9–35 (row 2, col 3 gives 3 + 18 + 9 =
                // 30), and the hotbar's 0–8 then become menu slots 27–35, all at the hidden
                // position.
                addSlot(new Slot(inv, col + row * 9 + 9, HIDDEN_SLOT_X, HIDDEN_SLOT_Y));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inv, col, HIDDEN_SLOT_X, HIDDEN_SLOT_Y));
        }
    }

    /**
     * Client-side factory: the server must write the mission tag into the buffer as NBT, and a
     * null read becomes an empty tag in the constructor.
     */
    public static LabMenu fromNetwork(int containerId, Inventory inv, FriendlyByteBuf buf) {
        CompoundTag tag = buf.readNbt();
        return new LabMenu(containerId, inv, tag);
    }

    public CompoundTag getMissionTag() {
        return missionTag;
    }

    @Override
    public boolean stillValid(Player player) {
        // There is no distance or block check, so the menu stays open until the player or the
        // server closes it.
        return true;
    }

    /**
     * Replaces the mission state; a null tag becomes an empty one.
     */
    public void updateMissionTag(CompoundTag newMissionTag) {
        this.missionTag = newMissionTag != null ? newMissionTag : new CompoundTag();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Buttons act only on the server; the client-side call returns false and changes nothing.
        if (!(player instanceof ServerPlayer sp)) return false;

        if (id == BTN_COMPLETE_0 || id == BTN_COMPLETE_1 || id == BTN_COMPLETE_2) {
            int slot = id - BTN_COMPLETE_0;
            // The null check covers a mission slot with no mission, and canComplete then decides
            // whether the mission may be finished.
            Mission m = MissionManager.getMissions(sp).get(slot);
            if (m != null && MissionManager.canComplete(sp, m)) {
                MissionManager.completeSlot(sp, slot);
                // Send updated tag back to client
                CompoundTag newTag = MissionManager.getOrCreateMissionTag(sp);
                updateMissionTag(newTag);
                sp.connection.send(new LabMissionUpdatePayload(newTag));
                broadcastFullState();
            } else {
                sp.connection.send(new LabFeedbackPayload(Component.literal("Mission not complete!")));
            }
            return true;
        } else if (id == BTN_REROLL_0 || id == BTN_REROLL_1 || id == BTN_REROLL_2) {
            int slot = id - BTN_REROLL_0;
            // rerollSlot reports failure by returning false, and the failure message names a cost
            // of three shorts.
            if (MissionManager.rerollSlot(sp, slot)) {
                CompoundTag newTag = MissionManager.getOrCreateMissionTag(sp);
                updateMissionTag(newTag);
                sp.connection.send(new LabMissionUpdatePayload(newTag));
                broadcastFullState();
            } else {
                sp.connection.send(new LabFeedbackPayload(Component.literal("Need 3 shorts to reroll.")));
            }
            return true;
        } else if (id == BTN_TRADE_SHORTS) {
            if (MissionManager.tradeOneShortsForXp(sp)) {
                CompoundTag newTag = MissionManager.getOrCreateMissionTag(sp);
                updateMissionTag(newTag);
                sp.connection.send(new LabMissionUpdatePayload(newTag));
                broadcastFullState();
            } else {
                sp.connection.send(new LabFeedbackPayload(Component.literal("No monkey shorts to trade!")));
            }
            return true;
        } else if (id == BTN_CLAIM_PIPO_CIRCUIT) {
            // Unlike the other actions, a failed claim sends no feedback at all.
            if (ProtagonistLevel.claimPendingPipoCircuit(sp)) {
                CompoundTag newTag = MissionManager.getOrCreateMissionTag(sp);
                updateMissionTag(newTag);
                sp.connection.send(new LabMissionUpdatePayload(newTag));
                broadcastFullState();
            }
            return true;
        } else if (id == BTN_START_TIMER_0 || id == BTN_START_TIMER_1 || id == BTN_START_TIMER_2) {
            int slot = id - BTN_START_TIMER_0;
            // A started timer only refreshes the mission tag; no broadcastFullState follows here.
            if (MissionManager.startTimerMission(sp, slot)) {
                CompoundTag newTag = MissionManager.getOrCreateMissionTag(sp);
                updateMissionTag(newTag);
                sp.connection.send(new LabMissionUpdatePayload(newTag));
            }
            return true;
        }

        // Unknown ids return false so the caller treats the click as unhandled.
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click moves nothing, since the only slots are the hidden inventory slots.
        return ItemStack.EMPTY;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        super.clicked(slotId, button, clickType, player);
    }
}
