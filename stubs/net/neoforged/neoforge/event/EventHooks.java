// Stand-in for NeoForge's EventHooks: the hooks the game calls around spawning.
package net.neoforged.neoforge.event;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import org.jetbrains.annotations.Nullable;

public final class EventHooks {
    private EventHooks() {
    }

    /**
     * Finalizes a freshly made mob before it joins the level. Vanilla's per-mob finalization (random
     * equipment, difficulty scaling) is not part of the stand-in, so the spawn group data passes through.
     */
    public static <D> @Nullable D finalizeMobSpawn(Mob mob, ServerLevel level, DifficultyInstance difficulty,
            EntitySpawnReason reason, @Nullable D spawnData) {
        return spawnData;
    }
}
