// Stand-in for Minecraft's ClientLevel: the client's copy of a level (isClientSide true), filled by what the server sends.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(true, dimension, registryAccess);
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    /** The block entities of every chunk the client holds. */
    public List<BlockEntity> getBlockEntities() {
        return chunks().stream().flatMap(chunk -> chunk.getBlockEntities().values().stream()).toList();
    }
}
