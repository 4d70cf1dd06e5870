// Stand-in for Occultism's GoldenSacrificialBowlBlock: the bowl at a pentacle's centre, holding the ritual's block entity.
package com.klikli_dev.occultism.common.block;

import com.klikli_dev.occultism.common.blockentity.GoldenSacrificialBowlBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class GoldenSacrificialBowlBlock extends SacrificialBowlBlock implements EntityBlock {
    public GoldenSacrificialBowlBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GoldenSacrificialBowlBlockEntity(pos, state);
    }
}
