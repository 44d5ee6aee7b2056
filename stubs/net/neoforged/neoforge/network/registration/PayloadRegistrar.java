// NeoForge 21.1 stand-in: keeps each play-to-client payload's codec and handler, and delivers a
// payload to a client as the connection would: encoded, decoded, handled.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> PLAY_TO_CLIENT = new HashMap<>();

    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        PLAY_TO_CLIENT.put(type, new Registration<>(codec, handler));
        return this;
    }

    /** Stand-in for the network: sends the payload to the client whose player is given. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, Player client) {
        Registration<T> registration = (Registration<T>) PLAY_TO_CLIENT.get(payload.type());
        if (registration == null) {
            throw new IllegalStateException("Unregistered payload: " + payload.type().id());
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buffer, (T) payload);
        registration.handler().handle(registration.codec().decode(buffer), () -> client);
    }
}
