// Stand-in for Occultism's DimensionalMineshaftBlock: the block holding a mineshaft block entity.
package com.klikli_dev.occultism.common.block;

import com.klikli_dev.occultism.common.blockentity.DimensionalMineshaftBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Using this block opens no screen here, unlike Occultism's mineshaft, which opens its menu.
 */
public class DimensionalMineshaftBlock extends Block implements EntityBlock {
    public DimensionalMineshaftBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DimensionalMineshaftBlockEntity(pos, state);
    }
}
