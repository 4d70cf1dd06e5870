/*
 * Carries a snapshot of a Conclave throne from server to client: how much of each requirement is
 * needed and present, an optional problem message, the tribute countdown in seconds and a list of
 * status lines. The client handler hands the whole record to ConclaveMenu.applyState, but only
 * when the player's open menu is that Conclave menu. The codec runs on a RegistryFriendlyByteBuf
 * because the Component codecs it includes require one.
 */
package com.ralrotec.occultae.network;

import appeng.api.stacks.GenericStack;

import com.ralrotec.occultae.block.ConclaveThroneBlockEntity;
import com.ralrotec.occultae.menu.ConclaveMenu;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → client: the Conclave's live state (requirements, problem, tribute timer, status lines). */
public record ConclaveStatePayload(int containerId, List<ConclaveThroneBlockEntity.Requirement> requirements,
        Optional<Component> problem, int tributeSeconds, List<Component> status) implements CustomPacketPayload
{
    /** A requirement: what's needed and how much is currently present. */
    private static final StreamCodec<RegistryFriendlyByteBuf, ConclaveThroneBlockEntity.Requirement> REQUIREMENT = StreamCodec.composite(
            GenericStack.STREAM_CODEC, ConclaveThroneBlockEntity.Requirement::need,
            ByteBufCodecs.VAR_LONG, ConclaveThroneBlockEntity.Requirement::have,
            ConclaveThroneBlockEntity.Requirement::new);

    public static final Type<ConclaveStatePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("occultae", "conclave_state"));

    /**
     * Fields are written and read in this order; each list is prefixed by a var-int size and the
     * optional problem by a presence flag, so an empty requirement list costs one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ConclaveStatePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ConclaveStatePayload::containerId,
            REQUIREMENT.apply(ByteBufCodecs.list()), ConclaveStatePayload::requirements,
            ComponentSerialization.OPTIONAL_STREAM_CODEC, ConclaveStatePayload::problem,
            ByteBufCodecs.VAR_INT, ConclaveStatePayload::tributeSeconds,
            ComponentSerialization.STREAM_CODEC.apply(ByteBufCodecs.list()), ConclaveStatePayload::status,
            ConclaveStatePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final ConclaveStatePayload payload, final IPayloadContext context) {
        // A packet whose container id differs from the open menu, for example one sent just before
        // the player closed and reopened the screen, is ignored.
        if (context.player().containerMenu instanceof ConclaveMenu menu && menu.containerId == payload.containerId()) {
            menu.applyState(payload);
        }
    }
}
