/*
 * Sends the Ritual Terminal's entry list from server to client, where the handler passes it to
 * RitualTerminalMenu.applyState for the menu it belongs to.
 */
package com.ralrotec.occultae.network;

import com.ralrotec.occultae.menu.RitualTerminalMenu;
import com.ralrotec.occultae.terminal.RitualTerminalEntry;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → client: the Ritual Terminal's entries, applied to the open menu. */
public record RitualTerminalStatePayload(int containerId, List<RitualTerminalEntry> entries) implements CustomPacketPayload {
    public static final Type<RitualTerminalStatePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("occultae", "ritual_terminal_state"));

    /**
     * The list codec writes the entry count as a var-int, then each entry through
     * RitualTerminalEntry's codec; three entries cost one count byte plus three encoded entries.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RitualTerminalStatePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, RitualTerminalStatePayload::containerId,
            RitualTerminalEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), RitualTerminalStatePayload::entries,
            RitualTerminalStatePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final RitualTerminalStatePayload payload, final IPayloadContext context) {
        // Entries reach only the menu with the matching container id; any other open screen, or
        // none, drops the packet.
        if (context.player().containerMenu instanceof RitualTerminalMenu menu && menu.containerId == payload.containerId()) {
            menu.applyState(payload.entries());
        }
    }
}
