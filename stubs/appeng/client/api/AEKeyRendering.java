// Stand-in for AE2's AEKeyRendering: the renderer registered for each key type.
package appeng.client.api;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class AEKeyRendering {
    private static final Map<AEKeyType, AEKeyRenderer<?, ?>> RENDERERS = new LinkedHashMap<>();

    private AEKeyRendering() {
    }

    public static <T extends AEKey> void register(AEKeyType type, Class<T> keyClass, AEKeyRenderer<T, ?> renderer) {
        if (!type.getKeyClass().isAssignableFrom(keyClass)) {
            throw new IllegalArgumentException(keyClass + " is not a key class of " + type);
        }
        RENDERERS.put(type, renderer);
    }

    @Nullable
    public static AEKeyRenderer<?, ?> get(AEKeyType type) {
        return RENDERERS.get(type);
    }
}
