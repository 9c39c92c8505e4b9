/*
 * Explosion damage calculator that leaves blocks outside a fixed stone-like set to the
 * entity-based parent. For blocks inside that set it divides the resistance by three, making them
 * easier for the explosion to break.
 */
package com.callevan.apeescape.entity;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.EntityBasedExplosionDamageCalculator;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/**
 * Entity damage uses vanilla EntityBasedExplosionDamageCalculator.
 * Stone-like blocks get a third of their usual explosion resistance.
 */
public final class WeakTntExplosionDamageCalculator extends EntityBasedExplosionDamageCalculator {
    /**
     * Multiplier of one third: vanilla stone, with resistance 6.0, is treated as 2.0.
     */
    private static final float STONE_RESISTANCE_SCALE = 0.33333334F;

    public WeakTntExplosionDamageCalculator(net.minecraft.world.entity.Entity source) {
        super(source);
    }

    @Override
    public Optional<Float> getBlockExplosionResistance(
            Explosion explosion,
            BlockGetter level,
            BlockPos pos,
            BlockState blockState,
            FluidState fluidState
    ) {
        if (!isStoneLike(blockState)) {
            return super.getBlockExplosionResistance(explosion, level, pos, blockState, fluidState);
        }
        // If the parent gives no value, this falls back to the larger of the block's and the
        // fluid's own resistance before scaling. A waterlogged stone block therefore keeps the
        // fluid's resistance when that is higher, still divided by three.
        float base = super.getBlockExplosionResistance(explosion, level, pos, blockState, fluidState)
                .orElseGet(() -> Math.max(
                        blockState.getExplosionResistance(level, pos, explosion),
                        fluidState.getExplosionResistance(level, pos, explosion)
                ));
        return Optional.of(base * STONE_RESISTANCE_SCALE);
    }

    /**
     * Matches three block tags and eight individual blocks; anything else keeps its normal
     * resistance.
     */
    private static boolean isStoneLike(BlockState state) {
        return state.is(BlockTags.BASE_STONE_OVERWORLD)
                || state.is(BlockTags.BASE_STONE_NETHER)
                || state.is(BlockTags.STONE_BRICKS)
                || state.is(Blocks.NETHER_BRICKS)
                || state.is(Blocks.RED_NETHER_BRICKS)
                || state.is(Blocks.DEEPSLATE_BRICKS)
                || state.is(Blocks.CRACKED_DEEPSLATE_BRICKS)
                || state.is(Blocks.COBBLESTONE)
                || state.is(Blocks.MOSSY_COBBLESTONE)
                || state.is(Blocks.INFESTED_COBBLESTONE)
                || state.is(Blocks.END_STONE_BRICKS);
    }
}
