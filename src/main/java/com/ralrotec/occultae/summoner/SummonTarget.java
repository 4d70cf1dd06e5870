package com.ralrotec.occultae.summoner;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * What the Summoner can be asked for: a soul (an entity type id) or a ritual (a recipe
 * id). The flag keeps the two apart.
 */
public record SummonTarget(boolean soul, Identifier id) {

    /**
     * The flag comes first, then the id, matching SummonRequestKey.writeToPacket.
     */
    public static final StreamCodec<ByteBuf, SummonTarget> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.BOOL, SummonTarget::soul,
            Identifier.STREAM_CODEC, SummonTarget::id,
            SummonTarget::new);

    public void save(ValueOutput output) {
        output.putBoolean("soul", soul);
        // The id is stored in its string form, which load parses back.
        output.putString("id", id.toString());
    }

    /** Null when the stored id doesn't parse. */
    public static @Nullable SummonTarget load(ValueInput input) {
        // A missing or unparsable id gives null. A missing flag reads as false, meaning a ritual.
        Identifier id = Identifier.tryParse(input.getStringOr("id", ""));
        return id == null ? null : new SummonTarget(input.getBooleanOr("soul", false), id);
    }
}
