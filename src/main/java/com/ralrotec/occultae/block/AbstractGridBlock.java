package com.ralrotec.occultae.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Base block for every grid machine: ticks its {@link AbstractGridBlockEntity} on the server,
 * makes the placing player the grid owner, and opens the machine's menu (or its status screen)
 * on an empty-hand use. Declares no block-state property of its own.
 */
public abstract class AbstractGridBlock extends BaseEntityBlock {

    protected AbstractGridBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** The block entity type this block hosts; only that type gets the server ticker. */
    protected abstract BlockEntityType<? extends AbstractGridBlockEntity> hostType();

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide() || type != hostType()
                ? null
                : (tickLevel, pos, tickState, be) -> ((AbstractGridBlockEntity) be).serverTick();
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!level.isClientSide() && placer instanceof Player player
                && level.getBlockEntity(pos) instanceof AbstractGridBlockEntity machine) {
            machine.setOwner(player);
        }
    }

    /** Opens the machine's own menu, or its status screen; the client menu reads the position first. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof AbstractGridBlockEntity machine)) {
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(machine instanceof MenuProvider provider ? provider : machine.statusMenu(),
                    buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.SUCCESS;
    }
}
