/*
 * Declares the Spirit Crystallizer block, which takes all its behaviour from SpiritMachineBlock
 * and supplies three things: its codec, the grid block entity type it hosts, and a new
 * SpiritCrystallizerBlockEntity for each placed block.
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

/**
 * The Spirit Crystallizer block, hosting a Spirit Crystallizer block entity.
 */
public class SpiritCrystallizerBlock extends SpiritMachineBlock {

    /**
     * Built by simpleCodec from the constructor that takes only the block properties.
     */
    public static final MapCodec<SpiritCrystallizerBlock> CODEC = simpleCodec(SpiritCrystallizerBlock::new);

    public SpiritCrystallizerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    /**
     * Fetched from the registry by get() at each call rather than cached in a field.
     */
    @Override
    protected BlockEntityType<? extends AbstractGridBlockEntity> hostType() {
        return ModRegistry.SPIRIT_CRYSTALLIZER_BE.get();
    }

    /**
     * Builds a new entity for each position and state passed in.
     */
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SpiritCrystallizerBlockEntity(pos, state);
    }
}
