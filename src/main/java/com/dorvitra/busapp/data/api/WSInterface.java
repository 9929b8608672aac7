/*
 * Receives WebSocket status changes and incoming text messages.
 */
package com.dorvitra.busapp.data.api;

public interface WSInterface {
    void statusChanged(WebSocketStatus status);
    void gotMessage(String message);
}
