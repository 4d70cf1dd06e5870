// Stand-in for Occultism's SacrificialBowlBlock: the bowl a ritual's ingredients are placed in.
package com.klikli_dev.occultism.common.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class SacrificialBowlBlock extends Block {
    public SacrificialBowlBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
