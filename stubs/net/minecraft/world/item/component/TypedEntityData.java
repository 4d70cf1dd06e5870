// Stand-in for Minecraft's TypedEntityData: an entity (or block entity) type with its saved data tag.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.nbt.CompoundTag;

public final class TypedEntityData<IdType> {
    private final IdType type;
    private final CompoundTag tag;

    private TypedEntityData(IdType type, CompoundTag tag) {
        this.type = type;
        this.tag = tag.copy();
    }

    public static <IdType> TypedEntityData<IdType> of(IdType type, CompoundTag tag) {
        return new TypedEntityData<>(type, tag);
    }

    /** Saved as {id: the type, data: the tag}. */
    public static <IdType> Codec<TypedEntityData<IdType>> codec(Codec<IdType> typeCodec) {
        // Nests the tag under a data field; Minecraft's codec instead puts the id in one compound
        // with the tag's own keys.
        return RecordCodecBuilder.create(instance -> instance.group(
                typeCodec.fieldOf("id").forGetter(TypedEntityData::type),
                CompoundTag.CODEC.fieldOf("data").forGetter(TypedEntityData::copyTag)
        ).apply(instance, TypedEntityData::new));
    }

    public IdType type() {
        return type;
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TypedEntityData<?> data && type.equals(data.type) && tag.equals(data.tag);
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + tag.hashCode();
    }
}
