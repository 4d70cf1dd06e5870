/*
 * Lets the client set one filter slot of the spirit machine behind the open menu; the server turns
 * the item id into a stack and stores it with the machine's setFilter. Each check in the handler
 * returns early, so a rejected packet changes nothing.
 */
package com.ralrotec.occultae.network;

import com.ralrotec.occultae.menu.SpiritMachineMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → server: set one filter slot on the open machine's container. */
public record SetMachineFilterPayload(int containerId, int slot, Identifier item) implements CustomPacketPayload {
    public static final Type<SetMachineFilterPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("occultae", "set_machine_filter"));

    public static final StreamCodec<ByteBuf, SetMachineFilterPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SetMachineFilterPayload::containerId,
            ByteBufCodecs.VAR_INT, SetMachineFilterPayload::slot,
            Identifier.STREAM_CODEC, SetMachineFilterPayload::item,
            SetMachineFilterPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final SetMachineFilterPayload payload, final IPayloadContext context) {
        if (!(context.player().containerMenu instanceof SpiritMachineMenu menu)) return;
        if (menu.containerId != payload.containerId() || !menu.stillValid(context.player())) return;
        // the machine has 9 filter slots
        if (payload.slot() < 0 || payload.slot() >= 9) return;
        // Checking the key first keeps an unknown id from resolving to the item registry's default
        // entry.
        if (!BuiltInRegistries.ITEM.containsKey(payload.item())) return;
        // The filter is a fresh one-item stack of that item, with no components carried over from
        // the client.
        ItemStack filter = new ItemStack(BuiltInRegistries.ITEM.getValue(payload.item()));
        menu.machine().setFilter(payload.slot(), filter);
    }
}
