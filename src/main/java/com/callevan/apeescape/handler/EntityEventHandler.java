/*
 * Server-side entity lifecycle hooks on the NeoForge event bus. When a living entity joins a
 * level, glowing is cleared from monkeys and monster-category mobs, and Pipotchis with an owner
 * are registered with PipotchiHelper; every Pipotchi that leaves is unregistered. A falling barrel
 * flagged by markBalloonBarrel is handled when it is discarded on a running server: it is placed
 * back as a barrel and filled from a loot table chosen through a chain of fallbacks. Animal
 * Snatcher is then stripped from enchanted books in that barrel. The persistent-data flag is the
 * only state linking the marking call to the landing, so it must be set before the falling entity
 * is removed.
 */
package com.callevan.apeescape.handler;

import com.callevan.apeescape.entity.MonkeyEntity;
import com.callevan.apeescape.entity.PipotchiEntity;
import com.callevan.apeescape.registry.ModEnchantments;
import com.callevan.apeescape.util.PipotchiHelper;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

public class EntityEventHandler {
    /** NBT tag marking a falling barrel that should get balloon crate loot when it lands. */
    public static final String NBT_BALLOON_LOOT_PENDING = "apeescape_balloon_loot_pending";

    /**
     * Any entity can carry the flag, but onEntityLeaveLevel only acts on it for falling blocks
     * holding a barrel.
     */
    public static void markBalloonBarrel(Entity entity) {
        entity.getPersistentData().putBoolean(NBT_BALLOON_LOOT_PENDING, true);
    }

    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Client-side joins return here, so glow clearing and Pipotchi registration touch only the
        // server copy.
        if (event.getLevel().isClientSide()) return;

        if (event.getEntity() instanceof LivingEntity living) {
            if (living.hasGlowingTag()) {
                // Other glowing living entities, such as animals or players, keep their glowing
                // tag.
                if (living instanceof MonkeyEntity || living.getType().getCategory() == MobCategory.MONSTER) {
                    living.setGlowingTag(false);
                }
            }
        }

        // Pipotchis whose owner UUID is null are never registered.
        if (event.getEntity() instanceof PipotchiEntity pip && pip.getOwnerUUID() != null) {
            PipotchiHelper.registerPipotchi(pip);
        }
    }

    @SubscribeEvent
    public void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // This runs before the server check, so unregistration also happens on the client and
        // during shutdown, including for Pipotchis that were never registered.
        if (event.getEntity() instanceof PipotchiEntity pip) {
            PipotchiHelper.unregisterPipotchi(pip);
        }

        Level level = event.getLevel();
        // Entities also leave when chunks unload or the server stops, so the method returns early
        // unless it is on a ServerLevel of a running server.
        if (!(level instanceof ServerLevel serverLevel) || !serverLevel.getServer().isRunning()) {
            return;
        }

        if (event.getEntity() instanceof FallingBlockEntity fallingBlock) {
            if (!fallingBlock.getBlockState().is(Blocks.BARREL)) {
                return;
            }
            if (!fallingBlock.getPersistentData().getBoolean(NBT_BALLOON_LOOT_PENDING).orElse(false)) {
                return;
            }

            // Only DISCARDED continues. A falling barrel that is killed, unloaded or changes
            // dimension gets no loot and keeps its flag.
            if (fallingBlock.getRemovalReason() != Entity.RemovalReason.DISCARDED) {
                return;
            }

            // The flag is cleared before the placement check, so a barrel rejected below still
            // loses it and cannot be retried.
            fallingBlock.getPersistentData().remove(NBT_BALLOON_LOOT_PENDING);

            BlockPos pos = fallingBlock.blockPosition().immutable();
            // Placement needs a loaded position that already holds a barrel or a replaceable
            // block. Anything else, such as stone, ends the handler without a barrel.
            if (!serverLevel.isLoaded(pos)
                    || !serverLevel.getBlockState(pos).is(Blocks.BARREL) && !serverLevel.getBlockState(pos).canBeReplaced()) {
                return;
            }

            net.minecraft.world.level.block.state.BlockState barrelState = Blocks.BARREL.defaultBlockState();
            // The default barrel state replaces whatever is there, so the falling block's own
            // state is not carried over. The flags send the change to clients and skip neighbour
            // shape updates.
            serverLevel.setBlock(pos, barrelState, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);

            if (serverLevel.getBlockEntity(pos) instanceof BarrelBlockEntity barrel) {
                ResourceKey<LootTable> lootKey = ResourceKey.create(
                        Registries.LOOT_TABLE,
                        Identifier.fromNamespaceAndPath("apeescape", "balloon_barrel"));

                // Look the table up in the registries first, then in the reloadable registries.
                LootTable lootTable = serverLevel.registryAccess()
                        .lookup(Registries.LOOT_TABLE)
                        .flatMap(lootTables -> lootTables.get(lootKey))
                        .map(Holder::value)
                        .orElse(null);

                // LootTable.EMPTY is treated the same as a missing table at each fallback step.
                if (lootTable == null || lootTable == LootTable.EMPTY) {
                    lootTable = serverLevel.getServer().reloadableRegistries().getLootTable(lootKey);
                }

                // Fallback in case datapack JSON is missing entirely.
                if (lootTable == null || lootTable == LootTable.EMPTY) {
                    // Third source: a table built in code by LootHandler.
                    lootTable = LootHandler.buildBalloonBarrelLootTable(serverLevel);
                }

                if (lootTable == null || lootTable == LootTable.EMPTY) {
                    // Last resort: the vanilla simple dungeon chest table.
                    lootTable = serverLevel.getServer().reloadableRegistries().getLootTable(BuiltInLootTables.SIMPLE_DUNGEON);
                }

                // If every source came back empty, the barrel is left placed but empty.
                if (lootTable != null && lootTable != LootTable.EMPTY) {
                    LootParams params = new LootParams.Builder(serverLevel)
                            .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                            .create(LootContextParamSets.CHEST);
                    // Chest parameters with an origin at the block centre, plus a fresh random
                    // seed, so each landing rolls different contents.
                    lootTable.fill(barrel, params, serverLevel.getRandom().nextLong());
                    // Filtering runs after filling, so books rolled from any of the fallback
                    // tables are covered.
                    removeAnimalSnatcherBooks(barrel);
                    barrel.setChanged();
                }
            }
        }
    }

    private static void removeAnimalSnatcherBooks(BarrelBlockEntity barrel) {
        for (int i = 0; i < barrel.getContainerSize(); i++) {
            ItemStack stack = barrel.getItem(i);
            if (!stack.is(Items.ENCHANTED_BOOK)) {
                continue;
            }
            ItemEnchantments stored = stack.get(DataComponents.STORED_ENCHANTMENTS);
            if (stored == null || stored.isEmpty()) {
                continue;
            }
            boolean hasAnimalSnatcher = stored.entrySet().stream()
                    .anyMatch(entry -> entry.getKey().is(ModEnchantments.ANIMAL_SNATCHER));
            if (!hasAnimalSnatcher) {
                continue;
            }

            ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
            for (Object2IntMap.Entry<Holder<Enchantment>> entry : stored.entrySet()) {
                if (!entry.getKey().is(ModEnchantments.ANIMAL_SNATCHER)) {
                    mutable.set(entry.getKey(), entry.getIntValue());
                }
            }
            ItemEnchantments cleaned = mutable.toImmutable();
            if (cleaned.isEmpty()) {
                barrel.setItem(i, ItemStack.EMPTY);
            } else {
                stack.set(DataComponents.STORED_ENCHANTMENTS, cleaned);
                // The same stack instance is written back to the slot after its component is
                // replaced.
                barrel.setItem(i, stack);
            }
        }
    }
}
