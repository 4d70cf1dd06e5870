/*
 * Spirit-mill block: a SpiritMachineBlock that supplies a codec built from its own constructor,
 * returns the mill's registered block-entity type from hostType, and creates a
 * SpiritMillBlockEntity for each placed block. All shared machine behaviour comes from the base
 * block and the block entity; this class only binds the mill's types.
 */
package com.ralrotec.occultae.block;

import com.ralrotec.occultae.ModRegistry;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The spirit mill: a spirit machine that crushes items using Occultism's crushing recipes. */
public class SpiritMillBlock extends SpiritMachineBlock {

    public static final MapCodec<SpiritMillBlock> CODEC = simpleCodec(SpiritMillBlock::new);

    public SpiritMillBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected BlockEntityType<? extends AbstractGridBlockEntity> hostType() {
        return ModRegistry.SPIRIT_MILL_BE.get();
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SpiritMillBlockEntity(pos, state);
    }
}
