/*
 * Carries a client's request to flip one drop output for a mob on the open Soul Reliquary, and
 * applies it on the receiving side. The stream codec writes the container id, the mob identifier
 * and the stack, in that order. handle calls toggleDrop on the menu's reliquary only after four
 * checks pass: the player's open menu is a SoulReliquaryMenu, its container id matches and it is
 * still valid, the identifier names a registered entity type, and the stack holds an item key.
 */
package com.ralrotec.occultae.network;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import com.ralrotec.occultae.menu.SoulReliquaryMenu;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → server request to toggle a drop output on a Soul Reliquary. */
public record ToggleDropPayload(int containerId, Identifier mob, GenericStack item)
        implements CustomPacketPayload {

    public static final Type<ToggleDropPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("occultae", "toggle_drop"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleDropPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ToggleDropPayload::containerId,
                    Identifier.STREAM_CODEC, ToggleDropPayload::mob,
                    GenericStack.STREAM_CODEC, ToggleDropPayload::item,
                    ToggleDropPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ToggleDropPayload msg, IPayloadContext ctx) {
        if (!(ctx.player().containerMenu instanceof SoulReliquaryMenu menu)) {
            return;
        }
        // Comparing container ids discards a request sent for a menu the player has since closed
        // or replaced by another reliquary menu.
        if (menu.containerId != msg.containerId() || !menu.stillValid(ctx.player())) {
            return;
        }
        // Checking the registry first means getValue below is only reached for an identifier that
        // resolves.
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(msg.mob())) {
            return;
        }
        if (!(msg.item().what() instanceof AEItemKey item)) {
            return;
        }
        menu.reliquary().toggleDrop(BuiltInRegistries.ENTITY_TYPE.getValue(msg.mob()), item);
    }
}
