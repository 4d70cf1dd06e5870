/*
 * Carries a container id and an entity type id from client to server, where the entity type is
 * added to the filter of the reliquary the player has open. The handler checks the open menu, then
 * the container id, then the registry, before passing the type and the player to
 * SoulReliquaryMenu.addAndReport.
 */
package com.ralrotec.occultae.network;

import com.ralrotec.occultae.menu.SoulReliquaryMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → server: add a whitelist entry (entity type) to the open reliquary. */
public record AddReliquaryFilterPayload(int containerId, Identifier entity) implements CustomPacketPayload {
    public static final Type<AddReliquaryFilterPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("occultae", "add_reliquary_filter"));

    /**
     * Wire order is a var-int container id, then the entity id, decoded in the same order straight
     * into the record constructor.
     */
    public static final StreamCodec<ByteBuf, AddReliquaryFilterPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, AddReliquaryFilterPayload::containerId,
            Identifier.STREAM_CODEC, AddReliquaryFilterPayload::entity,
            AddReliquaryFilterPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final AddReliquaryFilterPayload payload, final IPayloadContext context) {
        if (!(context.player().containerMenu instanceof SoulReliquaryMenu menu)) return;
        // A mismatched id means the packet was sent for a menu that has since been replaced, so it
        // is dropped.
        if (menu.containerId != payload.containerId() || !menu.stillValid(context.player())) return;
        // Unknown ids stop here, so getValue below never falls back to the registry's default
        // entry.
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(payload.entity())) return;
        SoulReliquaryMenu.addAndReport(menu.reliquary(),
                BuiltInRegistries.ENTITY_TYPE.getValue(payload.entity()), context.player());
    }
}
