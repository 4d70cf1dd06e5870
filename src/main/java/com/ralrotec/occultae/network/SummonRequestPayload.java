/*
 * Carries a summon request from client to server and applies it to the Summoner behind the open
 * menu. With keep set, count becomes a standing stock target through setKeep; otherwise count
 * crafts are queued through request. Either way the player gets an overlay message, purple on
 * success or the summoner's last problem in red on failure, and the menu is asked to refresh.
 */
package com.ralrotec.occultae.network;

import com.ralrotec.occultae.block.SummonerBlockEntity;
import com.ralrotec.occultae.menu.SummonerMenu;
import com.ralrotec.occultae.summoner.SummonTarget;

import io.netty.buffer.ByteBuf;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server: request a summon target from the Summoner — either queue a number of crafts
 * ({@code keep == false}) or set a standing keep-stocked count ({@code keep == true}).
 */
public record SummonRequestPayload(int containerId, SummonTarget target, int count, boolean keep)
        implements CustomPacketPayload
{
    public static final Type<SummonRequestPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("occultae", "summon_request"));

    public static final StreamCodec<ByteBuf, SummonRequestPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SummonRequestPayload::containerId,
            SummonTarget.STREAM_CODEC, SummonRequestPayload::target,
            ByteBufCodecs.VAR_INT, SummonRequestPayload::count,
            ByteBufCodecs.BOOL, SummonRequestPayload::keep,
            SummonRequestPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final SummonRequestPayload payload, final IPayloadContext context) {
        if (!(context.player().containerMenu instanceof SummonerMenu menu)) return;
        if (menu.containerId != payload.containerId() || !menu.stillValid(context.player())) return;

        SummonerBlockEntity summoner = menu.summoner();
        // The keep branch returns early, so a keep request never also queues crafts.
        if (payload.keep()) {
            // `count` is the desired stock — set the standing keep-stocked target.
            if (summoner.setKeep(payload.target(), payload.count(), context.player())) {
                // The confirmation shows keepCount() as read back from the summoner after setting,
                // not the count in the packet.
                context.player().sendOverlayMessage(
                        Component.translatable("message.occultae.summoner.keep_set",
                                summoner.displayName(payload.target()), summoner.keepCount())
                                .withStyle(ChatFormatting.LIGHT_PURPLE));
            } else if (summoner.lastProblem() != null) {
                // copy() gives a new component, so restyling it red leaves the summoner's stored
                // problem unchanged.
                context.player().sendOverlayMessage(summoner.lastProblem().copy().withStyle(ChatFormatting.RED));
            }
            // Refresh runs whether or not the keep target was accepted, so the screen is updated
            // after failures too.
            menu.refreshSoon();
            return;
        }
        // request reports whether the crafts were queued; if it fails without recording a problem,
        // no message is sent.
        if (summoner.request(payload.target(), payload.count(), context.player())) {
            context.player().sendOverlayMessage(
                    Component.translatable("message.occultae.summoner.queued_request",
                            summoner.displayName(payload.target()), payload.count())
                            .withStyle(ChatFormatting.LIGHT_PURPLE));
        } else if (summoner.lastProblem() != null) {
            context.player().sendOverlayMessage(summoner.lastProblem().copy().withStyle(ChatFormatting.RED));
        }
        menu.refreshSoon(); // reflect the newly-queued rows promptly
    }
}
