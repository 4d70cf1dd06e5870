/*
 * Declares the lamp warden block, an ascended grid machine whose block state carries its tier. It
 * hosts a LampWardenBlockEntity, which the base block ticks on the server. It adds no use
 * handling, so an empty-hand use reaches the base block's menu opening.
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

/** The lamp warden: carries its ascension; use opens its status screen. */
public class LampWardenBlock extends AscendedGridBlock {

    /**
     * Built from the properties alone; the tier lives in the block state, not in a constructor
     * argument.
     */
    public static final MapCodec<LampWardenBlock> CODEC = simpleCodec(LampWardenBlock::new);

    public LampWardenBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected BlockEntityType<? extends AbstractGridBlockEntity> hostType() {
        return ModRegistry.LAMP_WARDEN_BE.get();
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LampWardenBlockEntity(pos, state);
    }
}
