/*
 * Registers one block entity type under the "apeescape" namespace and attaches it to four head
 * blocks, so each of them carries a MonkeyHeadBlockEntity. Nothing exists until register hooks the
 * deferred register to the mod event bus.
 */
package com.callevan.apeescape.registry;

import com.callevan.apeescape.block.entity.MonkeyHeadBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "apeescape");

    /**
     * The supplier runs only when the block entity registry is filled, after blocks are
     * registered, so the ModBlocks get() calls inside it resolve. A head block left out of this
     * array cannot host the block entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MonkeyHeadBlockEntity>> MONKEY_HEAD =
            BLOCK_ENTITIES.register("monkey_head", () ->
                    new BlockEntityType<>(MonkeyHeadBlockEntity::new,
                            new Block[]{
                                    ModBlocks.MONKEY_HEAD.get(),
                                    ModBlocks.PIPOTRON_YELLOW_HEAD.get(),
                                    ModBlocks.PIPOTRON_RED_HEAD.get(),
                                    ModBlocks.PIPOTRON_BLUE_HEAD.get()}));

    public static void register(IEventBus eventBus) {
        BLOCK_ENTITIES.register(eventBus);
    }
}
