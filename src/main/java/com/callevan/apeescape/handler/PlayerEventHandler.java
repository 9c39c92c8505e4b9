/*
 * Keeps per-player Ape Escape state in step with server and player lifecycle events. Server start
 * loads mission definitions. Login and respawn clear the buff state tracked by UUID, then push
 * combo, radar and mission data to the client. Clone copies selected persistent-data keys to the
 * new player object, and crafting, pickup and dimension changes feed gadget discovery. Player
 * persistent data is the shared store: death asks the Pipotchi to save its radar position on the
 * player, clone carries the radar keys across, and respawn reads the stored position and sends it
 * to the client. Anvil and entity-interaction handlers merge stinky enchantments and claim or
 * reset a Pipotchi.
 */
package com.callevan.apeescape.handler;

import com.callevan.apeescape.entity.PipotchiEntity;
import com.callevan.apeescape.item.PipotchiSpawnEggItem;
import com.callevan.apeescape.mission.MissionManager;
import com.callevan.apeescape.network.PipotchiRadarPositionPayload;
import com.callevan.apeescape.registry.ModEnchantments;
import com.callevan.apeescape.registry.ModItems;
import com.callevan.apeescape.util.ComboHelper;
import com.callevan.apeescape.util.MonkeyRadarNbt;
import com.callevan.apeescape.util.PipotchiHelper;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

/**
 * Every handler is an instance method, so an instance of this class, not the class itself, must be
 * registered on the event bus for any of them to fire.
 */
public class PlayerEventHandler {

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // Runs while the server starts, before players join, so the MissionManager calls in the
        // later handlers have definitions to work with.
        MissionManager.loadDefinitions(event.getServer().getResourceManager());
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            // Clearing first means buff state left under this UUID by an earlier session does not
            // carry into the new one.
            TickHandler.clearBuffState(serverPlayer.getUUID());
            ComboHelper.syncComboToClient(serverPlayer);
            syncPipotchiRadarPositionToClient(serverPlayer);
            // Retroactively discover gadgets already in inventory
            MissionManager.discoverGadgetsInInventory(serverPlayer);
            // Populate the client-side mission tag cache
            MissionManager.syncMissionTagToClient(serverPlayer);
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // There is no ServerPlayer check here, so this clears by UUID for any player entity the
        // event carries.
        TickHandler.clearBuffState(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer newPlayer)) return;
        if (!(event.getOriginal() instanceof ServerPlayer oldPlayer)) return;

        // Copy Ape Escape persistent data to the new player
        CompoundTag oldData = oldPlayer.getPersistentData();
        CompoundTag newData = newPlayer.getPersistentData();
        // Clone fires for both death respawns and End returns, so skipping this would lose Ape
        // Escape data on each. Keys are kept if they begin with either casing of the prefix or
        // equal one of the four radar keys. Other keys on the new player are left untouched.
        for (String key : oldData.keySet()) {
            if (key.startsWith("ApeEscape") || key.startsWith("apeescape") || List.of(MonkeyRadarNbt.PIPOTCHI_RADAR_X,
                    MonkeyRadarNbt.PIPOTCHI_RADAR_Y, MonkeyRadarNbt.PIPOTCHI_RADAR_Z, MonkeyRadarNbt.PIPOTCHI_RADAR_DIM).contains(key)) {
                // copy() gives the new player its own tag, so later edits do not write through to
                // the discarded old player's data.
                newData.put(key, oldData.get(key).copy());
            }
        }

    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) return;
        TickHandler.clearBuffState(serverPlayer.getUUID());
        syncPipotchiRadarPositionToClient(serverPlayer);
        MissionManager.discoverGadgetsInInventory(serverPlayer);
        MissionManager.syncMissionTagToClient(serverPlayer);

        // The Pipotchi only follows the player here when the respawn comes from leaving the End.
        // It is placed 1.6 blocks above the player's feet with zero velocity, the player's yaw,
        // pitch 0, and no post-teleport action.
        if (event.isEndConquered() && serverPlayer.level() instanceof ServerLevel sl) {
            PipotchiEntity pipotchi = PipotchiHelper.findPlayerPipotchi(serverPlayer);
            if (pipotchi != null) {
                Vec3 spawnPos = serverPlayer.position().add(0, 1.6, 0);
                pipotchi.teleport(new TeleportTransition(sl, spawnPos, Vec3.ZERO,
                        serverPlayer.getYRot(), 0f, TeleportTransition.DO_NOTHING));
            }
        }
    }

    @SubscribeEvent
    public void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) return;
        MissionManager.markGadgetDiscovered(serverPlayer, event.getCrafting());
    }

    @SubscribeEvent
    public void onItemPickedUp(ItemEntityPickupEvent.Post event) {
        if (event.getPlayer().level().isClientSide()) return;
        if (!(event.getPlayer() instanceof ServerPlayer serverPlayer)) return;
        // The original stack is the item as it was before it entered the inventory.
        MissionManager.markGadgetDiscovered(serverPlayer, event.getOriginalStack());
    }

    @SubscribeEvent
    public void onAnvilUpdate(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();
        if (left.isEmpty() || right.isEmpty()) return;

        RegistryAccess registryAccess = event.getPlayer().level().registryAccess();
        Registry<Enchantment> enchRegistry = registryAccess.lookupOrThrow(Registries.ENCHANTMENT);
        // If the upgraded enchantment is missing from the registry, this returns before any
        // branch, so the anvil falls back to its normal behaviour for every pair.
        Optional<Holder.Reference<Enchantment>> muchHolder = enchRegistry.get(ModEnchantments.MUCH_STINKIER_ODOR);
        if (muchHolder.isEmpty()) return;

        // Bananarang + Enchanted Book: upgrade Stinkier Odor to Much Stinkier Odor
        if (left.is(ModItems.BANANARANG.get()) && right.is(Items.ENCHANTED_BOOK)) {
            ItemEnchantments itemEnchants = left.get(DataComponents.ENCHANTMENTS);
            ItemEnchantments bookEnchants = right.get(DataComponents.STORED_ENCHANTMENTS);
            // A Bananarang with no enchantment component, or a book with no stored enchantments,
            // is left to the normal anvil logic.
            if (itemEnchants == null || bookEnchants == null) return;

            boolean itemHasStinkier = itemEnchants.entrySet().stream()
                    .anyMatch(e -> e.getKey().is(ModEnchantments.STINKIER_ODOR));
            boolean itemHasMuch = itemEnchants.entrySet().stream()
                    .anyMatch(e -> e.getKey().is(ModEnchantments.MUCH_STINKIER_ODOR));
            boolean bookHasStinkier = bookEnchants.entrySet().stream()
                    .anyMatch(e -> e.getKey().is(ModEnchantments.STINKIER_ODOR));
            boolean bookHasMuch = bookEnchants.entrySet().stream()
                    .anyMatch(e -> e.getKey().is(ModEnchantments.MUCH_STINKIER_ODOR));

            // Cases traced: item Much plus book Stinkier is canceled here, leaving no output. Item
            // Stinkier plus book Much reaches the upgrade below. Item with neither plus any book
            // falls to the return and gets vanilla handling.
            if (itemHasMuch && (bookHasStinkier || bookHasMuch)) {
                // Already has Much Stinkier Odor — cannot add a stinky enchant again
                event.setCanceled(true);
                return;
            }

            if (itemHasStinkier && (bookHasStinkier || bookHasMuch)) {
                // Upgrade Stinkier Odor → Much Stinkier Odor
                ItemStack output = left.copy();
                ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
                // Rebuilds the item's enchantments without both stinky entries, keeping every
                // other enchantment at its level, then adds Much at level 1. Enchantments on the
                // book other than these two are not merged onto the output.
                for (Object2IntMap.Entry<Holder<Enchantment>> entry : itemEnchants.entrySet()) {
                    if (!entry.getKey().is(ModEnchantments.STINKIER_ODOR)
                            && !entry.getKey().is(ModEnchantments.MUCH_STINKIER_ODOR)) {
                        mutable.set(entry.getKey(), entry.getIntValue());
                    }
                }
                mutable.set(muchHolder.get(), 1);
                output.set(DataComponents.ENCHANTMENTS, mutable.toImmutable());
                event.setOutput(output);
                // Costs 4 levels, and a material cost of 1 consumes one item from the right slot.
                event.setXpCost(4);
                event.setMaterialCost(1);
            }
            // Every Bananarang plus enchanted-book pair stops here, so it never reaches the
            // book-plus-book branch below.
            return;
        }

        // Enchanted Book + Enchanted Book: two Stinkier Odor books combine to Much Stinkier Odor
        if (!left.is(Items.ENCHANTED_BOOK)) return;
        if (!right.is(Items.ENCHANTED_BOOK)) return;

        ItemEnchantments leftEnch  = left.get(DataComponents.STORED_ENCHANTMENTS);
        ItemEnchantments rightEnch = right.get(DataComponents.STORED_ENCHANTMENTS);
        if (leftEnch == null || rightEnch == null) return;

        boolean leftHas  = leftEnch.entrySet().stream().anyMatch(e -> e.getKey().is(ModEnchantments.STINKIER_ODOR));
        boolean rightHas = rightEnch.entrySet().stream().anyMatch(e -> e.getKey().is(ModEnchantments.STINKIER_ODOR));
        // Both books must carry Stinkier Odor. Its level is not checked, and any other
        // enchantments on either book are dropped from the result.
        if (!leftHas || !rightHas) return;

        ItemStack output = new ItemStack(Items.ENCHANTED_BOOK);
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        mutable.set(muchHolder.get(), 1);
        output.set(DataComponents.STORED_ENCHANTMENTS, mutable.toImmutable());
        event.setOutput(output);
        // Costs 3 levels, one fewer than the Bananarang upgrade.
        event.setXpCost(3);
        event.setMaterialCost(1);
    }

    private void syncPipotchiRadarPositionToClient(ServerPlayer serverPlayer) {
        CompoundTag pdc = serverPlayer.getPersistentData();
        // Needs both X and Dim to be present. A missing Y or Z is sent as 0.0, so a stored X of
        // 12.5 with no Y or Z sends (12.5, 0.0, 0.0).
        if (!pdc.contains("PipotchiRadarX") || !pdc.contains("PipotchiRadarDim")) return;

        double x = pdc.getDouble("PipotchiRadarX").orElse(0.0);
        double y = pdc.getDouble("PipotchiRadarY").orElse(0.0);
        double z = pdc.getDouble("PipotchiRadarZ").orElse(0.0);
        String dim = pdc.getStringOr("PipotchiRadarDim", "");

        serverPlayer.connection.send(new PipotchiRadarPositionPayload(x, y, z, dim));
    }

    @SubscribeEvent
    public void onPlayerChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) return;

        // Discover gadgets carried into the new dimension
        MissionManager.discoverGadgetsInInventory(serverPlayer);

        // Teleport Pipotchi to the player in the destination dimension
        if (!(serverPlayer.level() instanceof ServerLevel sl)) return;
        // Resolves the destination level from the event's key and skips the teleport when the
        // server has no level for it.
        ServerLevel newLevel = sl.getServer().getLevel(event.getTo());
        if (newLevel == null) return;

        PipotchiEntity pipotchi = PipotchiHelper.findPlayerPipotchi(serverPlayer);
        if (pipotchi == null) return;

        // Uses the same placement as the End-return case: 1.6 blocks above the player, no
        // velocity, pitch 0.
        Vec3 spawnPos = serverPlayer.position().add(0, 1.6, 0);
        pipotchi.teleport(new TeleportTransition(newLevel, spawnPos, Vec3.ZERO,
                serverPlayer.getYRot(), 0f, TeleportTransition.DO_NOTHING));
    }

    @SubscribeEvent
    public void onPlayerInteractEntity(PlayerInteractEvent.EntityInteractSpecific event) {
        Entity entity = event.getTarget();
        Player player = event.getEntity();

        // On the client the event is neither inspected nor canceled, so the interaction carries on
        // there as normal.
        if (player.level().isClientSide()) return;

        // Pipotchi interaction
        if (entity instanceof PipotchiEntity pipotchi) {
            // An unowned Pipotchi is claimed by whoever right-clicks it, unless that player
            // already has one. Canceling in either case stops the interaction from going further.
            if (pipotchi.getOwnerUUID() == null) {
                if (player instanceof ServerPlayer sp && PipotchiSpawnEggItem.playerHasPipotchi(sp)) {
                    sp.displayClientMessage(Component.literal("You already have a Pipotchi!"), true);
                    event.setCanceled(true);
                    return;
                }
                pipotchi.setOwner(player.getUUID());
                event.setCanceled(true);
            } else if (player.getUUID().equals(pipotchi.getOwnerUUID())) {
                if (player.isShiftKeyDown()) {
                    // Shift+right-click: reset to mode 0 and move to the player's head height
                    pipotchi.setMode((byte) 0);
                    Vec3 pos = player.position().add(0, 1.6, 0);
                    // The mode is reset even when the levels differ, but the position only changes
                    // when the owner and Pipotchi share a level.
                    if (player.level() == pipotchi.level()) {
                        pipotchi.setPos(pos.x, pos.y, pos.z);
                        pipotchi.setDeltaMovement(Vec3.ZERO);
                    }
                    event.setCanceled(true);
                } else {
                    // Right-clicking Pipotchi directly: leave mode 2 for mode 0
                    byte currentMode = pipotchi.getMode();
                    // Only mode 2 is consumed here. Other modes leave the event uncanceled so the
                    // interaction continues.
                    if (currentMode == 2) {
                        pipotchi.setMode((byte) 0);
                        event.setCanceled(true);
                    }
                    // Any other mode — pass the interaction through
                }
            }
            // A non-owner clicking an owned Pipotchi reaches this return without canceling, so
            // nothing is changed.
            return;
        }

        // Right-clicking the player themselves
        if (entity instanceof Player clickedPlayer && clickedPlayer == player) {
            // Find owned Pipotchi within reach of the player
            List<PipotchiEntity> nearby = player.level().getEntitiesOfClass(
                PipotchiEntity.class,
                player.getBoundingBox().inflate(2.0),
                e -> player.getUUID().equals(e.getOwnerUUID())
            );
            // The search box is the player's bounding box grown by 2 blocks on every side,
            // filtered to Pipotchi whose owner UUID matches this player.
            if (nearby.isEmpty()) return;

            // Pick the one closest to the player
            nearby.sort((a, b) -> Double.compare(
                a.distanceToSqr(player), b.distanceToSqr(player)));
            // Sorting by squared distance picks the closest candidate. For squared distances 9.0
            // and 4.0, the one at 4.0 (2 blocks away) is chosen.
            PipotchiEntity pip = nearby.get(0);

            // Mirrors the direct Pipotchi branch: sneaking resets the mode and repositions within
            // the same level, and otherwise only mode 2 is cleared.
            if (player.isShiftKeyDown()) {
                // Reset to mode 0 and move to the player's head height
                pip.setMode((byte) 0);
                Vec3 pos = player.position().add(0, 1.6, 0);
                if (player.level() == pip.level()) {
                    pip.setPos(pos.x, pos.y, pos.z);
                    pip.setDeltaMovement(Vec3.ZERO);
                }
                event.setCanceled(true);
            } else {
                // Regular right-click: leave mode 2 for mode 0
                byte current = pip.getMode();
                if (current == 2) {
                    pip.setMode((byte) 0);
                    event.setCanceled(true);
                }
            }
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) return;
        // Cache the Pipotchi's radar position on the player before death
        PipotchiEntity pipotchi = PipotchiHelper.findPlayerPipotchi(serverPlayer);
        // The radar position is saved before mission progress is reset, while the player's
        // Pipotchi can still be found from the dying player.
        if (pipotchi != null) pipotchi.saveRadarPositionTo(serverPlayer);
        MissionManager.resetAllProgressOnDeath(serverPlayer);
    }

}
