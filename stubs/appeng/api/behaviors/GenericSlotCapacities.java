// Stand-in for AE2's GenericSlotCapacities: how much of a key type one generic slot holds.
package appeng.api.behaviors;

import appeng.api.stacks.AEKeyType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GenericSlotCapacities {
    private static final Map<AEKeyType, Long> CAPACITIES = new LinkedHashMap<>();

    private GenericSlotCapacities() {
    }

    public static void register(AEKeyType type, long capacity) {
        CAPACITIES.put(type, capacity);
    }

    public static Map<AEKeyType, Long> getMap() {
        return Collections.unmodifiableMap(CAPACITIES);
    }
}
