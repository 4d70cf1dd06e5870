// Stand-in for Minecraft's BlockItemStateProperties: block-state property values (by name) an item carries.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import org.jetbrains.annotations.Nullable;

public record BlockItemStateProperties(Map<String, String> properties) {
    public static final Codec<BlockItemStateProperties> CODEC =
            Codec.unboundedMap(Codec.STRING, Codec.STRING).xmap(BlockItemStateProperties::new, BlockItemStateProperties::properties);

    public BlockItemStateProperties {
        properties = Map.copyOf(properties);
    }

    /** The property's value stored here, or null when absent or unparsable. */
    public <T extends Comparable<T>> @Nullable T get(Property<T> property) {
        String value = properties.get(property.getName());
        return value == null ? null : property.getValue(value).orElse(null);
    }

    /** The state with each stored property it has set to the stored value. */
    public BlockState apply(BlockState state) {
        for (Property<?> property : state.getProperties()) {
            state = applyOne(state, property);
        }
        return state;
    }

    private <T extends Comparable<T>> BlockState applyOne(BlockState state, Property<T> property) {
        T value = get(property);
        return value == null ? state : state.setValue(property, value);
    }
}
