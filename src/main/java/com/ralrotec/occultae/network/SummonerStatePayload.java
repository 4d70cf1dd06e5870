/*
 * Sends the Summoner's live state from server to client: its entry list, the current and keep
 * targets, a problem message, the selected anchor and all anchors. The handler passes the whole
 * record to SummonerMenu.applyState when the container id matches the open menu. The codec is
 * hand-written from seven field codecs, and the writer and reader must keep the same order.
 */
package com.ralrotec.occultae.network;

import com.ralrotec.occultae.menu.SummonerMenu;
import com.ralrotec.occultae.summoner.SummonTarget;
import com.ralrotec.occultae.summoner.SummonerEntry;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → client: the Summoner's live state (entries, current target, problem, keep target, anchors). */
public record SummonerStatePayload(int containerId, List<SummonerEntry> entries, Optional<SummonTarget> current,
                                   Optional<Component> problem, Optional<SummonTarget> keepTarget,
                                   Optional<BlockPos> selectedAnchor, List<BlockPos> anchors) implements CustomPacketPayload
{
    public static final Type<SummonerStatePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("occultae", "summoner_state"));

    private static final StreamCodec<ByteBuf, List<SummonerEntry>> ENTRIES =
            SummonerEntry.STREAM_CODEC.apply(ByteBufCodecs.list());
    /**
     * Each optional codec writes a boolean presence flag, then the value only when present; an
     * empty target costs one byte.
     */
    private static final StreamCodec<ByteBuf, Optional<SummonTarget>> TARGET =
            ByteBufCodecs.optional(SummonTarget.STREAM_CODEC);
    /**
     * Only this codec needs a RegistryFriendlyByteBuf, which is why the whole payload codec is
     * typed with it.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, Optional<Component>> PROBLEM =
            ByteBufCodecs.optional(ComponentSerialization.STREAM_CODEC);
    private static final StreamCodec<ByteBuf, Optional<BlockPos>> ANCHOR =
            ByteBufCodecs.optional(BlockPos.STREAM_CODEC);
    private static final StreamCodec<ByteBuf, List<BlockPos>> ANCHORS =
            BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list());

    /**
     * Decoding relies on Java evaluating constructor arguments left to right, so the reads happen
     * in the same order as the writes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SummonerStatePayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                ByteBufCodecs.VAR_INT.encode(buf, p.containerId());
                ENTRIES.encode(buf, p.entries());
                TARGET.encode(buf, p.current());
                PROBLEM.encode(buf, p.problem());
                // TARGET is used twice, for current and then keepTarget; swapping either line here
                // or in the reader would silently exchange the two targets.
                TARGET.encode(buf, p.keepTarget());
                ANCHOR.encode(buf, p.selectedAnchor());
                ANCHORS.encode(buf, p.anchors());
            },
            buf -> new SummonerStatePayload(ByteBufCodecs.VAR_INT.decode(buf), ENTRIES.decode(buf),
                    TARGET.decode(buf), PROBLEM.decode(buf), TARGET.decode(buf),
                    ANCHOR.decode(buf), ANCHORS.decode(buf)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final SummonerStatePayload payload, final IPayloadContext context) {
        if (context.player().containerMenu instanceof SummonerMenu menu && menu.containerId == payload.containerId()) {
            menu.applyState(payload);
        }
    }
}
