package com.ralrotec.occultae.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;

/**
 * The summon anchor: a plain block with no behaviour of its own.
 */
public class SummonAnchorBlock extends Block {

    /**
     * Rebuilds the block from its properties alone. The block has no block entity and adds no
     * state of its own.
     */
    public static final MapCodec<SummonAnchorBlock> CODEC = simpleCodec(SummonAnchorBlock::new);

    public SummonAnchorBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }
}
