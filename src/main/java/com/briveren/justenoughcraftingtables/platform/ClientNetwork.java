/*
 * Sends a payload to the server through Fabric's client play networking exactly as given.
 */
package com.briveren.justenoughcraftingtables.platform;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The plain client-to-server send; ModNetwork.sendToServer adds the fragmenting. */
public final class ClientNetwork {
    private ClientNetwork() {}

    /**
     * Called by ModNetwork.sendToServer for each fragment or whole payload.
     */
    public static void sendToServer(CustomPacketPayload payload) {
        ClientPlayNetworking.send(payload);
    }
}
