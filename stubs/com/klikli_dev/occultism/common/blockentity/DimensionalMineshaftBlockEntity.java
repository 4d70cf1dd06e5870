// Stand-in for Occultism's DimensionalMineshaftBlockEntity: a mineshaft whose input slot holds one miner spirit lamp (mining itself is not modelled).
package com.klikli_dev.occultism.common.blockentity;

import com.klikli_dev.occultism.common.item.spirit.MinerSpiritItem;
import com.klikli_dev.occultism.registry.OccultismBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;

public class DimensionalMineshaftBlockEntity extends BlockEntity {
    public final InputHandler inputHandler = new InputHandler();

    public DimensionalMineshaftBlockEntity(BlockPos pos, BlockState state) {
        super(OccultismBlockEntities.DIMENSIONAL_MINESHAFT.get(), pos, state);
    }

    /** One slot taking a single miner spirit. */
    public class InputHandler extends ItemStacksResourceHandler {
        InputHandler() {
            super(1);
        }

        public ItemStack getStackInSlot(int slot) {
            return stacks.get(slot);
        }

        @Override
        public boolean isValid(int index, ItemResource resource) {
            return resource.toStack().getItem() instanceof MinerSpiritItem;
        }

        @Override
        public long getCapacityAsLong(int index, ItemResource resource) {
            return 1;
        }
    }
}
