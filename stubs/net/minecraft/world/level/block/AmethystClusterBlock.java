// Stand-in for Minecraft's AmethystClusterBlock: a bud or cluster growing out of the face it is attached to.
package net.minecraft.world.level.block;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Has no canSurvive or updateShape override: Minecraft's cluster breaks when the block it hangs on
 * is gone and schedules water ticks when waterlogged, which this stub does not do.
 */
public class AmethystClusterBlock extends Block {
    public static final MapCodec<AmethystClusterBlock> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.FLOAT.fieldOf("height").forGetter(block -> block.height),
            Codec.FLOAT.fieldOf("aabb_offset").forGetter(block -> block.width),
            propertiesCodec()
    ).apply(instance, AmethystClusterBlock::new));
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

    private final float height;
    private final float width;

    public AmethystClusterBlock(float height, float width, BlockBehaviour.Properties properties) {
        super(properties);
        this.height = height;
        this.width = width;
        registerDefaultState(defaultBlockState().setValue(WATERLOGGED, false).setValue(FACING, Direction.UP));
    }

    @Override
    protected MapCodec<? extends AmethystClusterBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(WATERLOGGED, FACING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        double lo = width, hi = 16 - width, top = height;
        return switch (state.getValue(FACING)) {
            case UP -> box(lo, 0, lo, hi, top, hi);
            case DOWN -> box(lo, 16 - top, lo, hi, 16, hi);
            case NORTH -> box(lo, lo, 16 - top, hi, hi, 16);
            case SOUTH -> box(lo, lo, 0, hi, hi, top);
            case EAST -> box(0, lo, lo, top, hi, hi);
            case WEST -> box(16 - top, lo, lo, 16, hi, hi);
        };
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.defaultFluidState() : super.getFluidState(state);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        boolean water = context.getLevel().getFluidState(context.getClickedPos()).is(Fluids.WATER);
        return defaultBlockState().setValue(WATERLOGGED, water).setValue(FACING, context.getClickedFace());
    }
}
