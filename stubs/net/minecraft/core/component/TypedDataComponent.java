// Stand-in for Minecraft's TypedDataComponent: a component type with its value.
package net.minecraft.core.component;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public record TypedDataComponent<T>(DataComponentType<T> type, T value) {
    public <D> DataResult<D> encodeValue(DynamicOps<D> ops) {
        return type.codec() == null ? DataResult.error(() -> "Component " + type + " is not saved")
                : type.codec().encodeStart(ops, value);
    }
}
