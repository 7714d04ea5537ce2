/*
 * Routes view, sides and summary payloads received on the client to the station menu the local
 * player has open. Each handler looks the menu up by the payload's container id. It drops the
 * payload when there is no player, the open menu is not a StationMenu, or the ids differ, so
 * packets meant for a closed or replaced screen do nothing.
 */
package com.briveren.justenoughcraftingtables.client;

import com.briveren.justenoughcraftingtables.menu.StationMenu;
import com.briveren.justenoughcraftingtables.net.ModNetwork;
import com.briveren.justenoughcraftingtables.net.SidesPayload;
import com.briveren.justenoughcraftingtables.net.SummaryPayload;
import com.briveren.justenoughcraftingtables.net.ViewStatePayload;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.client.Minecraft;

/**
 * Client-side handling of server packets. Each handler resolves the open screen's menu and
 * applies the payload when the container id matches.
 */
public final class ClientPackets {
	private ClientPackets() {}

	@Nullable
	private static StationMenu menu(int containerId) {
		Player player = Minecraft.getInstance().player;
		return player != null && player.containerMenu instanceof StationMenu menu
				&& menu.containerId == containerId ? menu : null;
	}

	public static void sides(SidesPayload payload) {
		StationMenu menu = menu(payload.containerId());
		// applySides also receives ModNetwork::sendToServer as its callback.
		if (menu != null) menu.applySides(payload, ModNetwork::sendToServer);
	}

	public static void view(ViewStatePayload payload) {
		StationMenu menu = menu(payload.containerId());
		if (menu != null) menu.applyViewState(payload);
	}

	public static void summary(SummaryPayload payload) {
		StationMenu menu = menu(payload.containerId());
		if (menu != null) menu.applySummary(payload);
	}
}
