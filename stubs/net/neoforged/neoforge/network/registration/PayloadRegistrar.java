// Stand-in for NeoForge's PayloadRegistrar and network: registered payloads cross in memory between the one server player and the local client player, through their stream codecs.
package net.neoforged.neoforge.network.registration;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import org.jetbrains.annotations.Nullable;

public class PayloadRegistrar {
    private static final Map<Identifier, Registration<?>> REGISTERED = new ConcurrentHashMap<>();
    private static @Nullable ServerPlayer serverPlayer;
    private static @Nullable Player clientPlayer;

    /** Both sides run in one JVM with the same registrations, so the version always matches. */
    public PayloadRegistrar(String version) {
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Registration<>(type, codec, handler, true));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Registration<>(type, codec, handler, false));
    }

    private PayloadRegistrar add(Registration<?> registration) {
        if (REGISTERED.putIfAbsent(registration.type().id(), registration) != null) {
            throw new IllegalStateException("Payload " + registration.type().id() + " is already registered");
        }
        return this;
    }

    /** The ids of the payloads registered to go to the server (or to the client), sorted. */
    public static List<Identifier> registered(boolean toServer) {
        return REGISTERED.values().stream().filter(registration -> registration.toServer() == toServer)
                .map(registration -> registration.type().id()).sorted(Comparator.comparing(Identifier::toString)).toList();
    }

    /** Joins the server player and the local client player; null for either disconnects. */
    public static void connect(@Nullable ServerPlayer server, @Nullable Player client) {
        serverPlayer = server;
        clientPlayer = client;
    }

    /** Sends to the client of the given server player; with no client joined to it, nothing arrives. */
    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        Registration<?> registration = registration(payload, false);
        if (player == serverPlayer && clientPlayer != null) {
            registration.deliver(payload, clientPlayer);
        }
    }

    /** Sends from the local client to its server player; with no connection, nothing arrives. */
    public static void sendToServer(CustomPacketPayload payload) {
        Registration<?> registration = registration(payload, true);
        if (serverPlayer != null && clientPlayer != null) {
            registration.deliver(payload, serverPlayer);
        }
    }

    private static Registration<?> registration(CustomPacketPayload payload, boolean toServer) {
        Registration<?> registration = REGISTERED.get(payload.type().id());
        if (registration == null || registration.toServer() != toServer) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go "
                    + (toServer ? "to the server" : "to the client"));
        }
        return registration;
    }

    private record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer) {
        @SuppressWarnings("unchecked")
        void deliver(CustomPacketPayload payload, Player receiver) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(receiver.level().registryAccess());
            codec.encode(buffer, (T) payload);
            T received = codec.decode(buffer);
            handler.handle(received, new Context(receiver));
        }
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
