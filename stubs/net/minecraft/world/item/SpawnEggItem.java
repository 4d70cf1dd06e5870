// Stand-in for Minecraft's SpawnEggItem: an item naming the entity type it spawns.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.component.TypedEntityData;
import org.jetbrains.annotations.Nullable;

public class SpawnEggItem extends Item {
    private static final Map<EntityType<?>, SpawnEggItem> BY_TYPE = new LinkedHashMap<>();
    private final EntityType<?> defaultType;

    public SpawnEggItem(EntityType<?> defaultType, Properties properties) {
        super(properties);
        this.defaultType = defaultType;
        BY_TYPE.put(defaultType, this);
    }

    public static Optional<SpawnEggItem> byId(EntityType<?> type) {
        return Optional.ofNullable(BY_TYPE.get(type));
    }

    /** The type the stack's entity data names, else the egg's own; null when the stack is no egg. */
    public static @Nullable EntityType<?> getType(ItemStack stack) {
        if (!(stack.getItem() instanceof SpawnEggItem egg)) {
            return null;
        }
        TypedEntityData<EntityType<?>> data = stack.get(DataComponents.ENTITY_DATA);
        return data != null ? data.type() : egg.defaultType;
    }
}
