/*
 * Enumerates three error kinds: no stops, no stop and no connection.
 */
package com.dorvitra.busapp.common;

public enum ErrorType {
    NO_STOPS,
    NO_STOP,
    NO_CONNECTION
}
