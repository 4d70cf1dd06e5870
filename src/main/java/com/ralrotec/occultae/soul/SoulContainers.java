/*
 * Reads captured mobs out of capsule items from several mods. A fixed table pairs each item id
 * with the id of the data component holding the entity and whether the capsule can be reused.
 * `storedEntity` finds the table entry, encodes that component to NBT, and searches it with
 * `entityIdIn` for a registered entity id, rejecting types the reliquary always spares. `extract`
 * builds on `storedEntity`, turning the type into a SoulKey and returning an emptied capsule when
 * the container is reusable.
 */
package com.ralrotec.occultae.soul;

import com.ralrotec.occultae.block.SoulReliquaryBlockEntity;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Physical soul-capsule support: items whose components store a captured
 * entity. Each known item is paired with the data component that carries the
 * entity.
 */
public final class SoulContainers {

    private record Container(Identifier item, Identifier component, boolean reusable) {}

    /**
     * Items are matched by registry id and the first entry wins; any item not listed here is never
     * treated as a capsule.
     */
    private static final List<Container> CONTAINERS = List.of(
            new Container(rl("occultism", "soul_gem"), rl("minecraft", "entity_data"), true),
            new Container(rl("occultism", "trinity_gem"), rl("minecraft", "entity_data"), true),
            new Container(rl("occultism", "fragile_soul_gem"), rl("minecraft", "entity_data"), false),
            new Container(rl("enderio", "soul_vial"), rl("enderio", "soul"), true),
            new Container(rl("industrialforegoing", "mob_imprisonment_tool"),
            rl("industrialforegoing", "mob_imprisonment"), true));

    /** An extracted soul and what remains of its container. */
    public record Extraction(SoulKey soul, ItemStack emptyContainer) {}

    private SoulContainers() {
    }

    /** A capsule's entity, when the item is a known container and its data names a registered, non-spared type. */
    public static Optional<EntityType<?>> storedEntity(ItemStack stack) {
        var container = containerFor(stack);
        if (container == null) {
            return Optional.empty();
        }
        // If the component is not registered, for example because its mod is absent, the stack
        // holds no readable soul.
        var type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(container.component());
        if (type == null) {
            return Optional.empty();
        }
        var data = stack.getComponents().getTyped(type);
        if (data == null) {
            return Optional.empty();
        }
        // Encoding to NBT lets one search handle every mod's data layout; an encoding failure or
        // an id that is not registered ends as empty.
        return data.encodeValue(NbtOps.INSTANCE).result()
                .flatMap(SoulContainers::entityIdIn)
                .flatMap(BuiltInRegistries.ENTITY_TYPE::getOptional)
                .filter(entityType -> !SoulReliquaryBlockEntity.isAlwaysSpared(entityType));
    }

    /** Reads a capsule's soul; reusable capsules come back as one emptied item, others as nothing. */
    public static Optional<Extraction> extract(ItemStack stack) {
        // `container` is non-null inside the map, because `storedEntity` returns a value only
        // after `containerFor` found an entry.
        var container = containerFor(stack);
        return storedEntity(stack).map(type -> {
            var empty = ItemStack.EMPTY;
            if (container.reusable()) {
                // The emptied capsule is a single item with the soul component removed, even when
                // the input stack holds more than one.
                empty = stack.copyWithCount(1);
                empty.remove(BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(container.component()));
            }
            return new Extraction(SoulKey.of(type), empty);
        });
    }

    @Nullable
    private static Container containerFor(ItemStack stack) {
        var id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return CONTAINERS.stream()
                .filter(container -> container.item().equals(id))
                .findFirst()
                .orElse(null);
    }

    /**
     * At each compound, the string fields "id" and then "entity" are checked before the search
     * descends into child compounds in key order, and the first registered id wins. For example,
     * {entity:{id:"minecraft:zombie"}} skips the outer "entity" because it is not a string, then
     * finds the zombie in the child. Non-compound tags, including lists, are not searched.
     */
    public static Optional<Identifier> entityIdIn(Tag tag) {
        if (tag instanceof CompoundTag compound) {
            for (var key : List.of("id", "entity")) {
                // Only a string field can name an entity type.
                if (compound.get(key) instanceof StringTag) {
                    var id = Identifier.tryParse(compound.getStringOr(key, ""));
                    if (id != null && BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
                        return Optional.of(id);
                    }
                }
            }
            for (var key : compound.keySet()) {
                var result = entityIdIn(compound.get(key));
                if (result.isPresent()) {
                    return result;
                }
            }
        }
        return Optional.empty();
    }

    private static Identifier rl(String namespace, String path) {
        return Identifier.fromNamespaceAndPath(namespace, path);
    }
}
