/*
 * Payload the server sends to clients so they mirror a turret's aim. The codec writes position,
 * yaw, pitch and the shooting flag and reads them back in the same order. handle then applies them
 * to the turret block entity found at that position in the receiving player's level.
 */
package com.example.turrets.network;

import com.example.turrets.Main;
import com.example.turrets.blockentity.GrenadeTurretBlockEntity;
import com.example.turrets.blockentity.LaserTurretBlockEntity;
import com.example.turrets.blockentity.MachineGunTurretBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to client: a turret's rotation, and whether it is shooting (which starts its client-side effect).
 */
public record TurretRotationPacket(BlockPos pos, float yaw, float pitch, boolean shooting) implements CustomPacketPayload {
    /**
     * The id turrets:turret_rotation is what Main registers the handler under, so both sides must
     * use it.
     */
    public static final Type<TurretRotationPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(Main.MODID, "turret_rotation"));
    /**
     * ofMember pairs the instance writer with the buffer constructor; the field order in write and
     * in that constructor must stay identical, or yaw and pitch would swap and the boolean be
     * misread.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TurretRotationPacket> STREAM_CODEC =
            StreamCodec.ofMember(TurretRotationPacket::write, TurretRotationPacket::new);

    // How long the client shows a shot (ticks); the client tick counts it down
    private static final int SHOT_EFFECT_TICKS = 5;

    private TurretRotationPacket(RegistryFriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, which keeps the reads in write's
        // order.
        this(buf.readBlockPos(), buf.readFloat(), buf.readFloat(), buf.readBoolean());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeFloat(yaw);
        buf.writeFloat(pitch);
        buf.writeBoolean(shooting);
    }

    @Override
    public Type<TurretRotationPacket> type() {
        return TYPE;
    }

    public static void handle(TurretRotationPacket packet, IPayloadContext context) {
        // No block entity at the position, or one that is not a turret, matches no branch, and the
        // packet is ignored.
        BlockEntity blockEntity = context.player().level().getBlockEntity(packet.pos());
        if (blockEntity instanceof GrenadeTurretBlockEntity turret) {
            // Rotation is always applied, so a packet with shooting false only updates the aim and
            // leaves a running shot effect to finish its countdown.
            turret.setRotation(packet.yaw(), packet.pitch());
            if (packet.shooting()) {
                // Each shooting packet resets the countdown to 5 rather than adding to it, so
                // rapid shots keep the effect showing without lengthening it.
                turret.clientLaserTicks = SHOT_EFFECT_TICKS;
            }
        } else if (blockEntity instanceof LaserTurretBlockEntity turret) {
            turret.setRotation(packet.yaw(), packet.pitch());
            if (packet.shooting()) {
                turret.clientLaserTicks = SHOT_EFFECT_TICKS;
            }
        } else if (blockEntity instanceof MachineGunTurretBlockEntity turret) {
            turret.setRotation(packet.yaw(), packet.pitch());
            if (packet.shooting()) {
                turret.clientLaserTicks = SHOT_EFFECT_TICKS;
            }
        }
    }
}
