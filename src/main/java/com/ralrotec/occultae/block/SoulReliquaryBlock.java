/*
 * Declares the soul reliquary block, an ascended grid machine whose block state carries its tier.
 * It hosts a SoulReliquaryBlockEntity, which the base block ticks on the server. It adds no use
 * handling, so an empty-hand use goes to the base block, which opens the reliquary's menu.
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

/** The soul reliquary: carries its ascension; use opens its filter menu. */
public class SoulReliquaryBlock extends AscendedGridBlock {

    /**
     * The reliquary has only its properties as a constructor argument, so simpleCodec rebuilds it.
     */
    public static final MapCodec<SoulReliquaryBlock> CODEC = simpleCodec(SoulReliquaryBlock::new);

    public SoulReliquaryBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected BlockEntityType<? extends AbstractGridBlockEntity> hostType() {
        return ModRegistry.SOUL_RELIQUARY_BE.get();
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SoulReliquaryBlockEntity(pos, state);
    }
}
