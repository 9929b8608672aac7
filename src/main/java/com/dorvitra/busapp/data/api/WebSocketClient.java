/*
 * Adapts OkHttp WebSocket listener events to a WSInterface. Opening reports CONNECTED, text
 * messages are forwarded unchanged, and a failure reports DISCONNECTED. Binary messages are only
 * logged as hex. A close started by the peer is answered and logged without any status change
 * reaching the listener. The owner string serves only to label log lines.
 */
package com.dorvitra.busapp.data.api;

import android.util.Log;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public final class WebSocketClient extends WebSocketListener {
    /**
     * 1000 is the WebSocket normal-closure code, sent back when the peer starts closing.
     */
    private static final int NORMAL_CLOSURE_STATUS = 1000;

    private WSInterface listener;
    private String owner;


    public WebSocketClient(String owner, WSInterface wsInterface) {
        this.listener = wsInterface;
        this.owner = owner;
    }

    @Override public void onOpen(WebSocket webSocket, Response response) {
        Log.d("WS ", "Opened by " + owner);
        listener.statusChanged(WebSocketStatus.CONNECTED);
    }

    @Override public void onMessage(WebSocket webSocket, String text) {
        Log.d("WS ", text);
        listener.gotMessage(text);
    }

    @Override public void onMessage(WebSocket webSocket, ByteString bytes) {
        Log.d("WS ", bytes.hex());
    }

    @Override public void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(NORMAL_CLOSURE_STATUS, null);
        Log.d("WS ", code + " / " + reason);
    }

    @Override public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Log.d("WS ", "Websocket failed" + t.getLocalizedMessage());
        listener.statusChanged(WebSocketStatus.DISCONNECTED);
    }
}
