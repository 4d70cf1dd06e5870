// Stand-in for NeoForge's SimpleUnbakedStandaloneModel: a standalone model read from a model file; baking draws nothing here.
package net.neoforged.neoforge.client.model.standalone;

import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.resources.Identifier;

public final class SimpleUnbakedStandaloneModel<T> {
    private final Identifier modelId;

    private SimpleUnbakedStandaloneModel(Identifier modelId) {
        this.modelId = modelId;
    }

    public static SimpleUnbakedStandaloneModel<QuadCollection> quadCollection(Identifier modelId) {
        return new SimpleUnbakedStandaloneModel<>(modelId);
    }

    public Identifier modelId() {
        return modelId;
    }
}
