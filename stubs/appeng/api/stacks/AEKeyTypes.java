// Stand-in for AE2's AEKeyTypes: the registry of key types by id (items are built in).
package appeng.api.stacks;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public final class AEKeyTypes {
    private static final Map<Identifier, AEKeyType> TYPES = new LinkedHashMap<>();

    static {
        register(AEItemKeyType.INSTANCE);
    }

    private AEKeyTypes() {
    }

    /** Registering the same instance again is harmless; another type under a taken id is refused. */
    public static void register(AEKeyType type) {
        AEKeyType existing = TYPES.putIfAbsent(type.getId(), type);
        if (existing != null && existing != type) {
            throw new IllegalStateException("Key type id " + type.getId() + " is already taken by " + existing);
        }
    }

    @Nullable
    public static AEKeyType get(Identifier id) {
        return TYPES.get(id);
    }

    public static Collection<AEKeyType> getAll() {
        return Collections.unmodifiableCollection(TYPES.values());
    }
}
