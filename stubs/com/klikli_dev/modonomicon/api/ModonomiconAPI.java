// Stand-in for Modonomicon's ModonomiconAPI: multiblocks by id, registered by a run or test.
package com.klikli_dev.modonomicon.api;

import com.klikli_dev.modonomicon.api.multiblock.Multiblock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public final class ModonomiconAPI {
    private static final ModonomiconAPI INSTANCE = new ModonomiconAPI();

    /**
     * Holds only what registerMultiblock adds, unlike Modonomicon, which loads multiblocks from
     * data packs.
     */
    private final Map<Identifier, Multiblock> multiblocks = new ConcurrentHashMap<>();

    private ModonomiconAPI() {}

    public static ModonomiconAPI get() {
        return INSTANCE;
    }

    public @Nullable Multiblock getMultiblock(Identifier id) {
        return multiblocks.get(id);
    }

    public void registerMultiblock(Identifier id, Multiblock multiblock) {
        multiblocks.put(id, multiblock);
    }
}
