/*
 * Represents one filter entry that names either a single mob type or an entity-type tag. The
 * factories set exactly one of the two fields. Every query first checks whether a tag is set: a
 * tag entry is resolved through the built-in entity registry, and a type entry compares the type
 * directly. `serialize` and `parse` are a pair, with a leading "#" marking a tag.
 */
package com.ralrotec.occultae.soul;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

/**
 * One entry of a filter: either a concrete mob or a tag of mobs
 * (`#namespace:name`, Minecraft-style).
 */
public record FilterEntry(@Nullable EntityType<?> type, @Nullable TagKey<EntityType<?>> tag) {

    public static FilterEntry mob(EntityType<?> type) {
        return new FilterEntry(type, null);
    }

    public static FilterEntry tag(TagKey<EntityType<?>> tag) {
        return new FilterEntry(null, tag);
    }

    public static TagKey<EntityType<?>> tagKey(Identifier id) {
        return TagKey.create(Registries.ENTITY_TYPE, id);
    }

    public boolean isTag() {
        return tag != null;
    }

    public boolean matches(EntityType<?> candidate) {
        // A tag entry matches through the candidate's built-in registry holder; a type entry
        // matches only the same type instance.
        return tag != null ? candidate.builtInRegistryHolder().is(tag) : type == candidate;
    }

    /** Every mob this entry stands for — the singleton for a type entry. */
    public List<EntityType<?>> members() {
        if (tag == null) {
            return List.of(type);
        }
        // A tag that is not bound in the registry yields an empty list, not an error.
        return BuiltInRegistries.ENTITY_TYPE.get(tag)
                .map(holders -> holders.stream().map(Holder::value).<EntityType<?>>map(candidate -> candidate).toList())
                .orElse(List.of());
    }

    public Component displayName() {
        return tag != null ? Component.literal("#" + tag.location()) : type.getDescription();
    }

    public String serialize() {
        // For example, the tag minecraft:undead becomes "#minecraft:undead" and the zombie type
        // becomes "minecraft:zombie".
        return tag != null ? "#" + tag.location() : EntityType.getKey(type).toString();
    }

    @Nullable
    public static FilterEntry parse(String text) {
        // Tag text is accepted for any id that parses, whether or not the tag exists. Mob text
        // must name a registered entity type, otherwise the result is null.
        if (text.startsWith("#")) {
            var id = Identifier.tryParse(text.substring(1));
            return id == null ? null : tag(tagKey(id));
        }
        var id = Identifier.tryParse(text);
        return id != null && BuiltInRegistries.ENTITY_TYPE.containsKey(id)
                ? mob(BuiltInRegistries.ENTITY_TYPE.getValue(id)) : null;
    }
}
