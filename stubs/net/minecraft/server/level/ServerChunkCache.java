// Stand-in for Minecraft's ServerChunkCache: hands out a server level's chunks that already exist.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;
import org.jetbrains.annotations.Nullable;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** The chunk if it holds anything yet; never creates one. */
    public @Nullable LevelChunk getChunkNow(int x, int z) {
        return level.getChunkIfPresent(x, z);
    }
}
