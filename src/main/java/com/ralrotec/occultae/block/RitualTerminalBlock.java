/*
 * Declares the ritual terminal block: a grid machine hosting a RitualTerminalBlockEntity, which
 * the base block ticks on the server. Its block state stores a horizontal facing, turned toward
 * the player who places it. It has no use handling of its own, so an empty-hand use reaches the
 * base block. The base block opens the block entity's menu and writes the terminal's position
 * first, for the client menu.
 */
package com.ralrotec.occultae.block;

import com.ralrotec.occultae.ModRegistry;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jetbrains.annotations.Nullable;

/**
 * The ritual terminal: placed facing the player; its grid node connects on every other side.
 * Use opens the terminal screen.
 */
public class RitualTerminalBlock extends AbstractGridBlock {

    /**
     * The terminal takes only its properties, so simpleCodec is enough to rebuild it.
     */
    public static final MapCodec<RitualTerminalBlock> CODEC = simpleCodec(RitualTerminalBlock::new);
    /**
     * The same horizontal facing property the ritual chamber uses, limited to the four compass
     * directions.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public RitualTerminalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North for any state built without a placement context; placement replaces it with the
        // direction facing the player.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The opposite of the player's look direction: a player looking east places a terminal
        // facing west, toward them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockEntityType<? extends AbstractGridBlockEntity> hostType() {
        return ModRegistry.RITUAL_TERMINAL_BE.get();
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RitualTerminalBlockEntity(pos, state);
    }
}
