// Stand-in for Minecraft's ModelManager: holds the baked standalone models (NeoForge's extension)
// by their key.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.jetbrains.annotations.Nullable;

public class ModelManager {
    private final Map<StandaloneModelKey<?>, Object> standaloneModels = new HashMap<>();

    /** Stores a baked standalone model (done by whoever bakes the registered models). */
    public <T> void putStandaloneModel(StandaloneModelKey<T> key, T model) {
        standaloneModels.put(key, model);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T getStandaloneModel(StandaloneModelKey<T> key) {
        return (T) standaloneModels.get(key);
    }
}
