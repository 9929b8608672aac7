package com.dorvitra.busapp.data.model;

/**
 * Values run from most free space to least.
 */
public enum  OccupancyStatus {
    EMPTY,
    MANY_SEATS_AVAILABLE,
    FEW_SEATS_AVAILABLE,
    STANDING_ROOM_ONLY
}
