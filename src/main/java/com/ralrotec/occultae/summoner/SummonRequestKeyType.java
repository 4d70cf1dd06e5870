/*
 * Defines the single AE2 key type for summon requests under occultae:summon_request. Both codec
 * decoding and packet reading are handed to SummonRequestKey, which interns keys, so any decoded
 * key is the shared instance for its target.
 */
package com.ralrotec.occultae.summoner;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class SummonRequestKeyType extends AEKeyType {

    /**
     * SummonRequestKey.getType returns this object for every key.
     */
    public static final SummonRequestKeyType INSTANCE = new SummonRequestKeyType();

    /**
     * The class passed here ties the type to SummonRequestKey instances, and the translatable
     * component is the type's display name.
     */
    private SummonRequestKeyType() {
        super(
            Identifier.fromNamespaceAndPath("occultae", "summon_request"),
            SummonRequestKey.class,
            Component.translatable("key_type.occultae.summon_request"));
    }

    @Override
    public MapCodec<? extends AEKey> codec() {
        return SummonRequestKey.MAP_CODEC;
    }

    @Override
    public AEKey readFromPacket(RegistryFriendlyByteBuf input) {
        return SummonRequestKey.readFromPacket(input);
    }

    @Override
    public int getAmountPerByte() {
        return 8;
    }
}
