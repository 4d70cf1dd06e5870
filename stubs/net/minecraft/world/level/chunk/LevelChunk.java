// Stand-in for Minecraft's LevelChunk: the block states and block entities of one 16x16 column of a level.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    /** Only positions that are not air are kept. */
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() {
        return level;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public BlockState getBlockState(BlockPos at) {
        BlockState state = states.get(at);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Stores the state and returns the one it replaced. */
    public BlockState setBlockState(BlockPos at, BlockState state) {
        // Only the map entry is swapped, unlike Minecraft's LevelChunk, whose setBlockState
        // returns null when the state is unchanged and also adds or removes block entities.
        BlockState old = state.isAir() ? states.remove(at) : states.put(at.immutable(), state);
        return old == null ? Blocks.AIR.defaultBlockState() : old;
    }

    /** The non-air positions of this column. */
    public Map<BlockPos, BlockState> getBlockStates() {
        return Collections.unmodifiableMap(states);
    }

    public @Nullable BlockEntity getBlockEntity(BlockPos at) {
        return blockEntities.get(at);
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return Collections.unmodifiableMap(blockEntities);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockEntity old = blockEntities.put(blockEntity.getBlockPos().immutable(), blockEntity);
        if (old != null && old != blockEntity) {
            old.setRemoved();
        }
    }

    public @Nullable BlockEntity removeBlockEntity(BlockPos at) {
        BlockEntity old = blockEntities.remove(at);
        if (old != null) {
            old.setRemoved();
            }
        return old;
    }
}
