/*
 * Sends a tag id and a container id from the client so the server can add that tag as a filter
 * entry on the open reliquary. The handler wraps the id with FilterEntry.tagKey and passes it,
 * with the player, to SoulReliquaryMenu.addTagAndReport.
 */
package com.ralrotec.occultae.network;

import com.ralrotec.occultae.menu.SoulReliquaryMenu;
import com.ralrotec.occultae.soul.FilterEntry;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → server: add a whitelist <em>tag</em> entry to the open reliquary. */
public record AddReliquaryTagPayload(int containerId, Identifier tag) implements CustomPacketPayload {
    public static final Type<AddReliquaryTagPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("occultae", "add_reliquary_tag"));

    public static final StreamCodec<ByteBuf, AddReliquaryTagPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, AddReliquaryTagPayload::containerId,
            Identifier.STREAM_CODEC, AddReliquaryTagPayload::tag,
            AddReliquaryTagPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final AddReliquaryTagPayload payload, final IPayloadContext context) {
        if (!(context.player().containerMenu instanceof SoulReliquaryMenu menu)) return;
        // A stale or foreign container id, or a menu the player can no longer use, ends the
        // handler before anything is added.
        if (menu.containerId != payload.containerId() || !menu.stillValid(context.player())) return;
        // The tag id is passed on as a key without being resolved against any registry here.
        SoulReliquaryMenu.addTagAndReport(menu.reliquary(), FilterEntry.tagKey(payload.tag()), context.player());
    }
}
