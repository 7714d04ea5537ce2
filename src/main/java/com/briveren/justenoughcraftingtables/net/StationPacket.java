package com.briveren.justenoughcraftingtables.net;

/**
 * Common marker for station packets.
 */
public interface StationPacket {
}
