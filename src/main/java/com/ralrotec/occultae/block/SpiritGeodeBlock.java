package com.ralrotec.occultae.block;

import com.ralrotec.occultae.ModRegistry;
import com.klikli_dev.occultism.registry.OccultismBlocks;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BuddingAmethystBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

import org.jetbrains.annotations.Nullable;

/**
 * Spirit Geode — grows spirit quartz buds and clusters on its faces.
 *
 * <p>Growth only happens while Spirit Fire or a Spirit Campfire is near. Each
 * growth step picks a random face and either seeds a small bud in the open
 * space there or advances a bud facing away from that side one stage, up to a
 * full cluster.
 */
public class SpiritGeodeBlock extends Block {

    public static final MapCodec<SpiritGeodeBlock> CODEC = simpleCodec(SpiritGeodeBlock::new);

    /** The range within which fire feeds the Geode. */
    public static final double FIRE_RADIUS = 3.0;

    /** One in this many random ticks tries to grow. */
    public static final int GROWTH_CHANCE = 5;

    private static final Direction[] DIRECTIONS = Direction.values();

    public SpiritGeodeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        return true;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The cheap 1-in-5 roll runs first, so the block scan in fed() only happens on ticks that
        // would grow.
        if (random.nextInt(GROWTH_CHANCE) != 0 || !fed(level, pos)) {
            return;
        }
        grow(level, pos, DIRECTIONS[random.nextInt(DIRECTIONS.length)]);
    }

    /** Whether Spirit Fire or a Spirit Campfire stands within reach (two blocks up or down). */
    public static boolean fed(Level level, BlockPos pos) {
        // ceil(3.0) = 3, so the box is 7 × 5 × 7 = 245 positions.
        int r = (int) Math.ceil(FIRE_RADIUS);
        // betweenClosed reuses one mutable position, so near must not be kept past an iteration.
        for (BlockPos near : BlockPos.betweenClosed(pos.offset(-r, -2, -r), pos.offset(r, 2, r))) {
            BlockState fire = level.getBlockState(near);
            if ((fire.is(OccultismBlocks.SPIRIT_FIRE.get()) || fire.is(OccultismBlocks.SPIRIT_CAMPFIRE.get()))
                && near.distSqr(pos) <= FIRE_RADIUS * FIRE_RADIUS) {
                return true;
            }
        }
        return false;
    }

    /** Grows the cluster on the given face one stage, or seeds a new bud in an empty or water-filled space. */
    public static boolean grow(ServerLevel level, BlockPos pos, Direction side) {
        BlockPos target = pos.relative(side);
        BlockState current = level.getBlockState(target);
        Block next = null;
        // Air or a water source gets a fresh small bud facing away from the Geode.
        if (BuddingAmethystBlock.canClusterGrowAtState(current)) {
            next = ModRegistry.SMALL_SPIRIT_QUARTZ_BUD.get();
        } else if (current.getBlock() instanceof AmethystClusterBlock && current.getValue(AmethystClusterBlock.FACING) == side) {
            next = nextStage(current.getBlock());
        }
        if (next == null) {
            return false;
        }
        BlockState grown = next.defaultBlockState()
            .setValue(AmethystClusterBlock.FACING, side)
            .setValue(AmethystClusterBlock.WATERLOGGED, current.getFluidState().is(Fluids.WATER));
        level.setBlockAndUpdate(target, grown);
        level.sendParticles(
            ParticleTypes.SOUL_FIRE_FLAME, target.getX() + 0.5, target.getY() + 0.5, target.getZ() + 0.5, 3, 0.2, 0.2, 0.2, 0.01);
        return true;
    }

    @Nullable
    private static Block nextStage(Block block) {
        if (block == ModRegistry.SMALL_SPIRIT_QUARTZ_BUD.get()) {
            return ModRegistry.MEDIUM_SPIRIT_QUARTZ_BUD.get();
        }
        if (block == ModRegistry.MEDIUM_SPIRIT_QUARTZ_BUD.get()) {
            return ModRegistry.LARGE_SPIRIT_QUARTZ_BUD.get();
        }
        if (block == ModRegistry.LARGE_SPIRIT_QUARTZ_BUD.get()) {
            return ModRegistry.SPIRIT_QUARTZ_CLUSTER.get();
        }
        // A full cluster, or any other cluster-type block, has no next stage, so grow() returns
        // false.
        return null;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // An occasional soul particle drifting from a random face.
        if (random.nextInt(8) != 0) {
            return;
        }
        Direction side = DIRECTIONS[random.nextInt(DIRECTIONS.length)];
        // An offset of 0.55 from the centre puts the particle just outside the chosen face.
        level.addParticle(
            ParticleTypes.SOUL, pos.getX() + 0.5 + side.getStepX() * 0.55, pos.getY() + 0.5 + side.getStepY() * 0.55,
            pos.getZ() + 0.5 + side.getStepZ() * 0.55, 0, 0.01, 0);
    }
}
