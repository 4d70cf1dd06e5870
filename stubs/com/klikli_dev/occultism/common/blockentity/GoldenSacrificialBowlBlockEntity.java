// Stand-in for Occultism's GoldenSacrificialBowlBlockEntity: the block entity of a ritual's golden bowl.
package com.klikli_dev.occultism.common.blockentity;

import com.klikli_dev.occultism.registry.OccultismBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class GoldenSacrificialBowlBlockEntity extends BlockEntity {
    public GoldenSacrificialBowlBlockEntity(BlockPos pos, BlockState state) {
        super(OccultismBlockEntities.GOLDEN_SACRIFICIAL_BOWL.get(), pos, state);
    }
}
