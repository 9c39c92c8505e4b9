/*
 * Declares six blocks in the "apeescape" namespace, each built from its own property set. Four of
 * them share the MonkeyHeadBlock class and identical properties apart from map colour, and all
 * four are the blocks ModBlockEntities attaches the head block entity to. The holders stay empty
 * until register is called with the mod event bus, so get() on any of them is valid only after
 * blocks are registered.
 */
package com.callevan.apeescape.registry;

import com.callevan.apeescape.block.BananaPeelBlock;
import com.callevan.apeescape.block.MissionConsoleBlock;
import com.callevan.apeescape.block.MonkeyHeadBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {

    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("apeescape");

    /**
     * Strength 0.1 makes the peel break almost instantly, noCollision lets entities walk into its
     * space, and noOcclusion with an always-false isViewBlocking keeps it from hiding neighbouring
     * faces or counting as a view-blocking block.
     */
    public static final DeferredHolder<Block, BananaPeelBlock> BANANA_PEEL =
            BLOCKS.registerBlock("banana_peel", BananaPeelBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_YELLOW)
                            .strength(0.1f)
                            .sound(SoundType.FUNGUS)
                            .noOcclusion()
                            .noCollision()
                            .isViewBlocking((state, level, pos) -> false));

    /**
     * strength(20) sets both hardness and explosion resistance to 20, and the later
     * explosionResistance call then raises resistance alone to 600; swapping the two calls would
     * leave resistance at 20.
     */
    public static final DeferredHolder<Block, MissionConsoleBlock> LAB_BLOCK =
            BLOCKS.registerBlock("lab_block", MissionConsoleBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(20.0f)
                            .explosionResistance(600.0f)
                            .sound(SoundType.METAL)
                            .noOcclusion());

    /**
     * Shares MonkeyHeadBlock with the three pipotron heads; any new head block must also be added
     * to the block list in ModBlockEntities to get the head block entity.
     */
    public static final DeferredHolder<Block, MonkeyHeadBlock> MONKEY_HEAD =
            BLOCKS.registerBlock("monkey_head", MonkeyHeadBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BROWN)
                            .strength(1.0f)
                            .sound(SoundType.CORAL_BLOCK)
                            .noOcclusion());

    /**
     * The pipotron heads repeat the monkey head's properties and differ only in map colour, which
     * only changes how the block appears on maps.
     */
    public static final DeferredHolder<Block, MonkeyHeadBlock> PIPOTRON_YELLOW_HEAD =
            BLOCKS.registerBlock("pipotron_yellow_head", MonkeyHeadBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_YELLOW)
                            .strength(1.0f)
                            .sound(SoundType.CORAL_BLOCK)
                            .noOcclusion());

    public static final DeferredHolder<Block, MonkeyHeadBlock> PIPOTRON_RED_HEAD =
            BLOCKS.registerBlock("pipotron_red_head", MonkeyHeadBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_RED)
                            .strength(1.0f)
                            .sound(SoundType.CORAL_BLOCK)
                            .noOcclusion());

    public static final DeferredHolder<Block, MonkeyHeadBlock> PIPOTRON_BLUE_HEAD =
            BLOCKS.registerBlock("pipotron_blue_head", MonkeyHeadBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLUE)
                            .strength(1.0f)
                            .sound(SoundType.CORAL_BLOCK)
                            .noOcclusion());

    /**
     * Must run during mod construction, before registries are filled; get() on an unbound holder
     * throws.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
