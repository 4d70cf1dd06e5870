/*
 * Declares the summoner block, an ascended grid machine hosting a SummonerBlockEntity. A
 * thaumaturgic card used on it is handed to the block entity together with the player; any other
 * item falls through to the empty-hand use. The redstone input is read on placement and on every
 * neighbour change, then passed to the block entity through setPowered. Every method that touches
 * the block entity checks that it is a SummonerBlockEntity and does nothing to it on the client.
 */
package com.ralrotec.occultae.block;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.card.ThaumaturgicCardItem;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The summoner: carries its ascension, takes thaumaturgic cards by use, and passes its redstone
 * signal to the block entity, where a rising edge repeats the last request.
 */
public class SummonerBlock extends AscendedGridBlock {

    /**
     * Only properties in the constructor, so simpleCodec is enough.
     */
    public static final MapCodec<SummonerBlock> CODEC = simpleCodec(SummonerBlock::new);

    public SummonerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected BlockEntityType<? extends AbstractGridBlockEntity> hostType() {
        return ModRegistry.SUMMONER_BE.get();
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SummonerBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Neither a card nor a summoner block entity: TRY_WITH_EMPTY_HAND sends the use on to the
        // menu.
        if (!(stack.getItem() instanceof ThaumaturgicCardItem)
                || !(level.getBlockEntity(pos) instanceof SummonerBlockEntity summoner)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        if (!level.isClientSide()) {
            // installCard gets the player so the block entity can answer it, and the installed or
            // refused card is reported to that player as an overlay message.
            summoner.installCard(stack, player);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The power is read right after placement, so the block entity starts from the signal
        // already there instead of waiting for the next neighbour change.
        updatePower(level, pos);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
            @Nullable Orientation orientation, boolean movedByPiston) {
        // Runs for any neighbour change, not only redstone ones, so setPowered may get the same
        // value again; turning a changed value into an edge is left to the block entity.
        updatePower(level, pos);
    }

    private static void updatePower(Level level, BlockPos pos) {
        // hasNeighborSignal is true when any side gets power. The method does nothing on the
        // client or when the block entity is of another type.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof SummonerBlockEntity summoner) {
            summoner.setPowered(level.hasNeighborSignal(pos));
        }
    }
}
