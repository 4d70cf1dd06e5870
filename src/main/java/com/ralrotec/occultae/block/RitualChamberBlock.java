/*
 * Declares the ritual chamber block. One instance exists per ChamberTier, and each keeps its tier
 * as a field rather than as a block-state property. Its codec writes the properties together with
 * that tier. The horizontal facing is turned toward the player who places it. An item use first
 * asks the RitualChamberBlockEntity whether the stack is a material worth storing, and only then
 * inserts it. Any other stack falls back to the base block's empty-hand use, which opens the
 * chamber's menu.
 */
package com.ralrotec.occultae.block;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.chamber.ChamberTier;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The ritual chamber of one {@link ChamberTier}; evolving swaps in the next tier's block. Facing
 * follows the placer; use with a material the next bill needs puts it into the chamber's storage.
 */
public class RitualChamberBlock extends AbstractGridBlock {

    /**
     * The tier is part of the codec because it is a constructor argument. Each tier is its own
     * block, and without the tier the codec could not rebuild the right one.
     */
    public static final MapCodec<RitualChamberBlock> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    propertiesCodec(),
                    ChamberTier.CODEC.fieldOf("tier").forGetter(RitualChamberBlock::tier)
            ).apply(instance, RitualChamberBlock::new));
    /**
     * Reuses the game's horizontal facing property, so only the four compass directions are
     * stored, never up or down.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    private final ChamberTier tier;

    public RitualChamberBlock(BlockBehaviour.Properties properties, ChamberTier tier) {
        super(properties);
        this.tier = tier;
        // North is the default for states made without a placement context; getStateForPlacement
        // below overrides it.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    public ChamberTier tier() {
        return tier;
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
        // getHorizontalDirection is the way the player looks, and its opposite turns the front
        // toward the player. A player looking north places a chamber facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockEntityType<? extends AbstractGridBlockEntity> hostType() {
        return ModRegistry.RITUAL_CHAMBER_BE.get();
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RitualChamberBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // A block entity that is not a chamber, or a stack the chamber does not need, returns
        // TRY_WITH_EMPTY_HAND. An arrow used on an empty chamber therefore stays in the hand and
        // opens the chamber's menu instead.
        if (!(level.getBlockEntity(pos) instanceof RitualChamberBlockEntity chamber) || !chamber.isUsefulMaterial(stack)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        if (!level.isClientSide()) {
            // Only the server inserts; how much of the stack goes into storage is decided by
            // insertMaterial.
            chamber.insertMaterial(stack);
        }
        return InteractionResult.SUCCESS;
    }
}
