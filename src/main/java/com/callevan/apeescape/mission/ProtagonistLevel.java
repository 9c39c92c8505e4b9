/*
 * Tracks a player's protagonist level and XP percent, a Pipotron unread flag, a count of pending
 * Pipo Circuit rewards and a seen flag per shop milestone, all in one compound tag inside the
 * player's persistent data. Every accessor goes through getOrCreateTag, and every mutator writes
 * the tag back under the same key after changing it. addXpPercent rolls XP over into levels and
 * calls ProgressionManager.onLevelUp for each level gained, while claimPendingPipoCircuit turns
 * one pending count into an inventory item. writeToTag copies the core values into another tag
 * that the FromTag readers read back.
 */
package com.callevan.apeescape.mission;

import com.callevan.apeescape.network.LabFeedbackPayload;
import com.callevan.apeescape.registry.ModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Protagonist level from accumulated XP. Server-side only, stored on player persistent data.
 */
public final class ProtagonistLevel {

    private static final String NBT_KEY = "ApeEscapeProtagonist";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_XP_PERCENT = "xpPercent";
    private static final String KEY_PIPOTRON_UNREAD = "pipotronEntryUnread";
    private static final String KEY_PENDING_PIPO_CIRCUITS = "pendingPipoCircuits";
    private static final String KEY_SEEN_SHOP_5 = "seenShop5";
    private static final String KEY_SEEN_SHOP_9 = "seenShop9";
    private static final String KEY_SEEN_SHOP_10 = "seenShop10";
    private static final String KEY_SEEN_SHOP_12 = "seenShop12";
    private static final String KEY_SEEN_SHOP_20 = "seenShop20";
    private static final String KEY_SEEN_SHOP_22 = "seenShop22";
    private static final String KEY_SEEN_SHOP_25 = "seenShop25";

    /** Returns NBT key for "seen" intro at this shop milestone, or null if no intro for this level. */
    private static String shopMilestoneKey(int level) {
        // Only levels 5, 9, 10, 12, 20, 22 and 25 have an intro; any other level maps to null.
        return switch (level) {
            case 5 -> KEY_SEEN_SHOP_5;
            case 9 -> KEY_SEEN_SHOP_9;
            case 10 -> KEY_SEEN_SHOP_10;
            case 12 -> KEY_SEEN_SHOP_12;
            case 20 -> KEY_SEEN_SHOP_20;
            case 22 -> KEY_SEEN_SHOP_22;
            case 25 -> KEY_SEEN_SHOP_25;
            default -> null;
        };
    }

    /** True if the player has already seen the shop milestone intro for this level (or the level has none). */
    public static boolean isShopMilestoneSeen(ServerPlayer player, int level) {
        String key = shopMilestoneKey(level);
        // Levels without an intro count as seen, so no intro is ever reported as due for them.
        if (key == null) return true;
        // Only the key's presence is checked, not its boolean value.
        return getOrCreateTag(player).contains(key);
    }

    /** Mark that the player has seen the shop milestone intro for this level. */
    public static void markShopMilestoneSeen(ServerPlayer player, int level) {
        String key = shopMilestoneKey(level);
        // For levels without an intro nothing is stored.
        if (key == null) return;
        CompoundTag tag = getOrCreateTag(player);
        tag.putBoolean(key, true);
        // Writing the tag back keeps the change whatever tag instance getOrCreateTag returned.
        player.getPersistentData().put(NBT_KEY, tag);
    }

    private ProtagonistLevel() {}

    public static int getLevel(ServerPlayer player) {
        CompoundTag tag = getOrCreateTag(player);
        // Level defaults to 1, matching the value getOrCreateTag writes for a new player.
        return tag.getIntOr(KEY_LEVEL, 1);
    }

    public static float getXpPercent(ServerPlayer player) {
        CompoundTag tag = getOrCreateTag(player);
        return tag.getFloatOr(KEY_XP_PERCENT, 0f);
    }

    /** Add XP in percent points (0–100 per level). At 100+ we roll over to the next level. */
    public static void addXpPercent(ServerPlayer player, float percent) {
        // Zero or negative amounts are ignored, so XP never decreases here.
        if (percent <= 0) return;
        CompoundTag tag = getOrCreateTag(player);
        float current = tag.getFloatOr(KEY_XP_PERCENT, 0f);
        int level = tag.getIntOr(KEY_LEVEL, 1);
        current += percent;
        int levelBefore = level;
        // Example: level 1 at 80 plus 150 gives 230, then 130 at level 2, then 30 at level 3.
        while (current >= 100f) {
            current -= 100f;
            level++;
        }
        tag.putFloat(KEY_XP_PERCENT, current);
        tag.putInt(KEY_LEVEL, level);
        // The new level and remainder are saved before the level-up loop, so code run from
        // onLevelUp already sees them.
        player.getPersistentData().put(NBT_KEY, tag);
        // Levels are handled one at a time in ascending order, so a jump over several levels fires
        // onLevelUp for each of them.
        for (int L = levelBefore + 1; L <= level; L++) {
            ProgressionManager.onLevelUp(player, L);
            // Vanilla XP grows 10% per level: level 2 gives (int) 16.5 = 16, level 3 gives 18.
            player.giveExperiencePoints((int) (15f * (1f + (L - 1) * 0.1f)));
        }
    }

    public static boolean isPipotronEntryUnread(ServerPlayer player) {
        return getOrCreateTag(player).getBooleanOr(KEY_PIPOTRON_UNREAD, false);
    }

    public static void setPipotronEntryUnread(ServerPlayer player) {
        CompoundTag tag = getOrCreateTag(player);
        tag.putBoolean(KEY_PIPOTRON_UNREAD, true);
        player.getPersistentData().put(NBT_KEY, tag);
    }

    public static void setPipotronEntryRead(ServerPlayer player) {
        CompoundTag tag = getOrCreateTag(player);
        tag.putBoolean(KEY_PIPOTRON_UNREAD, false);
        player.getPersistentData().put(NBT_KEY, tag);
    }

    public static int getPendingPipoCircuits(ServerPlayer player) {
        // A negative stored count is reported as 0.
        return Math.max(0, getOrCreateTag(player).getIntOr(KEY_PENDING_PIPO_CIRCUITS, 0));
    }

    public static int getPendingPipoCircuitsFromTag(CompoundTag tag) {
        return Math.max(0, tag.getIntOr(KEY_PENDING_PIPO_CIRCUITS, 0));
    }

    public static void addPendingPipoCircuit(ServerPlayer player) {
        CompoundTag tag = getOrCreateTag(player);
        // A negative stored count is treated as 0 before adding one.
        tag.putInt(KEY_PENDING_PIPO_CIRCUITS, Math.max(0, tag.getIntOr(KEY_PENDING_PIPO_CIRCUITS, 0)) + 1);
        player.getPersistentData().put(NBT_KEY, tag);
    }

    public static boolean claimPendingPipoCircuit(ServerPlayer player) {
        CompoundTag tag = getOrCreateTag(player);
        int pending = Math.max(0, tag.getIntOr(KEY_PENDING_PIPO_CIRCUITS, 0));
        // Each failure path sends the player a feedback message and leaves the pending count
        // unchanged.
        if (pending <= 0) {
            player.connection.send(new LabFeedbackPayload(Component.literal("No Pipo Circuits are ready yet.")));
            return false;
        }
        ItemStack reward = new ItemStack((ItemLike) ModItems.PIPO_CIRCUIT.get(), 1);
        // hasSpaceFor looks for an empty slot or a matching stack with room before the add is
        // attempted.
        if (!hasSpaceFor(player.getInventory(), reward)) {
            player.connection.send(new LabFeedbackPayload(Component.literal("Make room in your inventory first.")));
            return false;
        }
        // The result of add is still checked, and the count is decremented only after the item is
        // in the inventory, so a failed add costs no pending circuit.
        if (!player.getInventory().add(reward)) {
            player.connection.send(new LabFeedbackPayload(Component.literal("Make room in your inventory first.")));
            return false;
        }
        tag.putInt(KEY_PENDING_PIPO_CIRCUITS, pending - 1);
        player.getPersistentData().put(NBT_KEY, tag);
        player.connection.send(new LabFeedbackPayload(Component.literal("Pipo Circuit added to your inventory.")));
        return true;
    }

    /** Writes protagonist level, XP, Pipotron unread flag and pending circuits into out. */
    public static void writeToTag(ServerPlayer player, CompoundTag out) {
        // Only these four values are copied; the shop milestone flags are not.
        CompoundTag tag = getOrCreateTag(player);
        out.putInt(KEY_LEVEL, tag.getIntOr(KEY_LEVEL, 1));
        out.putFloat(KEY_XP_PERCENT, tag.getFloatOr(KEY_XP_PERCENT, 0f));
        out.putBoolean(KEY_PIPOTRON_UNREAD, tag.getBooleanOr(KEY_PIPOTRON_UNREAD, false));
        out.putInt(KEY_PENDING_PIPO_CIRCUITS, Math.max(0, tag.getIntOr(KEY_PENDING_PIPO_CIRCUITS, 0)));
    }

    /** Read level from a protagonist tag (e.g. the value in out after writeToTag). */
    public static int getLevelFromTag(CompoundTag tag) {
        // Uses the same default as getLevel, so reading the tag filled by writeToTag gives the
        // same level.
        return tag.getIntOr(KEY_LEVEL, 1);
    }

    /** Read xpPercent from a protagonist tag. */
    public static float getXpPercentFromTag(CompoundTag tag) {
        return tag.getFloatOr(KEY_XP_PERCENT, 0f);
    }

    public static boolean isPipotronEntryUnreadFromTag(CompoundTag tag) {
        return tag.getBooleanOr(KEY_PIPOTRON_UNREAD, false);
    }

    private static CompoundTag getOrCreateTag(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        // An existing key is reused; defaults are written only when the key is absent, so even
        // read-only calls such as getLevel create the tag on first use.
        if (root.contains(NBT_KEY)) {
            return root.getCompoundOrEmpty(NBT_KEY);
        }
        CompoundTag tag = new CompoundTag();
        tag.putInt(KEY_LEVEL, 1);
        tag.putFloat(KEY_XP_PERCENT, 0f);
        tag.putBoolean(KEY_PIPOTRON_UNREAD, false);
        tag.putInt(KEY_PENDING_PIPO_CIRCUITS, 0);
        root.put(NBT_KEY, tag);
        return tag;
    }

    private static boolean hasSpaceFor(Inventory inv, ItemStack stack) {
        // Scans every slot the inventory reports and returns true at the first empty slot or the
        // first same-item, same-components stack below its maximum size.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack existing = inv.getItem(i);
            if (existing.isEmpty()) return true;
            if (ItemStack.isSameItemSameComponents(existing, stack) && existing.getCount() < existing.getMaxStackSize()) {
                return true;
            }
        }
        return false;
    }
}
