/*
 * Gives an upright pillar block a PART state that says where each segment sits in a vertical
 * stack, so each segment can have its own shape. PART is set at placement and recomputed on every
 * neighbour update, both through partAt, which looks only at the blocks directly above and below.
 * getShape then picks a hitbox from the axis and, for upright pillars, from PART.
 */
package com.ralrotec.occultae.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A Conclave pillar. The part a segment plays in a vertical run is derived
 * from its neighbours every time one is updated, rather than chosen by a player.
 */
public class ConclavePillarBlock extends RotatedPillarBlock {
    public static final MapCodec<ConclavePillarBlock> CODEC = simpleCodec(ConclavePillarBlock::new);

    public enum Part implements StringRepresentable {
        SINGLE("single"), BOTTOM("bottom"), MIDDLE("middle"), TOP("top");

        private final String name;

        Part(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    /** Where this segment sits in its vertical run; horizontal pillars are always MIDDLE. */
    public static final EnumProperty<Part> PART = EnumProperty.create("part", Part.class);

    /**
     * A cross-shaped shaft made of two overlapping 10-by-8 boxes that span the full height, so
     * stacked segments join with no gap.
     */
    private static final VoxelShape SHAFT = Shapes.or(
            Block.box(3, 0, 4, 13, 16, 12),
            Block.box(4, 0, 3, 12, 16, 13));
    private static final VoxelShape PLINTH = Block.box(1, 0, 1, 15, 3.5, 15);
    private static final VoxelShape ABACUS = Block.box(1, 12.5, 1, 15, 16, 15);

    /**
     * Unlike TOP's cap, which starts at 12.5, a lone pillar's cap starts at 13. Both use the same
     * 14-wide footprint.
     */
    private static final VoxelShape SHAPE_SINGLE = Shapes.or(SHAFT, PLINTH, Block.box(1, 13, 1, 15, 16, 15));
    private static final VoxelShape SHAPE_BOTTOM = Shapes.or(SHAFT, PLINTH);
    private static final VoxelShape SHAPE_TOP = Shapes.or(SHAFT, ABACUS);
    /**
     * Horizontal pillars get a plain 10-by-10 beam along their axis with no plinth or cap, which
     * matches their fixed MIDDLE part.
     */
    private static final VoxelShape SHAPE_X = Block.box(0, 3, 3, 16, 13, 13);
    private static final VoxelShape SHAPE_Z = Block.box(3, 3, 0, 13, 13, 16);

    public ConclavePillarBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default state is an upright SINGLE, so a state made without placement context still
        // has a part that fits no neighbours.
        registerDefaultState(defaultBlockState().setValue(AXIS, Direction.Axis.Y).setValue(PART, Part.SINGLE));
    }

    @Override
    public MapCodec<? extends RotatedPillarBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(PART);
    }

    /**
     * For example, in a stack of three upright pillars the lowest sees only a pillar above and
     * becomes BOTTOM. The middle one sees pillars on both sides and becomes MIDDLE, and the
     * highest becomes TOP.
     */
    public static Part partAt(LevelReader level, BlockPos pos, Direction.Axis axis, Block self) {
        if (axis != Direction.Axis.Y) {
            // Only upright pillars form runs.
            return Part.MIDDLE;
        }
        // A different block, or this pillar lying on its side, counts as no neighbour, so it ends
        // the run.
        boolean below = isUprightPillar(level.getBlockState(pos.below()), self);
        boolean above = isUprightPillar(level.getBlockState(pos.above()), self);
        if (below && above) return Part.MIDDLE;
        if (above) return Part.BOTTOM;
        return below ? Part.TOP : Part.SINGLE;
    }

    /**
     * The short-circuit reads AXIS only once the state is known to be this block, whose states
     * always carry that property.
     */
    private static boolean isUprightPillar(BlockState state, Block self) {
        // Only a pillar of this block standing upright is part of the run.
        return state.is(self) && state.getValue(AXIS) == Direction.Axis.Y;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context);
        // The super call may return null, and the null is passed on unchanged.
        return state == null ? null
                : state.setValue(PART, partAt(context.getLevel(), context.getClickedPos(), state.getValue(AXIS), this));
    }

    /**
     * This runs for a change on any side, although only the blocks above and below affect the
     * result. Setting an unchanged part gives back the same state.
     */
    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction directionToNeighbour, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        // Re-derive the part whenever a neighbour changes.
        return state.setValue(PART, partAt(level, pos, state.getValue(AXIS), this));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Both switch expressions must cover every enum constant, so a new Part value will not
        // compile until it gets a shape here.
        return switch (state.getValue(AXIS)) {
            case X -> SHAPE_X;
            case Y -> switch (state.getValue(PART)) {
                case SINGLE -> SHAPE_SINGLE;
                case BOTTOM -> SHAPE_BOTTOM;
                case MIDDLE -> SHAFT;
                case TOP -> SHAPE_TOP;
            };
            case Z -> SHAPE_Z;
        };
    }
}
