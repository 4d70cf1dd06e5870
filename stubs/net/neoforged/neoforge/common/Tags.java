// Stand-in for NeoForge's Tags: the shared "c:" tag keys the mod reads.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

/**
 * Only three keys are defined here, while NeoForge's Tags defines many more for each registry.
 */
public final class Tags {
    private Tags() {
    }

    public static final class Items {
        public static final TagKey<Item> ORES = TagKey.create(Registries.ITEM, common("ores"));
        public static final TagKey<Item> RAW_MATERIALS = TagKey.create(Registries.ITEM, common("raw_materials"));

        private Items() {
        }
    }

    public static final class EntityTypes {
        public static final TagKey<EntityType<?>> BOSSES = TagKey.create(Registries.ENTITY_TYPE, common("bosses"));

        private EntityTypes() {
        }
    }

    private static Identifier common(String path) {
        return Identifier.fromNamespaceAndPath("c", path);
    }
}
