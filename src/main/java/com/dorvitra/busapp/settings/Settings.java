/*
 * Settings rows; declaration order sets their order on screen.
 */
package com.dorvitra.busapp.settings;

public enum Settings {
    UNLOCK_PREMIUM,
    RATE_US,
    FEEDBACK,
    TIME_FORMAT,
    PRIVACY,
    REMOVE_OLD
}
