/*
 * Adapts an OkHttp web socket to the RequestInfo contract used by the client layer. connect()
 * builds a fresh OkHttpClient and socket for the given URL, and the inner OkHttpListener turns
 * OkHttp callbacks into calls on the registered WebSocketListener. The connected flag is the
 * shared state: only onOpen sets it, and close or failure clears it, so isConnected() reports the
 * handshake outcome rather than the call to connect(). Text frames are forwarded and binary frames
 * are dropped.
 */
package com.pridalio.android.gamebase.websocket;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;

import okio.ByteString;

/**
 * OkHttp implementation for web sockets
 */
class OkHttpWebSocket implements transport.RequestInfo {
    
    private WebSocketListener listener;
    
    private WebSocket socket;
    
    private String url;
    
    private boolean connected;
    
    /**
     * Connect and read timeouts are 20 000 ms each; the ping interval comes from each connect()
     * call instead.
     */
    private long connectTimeoutMillis = 20 * 1000;
    
    private long readWriteTimeoutMillis = 20 * 1000;
    
    @Override
    public void connect(String url, long pingIntervalMillis) {
        Logger.d("OkHttpWebSocket", "connect()");
        // Kept only so getUrl() can report the last URL attempted.
        this.url = url;
        
        //create client
        OkHttpClient client = new OkHttpClient.Builder()
                .pingInterval(pingIntervalMillis, TimeUnit.MILLISECONDS)
                .connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(readWriteTimeoutMillis, TimeUnit.MILLISECONDS)
                .build();
        
        //create request
        Request request = new Request.Builder()
                .url(url)
                .build();
        
        //create web socket
        socket = client.newWebSocket(request, new OkHttpListener());
        
        //shut down the client's executor
        client.dispatcher().executorService().shutdown();
        // The handshake finishes asynchronously, so the flag stays false until onOpen sets it.
        // Shutting down the dispatcher's executor above lets the already queued handshake finish
        // but refuses new work, so every connect() builds its own client.
        connected = false;
    }
    
    @Override
    public void disconnect() {
        Logger.d("OkHttpWebSocket", "disconnect()");
        if (socket != null) {
            try {
                // 1000 is the normal-closure code of the WebSocket protocol. Any exception from
                // close is swallowed, so disconnect() never throws.
                socket.close(1000, "Goodbye!");
            } catch (Exception e) {
            }
        }
    }
    
    @Override
    public void send(String text) {
        Logger.d("OkHttpWebSocket", "send()");
        // Requires a prior connect(), because socket is null until then.
        socket.send(text);
    }
    
    @Override
    public String getUrl() {
        return url;
    }
    
    @Override
    public String getName() {
        return "OkHttpWebSocket";
    }
    
    @Override
    public void setListener(WebSocketListener listener) {
        this.listener = listener;
    }
    
    @Override
    public boolean isConnected() {
        return connected;
    }
    
    private class OkHttpListener extends okhttp3.WebSocketListener {
        
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Logger.d("OkHttpWebSocket", "onOpen(): " + webSocket);
            // The flag is set before notifying, so a listener that checks isConnected() already
            // sees true.
            connected = true;
            if (listener != null) {
                listener.onConnected(OkHttpWebSocket.this);
            }
        }
        
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Logger.d("OkHttpWebSocket", "onMessage()");
            if (listener != null) {
                listener.onMessage(OkHttpWebSocket.this, text);
            }
        }
        
        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            Logger.d("OkHttpWebSocket", "onClosed()");
            connected = false;
            if (listener != null) {
                listener.onDisconnected(OkHttpWebSocket.this, code, reason);
            }
        }
        
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Logger.d("OkHttpWebSocket", "onClosing");
            // The peer began closing, so this side closes too; the connected flag is cleared only
            // in onClosed() or onFailure.
            disconnect();
        }
        
        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Logger.d("OkHttpWebSocket", "onFailure(" + t.getMessage() + "), response: " + response);
            t.printStackTrace();
            connected = false;
            if (listener != null) {
                // A throwable that is not an Exception is rewrapped with its message, so the
                // listener always receives an Exception.
                listener.onError(OkHttpWebSocket.this, t instanceof Exception ? (Exception)t : new Exception(t.getMessage()));
            }
        }
        
        /**
         * Binary frames are ignored; only text messages reach the listener.
         */
        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
        }
        
    }
    
}
