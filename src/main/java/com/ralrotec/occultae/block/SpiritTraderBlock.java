/*
 * Spirit-trader block: a SpiritMachineBlock that binds the trader's codec, returns the trader's
 * registered block-entity type from hostType, and creates a SpiritTraderBlockEntity for each
 * placed block. All runtime trading behaviour is in that block entity and the shared base block.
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

/** The spirit trader: a spirit machine that runs Occultism's spirit trades for the trader
 *  spirit it holds. */
public class SpiritTraderBlock extends SpiritMachineBlock {

    public static final MapCodec<SpiritTraderBlock> CODEC = simpleCodec(SpiritTraderBlock::new);

    public SpiritTraderBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected BlockEntityType<? extends AbstractGridBlockEntity> hostType() {
        return ModRegistry.SPIRIT_TRADER_BE.get();
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SpiritTraderBlockEntity(pos, state);
    }
}
