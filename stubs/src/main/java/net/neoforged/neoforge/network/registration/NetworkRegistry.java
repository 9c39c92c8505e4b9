// Stand-in for NeoForge's NetworkRegistry: registered payloads and one single-player connection (encode, decode, handle on the other side; sent payloads kept).
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer, boolean toClient) {}

    /** A payload as it was sent: the decoded copy the receiver got. */
    public record Sent(CustomPacketPayload payload, boolean toServer) {}

    private static final Map<Identifier, Registration<?>> PAYLOADS = new LinkedHashMap<>();
    private static final List<Sent> SENT = new ArrayList<>();
    private static ServerPlayer connectedPlayer;
    private static Supplier<Player> clientPlayer = () -> null;

    private NetworkRegistry() {}

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer, boolean toClient) {
        if (PAYLOADS.putIfAbsent(type.id(), new Registration<>(type, codec, handler, toServer, toClient)) != null)
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
    }

    public static Map<Identifier, Registration<?>> payloads() {
        return PAYLOADS;
    }

    public static List<Sent> sent() {
        return SENT;
    }

    /** The server player at the other end of the client's connection (the receiver of client-to-server payloads). */
    public static void setConnectedPlayer(ServerPlayer player) {
        connectedPlayer = player;
    }

    public static ServerPlayer connectedPlayer() {
        return connectedPlayer;
    }

    /** Where the client's player is read from when a payload reaches the client (the client start sets it). */
    public static void setClientPlayer(Supplier<Player> player) {
        clientPlayer = player;
    }

    /** Server to client: delivered when the client has a player, else only kept. */
    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        deliver(payload, false, player, clientPlayer.get(), answer -> sendToServer(player, answer));
    }

    /** Client to server: delivered to the connected player when there is one, else only kept. */
    public static void sendToServer(CustomPacketPayload payload) {
        sendToServer(connectedPlayer, payload);
    }

    private static void sendToServer(ServerPlayer player, CustomPacketPayload payload) {
        deliver(payload, true, clientPlayer.get(), player, answer -> sendToClient(player, answer));
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, boolean toServer,
            Player sender, Player receiver, Consumer<CustomPacketPayload> reply) {
        Registration<T> reg = (Registration<T>) PAYLOADS.get(payload.type().id());
        if (reg == null || !(toServer ? reg.toServer() : reg.toClient()))
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go to the " + (toServer ? "server" : "client"));
        Player side = receiver != null ? receiver : sender;
        if (side == null) throw new IllegalStateException("No player at either end of the connection");
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), side.level().registryAccess());
        reg.codec().encode(buf, (T) payload);
        T copy = reg.codec().decode(buf);
        SENT.add(new Sent(copy, toServer));
        if (receiver == null) return;
        reg.handler().handle(copy, new IPayloadContext() {
            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public void reply(CustomPacketPayload answer) {
                reply.accept(answer);
            }
        });
    }
}
