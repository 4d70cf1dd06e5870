/*
 * Defines the single AE2 key type "occultae:soul" and sends codec and packet decoding to SoulKey,
 * so every decoded soul is a cached SoulKey. Only entity-type tags are offered as tag names.
 */
package com.ralrotec.occultae.soul;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import com.mojang.serialization.MapCodec;

import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

public final class SoulKeyType extends AEKeyType {

    public static final SoulKeyType INSTANCE = new SoulKeyType();

    private SoulKeyType() {
        super(Identifier.fromNamespaceAndPath("occultae", "soul"),
                SoulKey.class, Component.translatable("key_type.occultae.soul"));
    }

    @Override
    public MapCodec<? extends AEKey> codec() {
        return SoulKey.MAP_CODEC;
    }

    @Override
    public AEKey readFromPacket(RegistryFriendlyByteBuf data) {
        return SoulKey.readFromPacket(data);
    }

    @Override
    public int getAmountPerByte() {
        return 8;
    }

    @Override
    public Stream<TagKey<?>> getTagNames() {
        // Lists every entity-type tag in the registry, which matches SoulKey.isTagged answering
        // only entity-type tags.
        return BuiltInRegistries.ENTITY_TYPE.getTags().map(named -> named.key());
    }
}
