package com.briveren.justenoughcraftingtables.platform;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/** Loader services the menu and screen use. */
public final class Platform {
    private Platform() {
    }

    /**
     * Callers may pass null, and on this loader the call has no effect either way.
     */
    public static void setCraftingPlayer(@Nullable Player player) {
        // This loader has no crafting-player hook for remainders, so there is nothing to set.
    }

    /**
     * True only when the player's client has registered a receiver for this payload type.
     */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload payload) {
        return ServerPlayNetworking.canSend(player, payload.type());
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    public static boolean isLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }
}
