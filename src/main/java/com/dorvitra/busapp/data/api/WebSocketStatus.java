package com.dorvitra.busapp.data.api;

/**
 * WebSocketClient reports only CONNECTED and DISCONNECTED, never CONNECTING.
 */
public enum WebSocketStatus {
    DISCONNECTED,
    CONNECTED,
    CONNECTING
}
