/*
 * Represents the souls of one entity type as an AE2 stack key. Instances are stored in a
 * concurrent map keyed by type, so each type has exactly one object. The codec, NBT and packet
 * forms all carry only the type's registry id, and decoding goes back through of, so keys read
 * back are the same cached instances. The key has no components and no item drops, and
 * dropSecondary returns the key itself. Tag membership is answered from the type's built-in
 * registry holder.
 */
package com.ralrotec.occultae.soul;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * An AE2 stack key for the souls of one entity type. Cached per type so
 * identity comparison holds.
 */
public final class SoulKey extends AEKey {

    /**
     * Decodes an "id" field with the entity-type registry's name codec and maps the result through
     * of, so decoded keys come from the cache.
     */
    public static final MapCodec<SoulKey> MAP_CODEC = BuiltInRegistries.ENTITY_TYPE.byNameCodec()
            .fieldOf("id").xmap(SoulKey::of, SoulKey::entityType);

    public static final Codec<SoulKey> CODEC = MAP_CODEC.codec();

    /**
     * computeIfAbsent on a ConcurrentHashMap is atomic, so concurrent first calls for a new type
     * still produce a single instance.
     */
    private static final Map<EntityType<?>, SoulKey> CACHE = new ConcurrentHashMap<>();

    private final EntityType<?> entityType;

    private SoulKey(EntityType<?> entityType) {
        this.entityType = entityType;
    }

    public static SoulKey of(EntityType<?> entityType) {
        return CACHE.computeIfAbsent(entityType, SoulKey::new);
    }

    public EntityType<?> entityType() {
        return entityType;
    }

    @Override
    public AEKeyType getType() {
        return SoulKeyType.INSTANCE;
    }

    @Override
    public AEKey dropSecondary() {
        return this;
    }

    @Override
    public void toTag(ValueOutput output) {
        // Uses the same "id" field name that MAP_CODEC reads.
        output.putString("id", getId().toString());
    }

    @Override
    public Object getPrimaryKey() {
        return entityType;
    }

    @Override
    public Identifier getId() {
        return BuiltInRegistries.ENTITY_TYPE.getKey(entityType);
    }

    @Override
    public void writeToPacket(RegistryFriendlyByteBuf data) {
        data.writeIdentifier(getId());
    }

    static SoulKey readFromPacket(RegistryFriendlyByteBuf data) {
        // The counterpart of writeToPacket: it reads the identifier back and interns the looked-up
        // type through of.
        return of(BuiltInRegistries.ENTITY_TYPE.getValue(data.readIdentifier()));
    }

    @Override
    protected Component computeDisplayName() {
        return Component.translatable("key.occultae.soul", entityType.getDescription());
    }

    @Override
    public void addDrops(long amount, List<ItemStack> drops, Level level, BlockPos pos) {
        // Souls have no item form to drop.
    }

    @Override
    public boolean hasComponents() {
        return false;
    }

    @Override
    public boolean isTagged(TagKey<?> tag) {
        // Tags from any other registry return false before the cast, so orElseThrow runs only when
        // the registry is the entity-type one.
        return tag.registry() == Registries.ENTITY_TYPE
                && entityType.builtInRegistryHolder().is(
                        tag.cast(Registries.ENTITY_TYPE).orElseThrow());
    }

    @Override
    public boolean equals(Object o) {
        // Compares the types by reference. Because of interns per type, this agrees with comparing
        // the keys by identity.
        return o instanceof SoulKey that && that.entityType == entityType;
    }

    @Override
    public int hashCode() {
        return entityType.hashCode();
    }

    @Override
    public String toString() {
        return "SoulKey[" + getId() + "]";
    }
}
