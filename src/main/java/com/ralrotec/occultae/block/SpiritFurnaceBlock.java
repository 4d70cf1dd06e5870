/*
 * A block that hosts the spirit furnace. Its codec rebuilds it from block properties alone, and it
 * both creates a SpiritFurnaceBlockEntity for each placed block and reports the furnace block
 * entity type as its host type.
 */
package com.ralrotec.occultae.block;

import com.ralrotec.occultae.ModRegistry;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class SpiritFurnaceBlock extends SpiritMachineBlock {

    public static final MapCodec<SpiritFurnaceBlock> CODEC = simpleCodec(SpiritFurnaceBlock::new);

    public SpiritFurnaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected BlockEntityType<? extends AbstractGridBlockEntity> hostType() {
        return ModRegistry.SPIRIT_FURNACE_BE.get();
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Builds the entity directly; its constructor fetches the registered furnace type itself.
        return new SpiritFurnaceBlockEntity(pos, state);
    }
}
