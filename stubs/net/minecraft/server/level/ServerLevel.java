// Stand-in for Minecraft's ServerLevel: the server's world; ticks AE2's tick hook, random block ticks, block entity tickers, then entities,
// then sends the changed blocks to its players' clients.
package net.minecraft.server.level;

import appeng.hooks.ticking.TickHandler;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Block entity tickers run here before entities, while Minecraft ticks them after entities. At the
 * end of each tick, every joined client gets each chunk once in full, whatever its distance, then
 * the later block changes. sendParticles sends nothing and always returns 0, while Minecraft sends
 * to nearby players and returns how many it reached.
 */
public class ServerLevel extends Level {
    /** Random block ticks per 16x16x16 section and tick (the game rule, 3 by default). */
    private int randomTickSpeed = 3;

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final Set<BlockPos> changedBlocks = new LinkedHashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(false, dimension, registryAccess);
        this.server = server;
    }

    public void setRandomTickSpeed(int randomTickSpeed) {
        this.randomTickSpeed = randomTickSpeed;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public RecipeManager recipeAccess() {
        return server.getRecipeManager();
    }

    @Override
    public List<ServerPlayer> players() {
        return entities.stream().filter(entity -> entity instanceof ServerPlayer && !entity.isRemoved())
                .map(entity -> (ServerPlayer) entity).toList();
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        changedBlocks.add(pos.immutable());
    }

    /**
     * Sends each joined client the chunks it has not had (whole), then the blocks changed since the last call with
     * their block entity's update packet, then the game time and its player's own state.
     */
    public void broadcastChanges() {
        List<BlockPos> changed = List.copyOf(changedBlocks);
        changedBlocks.clear();
        for (ServerPlayer player : players()) {
            ClientGamePacketListener client = player.client();
            if (client == null) {
                continue;
            }
            Set<ChunkPos> fresh = new HashSet<>();
            for (LevelChunk chunk : chunks()) {
                if (player.sentChunks.add(chunk.getPos())) {
                    fresh.add(chunk.getPos());
                    client.handleChunk(chunk);
                }
            }
            for (BlockPos pos : changed) {
                if (!fresh.contains(ChunkPos.containing(pos))) {
                    client.handleBlockUpdate(pos, getBlockState(pos));
                    BlockEntity blockEntity = getBlockEntity(pos);
                    if (blockEntity != null && blockEntity.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet) {
                        client.handleBlockEntityData(packet);
                    }
                }
            }
            client.handleSetTime(gameTime);
            client.handlePlayerState(player);
        }
    }

    /** Particles draw nothing; the count of players reached is none. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        return 0;
    }

    /** One game tick: time, AE2's tick hook, random block ticks, block entity tickers (from the block's getTicker), then entities. */
    public void tick() {
        gameTime++;
        TickHandler.onLevelTick(this);
        List<LevelChunk> chunks = chunks();
        for (LevelChunk chunk : chunks) {
            randomTicks(chunk);
        }
        for (LevelChunk chunk : chunks) {
            for (BlockEntity blockEntity : List.copyOf(chunk.getBlockEntities().values())) {
                tickBlockEntity(blockEntity);
            }
        }
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
        broadcastChanges();
    }

    private void randomTicks(LevelChunk chunk) {
        Set<Integer> sections = new HashSet<>();
        chunk.getBlockStates().keySet().forEach(pos -> sections.add(pos.getY() >> 4));
        int baseX = chunk.getPos().x() << 4;
        int baseZ = chunk.getPos().z() << 4;
        for (int section : sections) {
            for (int i = 0; i < randomTickSpeed; i++) {
                BlockPos pos = new BlockPos(baseX + random.nextInt(16), (section << 4) + random.nextInt(16), baseZ + random.nextInt(16));
                BlockState state = getBlockState(pos);
                if (state.isRandomlyTicking()) {
                    state.randomTick(this, pos, random);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (blockEntity.isRemoved() || getBlockEntity(pos) != blockEntity) {
            return;
        }
        BlockState state = blockEntity.getBlockState();
        BlockEntityTicker<T> ticker = state.getTicker(this, (BlockEntityType<T>) blockEntity.getType());
        if (ticker != null) {
            ticker.tick(this, pos, state, blockEntity);
        }
    }
}
