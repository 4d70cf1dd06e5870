/*
 * Declares the conclave throne block on top of the grid-machine base. It hosts a
 * ConclaveThroneBlockEntity, and the base block gives the server ticker only to that type. Using a
 * sigil item on a throne whose sigil slot is empty hands the sigil to the block entity. Any other
 * item, or a throne that already holds a sigil, falls through to the base block's empty-hand use,
 * which opens the throne's menu.
 */
package com.ralrotec.occultae.block;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.conclave.SigilItem;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** The conclave throne: use with a sigil inscribes it; plain use opens the conclave screen. */
public class ConclaveThroneBlock extends AbstractGridBlock {

    /**
     * The throne has no constructor argument besides its properties, so simpleCodec can rebuild it
     * from those alone.
     */
    public static final MapCodec<ConclaveThroneBlock> CODEC = simpleCodec(ConclaveThroneBlock::new);

    public ConclaveThroneBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected BlockEntityType<? extends AbstractGridBlockEntity> hostType() {
        return ModRegistry.CONCLAVE_THRONE_BE.get();
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ConclaveThroneBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // All three checks must pass: the stack is a sigil, the block entity is a throne, and the
        // slot is empty. Otherwise TRY_WITH_EMPTY_HAND lets the game go on to useWithoutItem, so
        // the menu still opens.
        if (!(stack.getItem() instanceof SigilItem)
                || !(level.getBlockEntity(pos) instanceof ConclaveThroneBlockEntity throne)
                || !throne.sigil().isEmpty()) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // Only the server changes the throne. Both sides return SUCCESS, so the use stops here and
        // does not go on to the empty-hand use.
        if (!level.isClientSide()) {
            throne.insertSigil(stack);
        }
        return InteractionResult.SUCCESS;
    }
}
