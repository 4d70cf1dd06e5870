package com.ralrotec.occultae.block;

import com.ralrotec.occultae.ascension.Ascension;
import com.ralrotec.occultae.chamber.ChamberTier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** A grid machine whose block state carries its {@link Ascension} tier, placed at Foliot and raised by seals. */
public abstract class AscendedGridBlock extends AbstractGridBlock {

    protected AscendedGridBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(Ascension.PROPERTY, ChamberTier.FOLIOT));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(Ascension.PROPERTY);
    }
}
