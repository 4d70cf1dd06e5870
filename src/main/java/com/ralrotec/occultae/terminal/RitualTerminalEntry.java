package com.ralrotec.occultae.terminal;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * One row of the Ritual Terminal: a chamber or summoner, its status line, its progress in
 * percent (-1 = no bar), whether its task can be cancelled, and its problem if any.
 */
public record RitualTerminalEntry(BlockPos pos, Component machine, Component status, int progress,
                                  boolean canCancel, Optional<Component> problem) {

    public static final StreamCodec<RegistryFriendlyByteBuf, RitualTerminalEntry> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, RitualTerminalEntry::pos,
            ComponentSerialization.STREAM_CODEC, RitualTerminalEntry::machine,
            ComponentSerialization.STREAM_CODEC, RitualTerminalEntry::status,
            ByteBufCodecs.VAR_INT, RitualTerminalEntry::progress,
            ByteBufCodecs.BOOL, RitualTerminalEntry::canCancel,
            ComponentSerialization.OPTIONAL_STREAM_CODEC, RitualTerminalEntry::problem,
            RitualTerminalEntry::new);
}
