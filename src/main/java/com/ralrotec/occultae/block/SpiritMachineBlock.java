/*
 * Base block for the spirit machines. It adds a WORKING boolean to the block state, false by
 * default, and intercepts the empty-hand use. A sneaking player releases the captured spirit
 * through the SpiritMachineBlockEntity on the server. Any other empty-hand use goes on to the base
 * block, which opens the machine's menu.
 */
package com.ralrotec.occultae.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A machine worked by a captured spirit. {@link #WORKING} is on while it processes; sneak-use
 * with an empty hand releases the spirit, plain use opens the machine's menu.
 */
public abstract class SpiritMachineBlock extends AbstractGridBlock {

    public static final BooleanProperty WORKING = BooleanProperty.create("working");

    protected SpiritMachineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Setting WORKING in the default state needs the property to be registered already, which
        // createBlockStateDefinition below does.
        registerDefaultState(stateDefinition.any().setValue(WORKING, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // A subclass that adds its own properties must call super here; without WORKING in the
        // state definition, the default-state setValue in the constructor fails.
        builder.add(WORKING);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The sneak is only taken when the block entity is a spirit machine; otherwise even a
        // sneaking use falls through to the menu.
        if (player.isShiftKeyDown() && level.getBlockEntity(pos) instanceof SpiritMachineBlockEntity machine) {
            if (!level.isClientSide()) {
                // Only the server releases the spirit; the player is passed so the release can be
                // tied to whoever asked for it.
                machine.releaseSpirit(player);
            }
            return InteractionResult.SUCCESS;
        }
        return super.useWithoutItem(state, level, pos, player, hit);
    }
}
