package com.ralrotec.occultae.summoner;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** One row of the Summoner's AE2 panel: a craftable plus whether it can run now. */
public record SummonerEntry(SummonTarget target, long count, int missingMask, int power) {

    /**
     * Wire order is target, count, mask, then power. Reader and writer share this list.
     */
    public static final StreamCodec<ByteBuf, SummonerEntry> STREAM_CODEC = StreamCodec.composite(
        SummonTarget.STREAM_CODEC, SummonerEntry::target,
        ByteBufCodecs.VAR_LONG, SummonerEntry::count,
        ByteBufCodecs.VAR_INT, SummonerEntry::missingMask,
        ByteBufCodecs.VAR_INT, SummonerEntry::power,
        SummonerEntry::new);

    public boolean ready() {
        // A soul row is ready when count is above zero, and a ritual row when no missingMask bit
        // is set. Each kind ignores the other field.
        return target.soul() ? count > 0 : missingMask == 0;
    }
}
