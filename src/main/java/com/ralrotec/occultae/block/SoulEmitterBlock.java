/*
 * Defines the block side of the soul emitter. It holds a POWERED state, which its block entity
 * switches, and reports full redstone strength while that state is set. Using an item that names
 * an entity type on the block sets which mob the block entity watches. Only the server changes the
 * mob and sends the overlay message.
 */
package com.ralrotec.occultae.block;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.menu.SoulReliquaryMenu;
import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** Redstone mob observer: outputs a signal while the ME amount meets its rule. */
public class SoulEmitterBlock extends AbstractGridBlock {
    public static final MapCodec<SoulEmitterBlock> CODEC = simpleCodec(SoulEmitterBlock::new);
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public SoulEmitterBlock(Properties properties) {
        super(properties);
        // New blocks start unpowered until the block entity's first evaluation.
        registerDefaultState(stateDefinition.any().setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected BlockEntityType<? extends AbstractGridBlockEntity> hostType() {
        return ModRegistry.SOUL_EMITTER_BE.get();
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SoulEmitterBlockEntity(pos, state);
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction side) {
        // The output is all-or-nothing: strength 15 when powered, 0 otherwise, on every side.
        return state.getValue(POWERED) ? 15 : 0;
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction side) {
        // The strong signal matches the weak one, so a powered emitter also powers through the
        // solid block it touches.
        return getSignal(state, level, pos, side);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        Optional<EntityType<?>> type = SoulReliquaryMenu.entityOf(stack);
        // Items that name no entity type, or a missing block entity, fall through as
        // TRY_WITH_EMPTY_HAND. That lets the normal empty-hand interaction run instead.
        if (type.isEmpty() || !(level.getBlockEntity(pos) instanceof SoulEmitterBlockEntity emitter)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // SUCCESS is returned on both sides, but only the server applies the mob and messages the
        // player.
        if (!level.isClientSide()) {
            emitter.setMob(type.get());
            player.sendOverlayMessage(Component.translatable("message.occultae.emitter.watching",
                    type.get().getDescription()));
        }
        return InteractionResult.SUCCESS;
    }
}
