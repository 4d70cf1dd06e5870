package com.ralrotec.occultae.network;

import com.ralrotec.occultae.menu.SoulDistillerMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Cliente → servidor: define o limite de almas de um mob no Destilador de Almas.
 * {@code limit < 0} remove o limite.
 *
 * Re-validado no servidor ({@code containsKey} no registro de entidades, menu aberto e jogador ao alcance)
 * — o id do mob chega como recurso arbitrário do cliente.
 */
public record SetSoulLimitPayload(int containerId, Identifier mob, int limit) implements CustomPacketPayload {
    public static final Type<SetSoulLimitPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("occultae", "set_soul_limit"));

    public static final StreamCodec<ByteBuf, SetSoulLimitPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SetSoulLimitPayload::containerId,
            Identifier.STREAM_CODEC, SetSoulLimitPayload::mob,
            ByteBufCodecs.VAR_INT, SetSoulLimitPayload::limit,
            SetSoulLimitPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SetSoulLimitPayload payload, IPayloadContext context) {
        // Silently ignored if the player no longer has a distiller menu open.
        if (!(context.player().containerMenu instanceof SoulDistillerMenu menu)) return;
        // The container must be the same one the client named, and the player must still be within
        // reach of the block.
        if (menu.containerId != payload.containerId() || !menu.stillValid(context.player())) return;
        // Unregistered ids are rejected here, so only registered entity types reach setLimit.
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(payload.mob())) return;

        // Any negative limit becomes null, which removes the limit. A limit of 0 is kept as a real
        // limit.
        menu.distiller().setLimit(BuiltInRegistries.ENTITY_TYPE.getValue(payload.mob()),
                payload.limit() < 0 ? null : payload.limit());
        // Reenvia a lista no próximo broadcast, já refletindo o novo limite.
        menu.refreshSoon();
    }
}
