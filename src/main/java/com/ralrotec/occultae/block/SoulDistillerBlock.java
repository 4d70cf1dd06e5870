/*
 * Declares the soul distiller block, an ascended grid machine whose block state carries the tier
 * it was raised to. It hosts a SoulDistillerBlockEntity that the base block ticks on the server. A
 * distiller raised to Djinni refunds a Djinni seal along with its other parts, while a Foliot one
 * refunds none.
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

/** The retired soul distiller: carries its ascension, so its refund returns the seals it took. */
public class SoulDistillerBlock extends AscendedGridBlock {

    /**
     * Rebuilt from properties alone; the ascension tier travels in the block state.
     */
    public static final MapCodec<SoulDistillerBlock> CODEC = simpleCodec(SoulDistillerBlock::new);

    public SoulDistillerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected BlockEntityType<? extends AbstractGridBlockEntity> hostType() {
        return ModRegistry.SOUL_DISTILLER_BE.get();
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SoulDistillerBlockEntity(pos, state);
    }
}
