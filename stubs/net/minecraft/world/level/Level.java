// Stand-in for Minecraft's Level: a world of chunks holding block states and block entities, plus entities and time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.capabilities.BlockCapability;
import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelReader, ScheduledTickAccess {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    /**
     * Fixed to the overworld range here; Minecraft takes the build height from each dimension's
     * type.
     */
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 319;
    private static final int MAX_SHAPE_UPDATE_DEPTH = 512;

    protected final RandomSource random = RandomSource.create();
    private final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private @Nullable DamageSources damageSources;
    protected long gameTime;

    protected Level(boolean isClientSide, ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        this.isClientSide = isClientSide;
        this.dimension = dimension;
        this.registryAccess = registryAccess;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public DamageSources damageSources() {
        if (damageSources == null) {
            damageSources = new DamageSources(registryAccess);
        }
        return damageSources;
    }

    /** Local difficulty on Normal (2): grows by up to a quarter over the first days of game time. */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Minecraft also weighs the chunk's inhabited time, the moon phase and the difficulty
        // setting; this stub uses game time alone and ignores pos.
        float age = Math.clamp((gameTime - 72000.0F) / 1440000.0F, 0.0F, 1.0F) * 0.25F;
        return new DifficultyInstance(2 * (0.75F + age));
    }

    // ---- chunks and blocks ----

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < MIN_Y || pos.getY() > MAX_Y;
    }

    /** Every column is loaded (made on first use); only the build height limits the world. */
    @Override
    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    public boolean shouldTickBlocksAt(BlockPos pos) {
        return isLoaded(pos);
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return chunks.computeIfAbsent(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4),
                key -> new LevelChunk(this, ChunkPos.containing(pos)));
    }

    public @Nullable LevelChunk getChunkIfPresent(int x, int z) {
        return chunks.get(ChunkPos.asLong(x, z));
    }

    protected List<LevelChunk> chunks() {
        return List.copyOf(chunks.values());
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        LevelChunk chunk = getChunkIfPresent(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = getChunkIfPresent(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? null : chunk.getBlockEntity(pos);
    }

    /** NeoForge's block capability lookup, as pipes and other mods call it. */
    public <T, C> @Nullable T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, null, null, context);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, MAX_SHAPE_UPDATE_DEPTH);
    }

    /**
     * Stores the state; replaces or drops the block entity (made by the block's newBlockEntity), then
     * tells the neighbours (flag 1) and lets them update their shapes (unless flag 16).
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int depth) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.getBlockState(pos);
        if (old == state) {
            return false;
        }
        BlockEntity oldEntity = chunk.getBlockEntity(pos);
        boolean keepsEntity = oldEntity != null && old.getBlock() == state.getBlock() && state.hasBlockEntity();
        if (oldEntity != null && !keepsEntity) {
            if (!isClientSide) {
                oldEntity.preRemoveSideEffects(pos, old);
            }
            chunk.removeBlockEntity(pos);
        }
        // Minecraft calls onPlace on the new state around this step; this stub never does.
        chunk.setBlockState(pos, state);
        if (keepsEntity) {
            oldEntity.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) {
                setBlockEntity(created);
            }
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) {
            sendBlockUpdated(pos, old, state, flags);
        }
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            updateNeighborsAt(pos, state.getBlock());
        }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && depth > 0) {
            for (Direction direction : Direction.values()) {
                BlockPos neighbourPos = pos.relative(direction);
                BlockState neighbour = getBlockState(neighbourPos);
                BlockState updated = neighbour.updateShape(this, this, neighbourPos, direction.getOpposite(), pos, state, random);
                if (updated != neighbour) {
                    setBlock(neighbourPos, updated, flags & ~Block.UPDATE_NEIGHBORS, depth - 1);
                }
            }
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Minecraft leaves the position's fluid behind, such as water from a waterlogged block,
        // and honours isMoving; this stub always sets air and ignores isMoving.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Puts a block entity into the level at its own position, replacing any there. */
    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (isOutsideBuildHeight(pos)) {
            return;
        }
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        getChunkAt(pos).setBlockEntity(blockEntity);
        blockEntity.onLoad();
    }

    /** Marks the block for sending to clients (ServerLevel); a client level has no one to tell. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        // Minecraft notifies in west, east, down, up, north, south order through a neighbour
        // updater that queues nested updates; this stub calls each neighbour at once in
        // Direction.values() order.
        for (Direction direction : Direction.values()) {
            neighborChanged(pos.relative(direction), block);
        }
    }

    public void neighborChanged(BlockPos pos, Block changedBlock) {
        getBlockState(pos).handleNeighborChanged(this, pos, changedBlock, null, false);
    }

    /** The weak redstone signal that the block at pos sends out through the given face direction. */
    public int getSignal(BlockPos pos, Direction direction) {
        // Minecraft also counts strong power conducted through a redstone-conducting block at pos;
        // this stub returns the block's own weak signal only.
        return getBlockState(pos).getSignal(this, pos, direction);
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            if (getSignal(pos.relative(direction), direction) > 0) {
                return true;
            }
        }
        return false;
    }

    /** True when no block's collision shape overlaps the entity's box. */
    public boolean noCollision(Entity entity) {
        // Only block shapes are checked here; Minecraft also counts hard-colliding entities and
        // the world border.
        AABB box = entity.getBoundingBox();
        CollisionContext context = CollisionContext.of(entity);
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB part : getBlockState(pos).getCollisionShape(this, pos, context).toAabbs()) {
                        if (part.move(x, y, z).intersects(box)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area)
                    && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public List<? extends Player> players() {
        return entities.stream().filter(entity -> entity instanceof Player && !entity.isRemoved())
                .map(entity -> (Player) entity).toList();
    }

    /** The closest player within distance (any distance when negative). */
    public @Nullable Player getNearestPlayer(double x, double y, double z, double distance, boolean creativePlayers) {
        // creativePlayers is ignored here and every player counts; Minecraft always skips
        // spectators and, depending on creativePlayers, creative players.
        Player nearest = null;
        double best = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player player : players()) {
            double squared = player.distanceToSqr(new Vec3(x, y, z));
            if (squared <= best) {
                nearest = player;
                best = squared;
            }
        }
        return nearest;
    }

    // ---- sound and particles draw and play nothing ----

    public void playSound(@Nullable Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
    }

    public void playSound(@Nullable Entity source, double x, double y, double z, SoundEvent sound, SoundSource category,
            float volume, float pitch) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }
}
