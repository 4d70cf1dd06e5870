/*
 * Carries a container id and the status text lines from the server to a client. The codec writes
 * the id as a varint and then the list of components. On receipt the work is queued for the main
 * thread and the lines are applied only to a matching open menu.
 */
package com.ralrotec.occultae.menu;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record MachineStatusPayload(int containerId, List<Component> lines) implements CustomPacketPayload {

    public static final Type<MachineStatusPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("occultae", "machine_status"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MachineStatusPayload> STREAM_CODEC = StreamCodec
            .composite(
                    ByteBufCodecs.VAR_INT, MachineStatusPayload::containerId,
                    ComponentSerialization.STREAM_CODEC.apply(ByteBufCodecs.list()), MachineStatusPayload::lines,
                    MachineStatusPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(MachineStatusPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Lines for a screen that was closed or replaced have a different id and are dropped.
            if (context.player().containerMenu instanceof MachineStatusMenu menu
                    && menu.containerId == payload.containerId()) {
                menu.setLines(payload.lines());
            }
        });
    }
}
