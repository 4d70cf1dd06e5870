/*
 * Carries a distiller's mob list from server to client, tagged with the container id of the menu
 * it belongs to. The codec writes that id as a var-int followed by the entry list, and handle
 * gives the list to the player's open menu.
 */
package com.ralrotec.occultae.network;

import com.ralrotec.occultae.menu.SoulDistillerMenu;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Servidor → cliente: a lista de mobs de um Destilador de Almas.
 * O estado chega por aqui e alimenta a tela.
 */
public record DistillerStatePayload(int containerId, List<Entry> entries) implements CustomPacketPayload {
    public static final Type<DistillerStatePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("occultae", "distiller_state"));

    public static final StreamCodec<ByteBuf, DistillerStatePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, DistillerStatePayload::containerId,
            Entry.STREAM_CODEC.apply(ByteBufCodecs.list()), DistillerStatePayload::entries,
            DistillerStatePayload::new);

    /** {@code limit < 0} significa sem limite salvo. */
    public record Entry(Identifier mob, long amount, int limit) {
        /**
         * Each entry is written as identifier, var-long amount and var-int limit; a negative
         * limit, meaning no limit, is sent unchanged.
         */
        public static final StreamCodec<ByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                Identifier.STREAM_CODEC, Entry::mob,
                ByteBufCodecs.VAR_LONG, Entry::amount,
                ByteBufCodecs.VAR_INT, Entry::limit,
                Entry::new);

        public boolean limited() {
            return limit >= 0;
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(DistillerStatePayload payload, IPayloadContext context) {
        // Applies the list only if the player's current menu is a Soul Distiller menu with the
        // same container id, so a packet that arrives after that menu was closed or replaced is
        // dropped.
        if (context.player().containerMenu instanceof SoulDistillerMenu menu
                && menu.containerId == payload.containerId()) {
            menu.applyState(payload.entries());
        }
    }
}
