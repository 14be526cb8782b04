/*
 * Runs a request/response protocol over one web socket. send() turns a WebSocketRequest into a
 * JSON envelope, registers its callback under the request id, and queues the text on a
 * single-thread executor that first makes sure a connection exists. Connecting walks the
 * configured URL list from the first entry and moves to the next only when a host cannot be
 * resolved; a semaphore keeps one attempt in flight until InternalSocketListener reports success
 * or failure. Incoming text is either a server push, handed to GamebaseWebSocket, or a response
 * matched to its callback by transaction id, and a disconnect or error fails every pending
 * callback. String parameters are screened against keyword and character lists loaded from a
 * bundled resource and from launching info.
 */
package com.pridalio.android.gamebase.websocket;

import android.content.Context;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseInternalReportKt;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.crypto.EncryptHelperKt;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.language.GamebaseStringSourceType;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.util.EncryptUtilKt;

import gamebase.websocket.ApiResponse;
import gamebase.websocket.ResponseCallback;
import gamebase.websocket.ResponseListener;
import gamebase.websocket.WebSocketRequest;

import app.util.AppUtils;
import app.util.StringUtil;

import localization.StringLoaderFactory;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * creates, executes, and manages the web socket.
 */
public class WebSocketClient {
    
    private final Context context;
    
    private final List<String> urls;
    
    /**
     * Transport that does the actual I/O; its listener is socketListener, set in the constructor.
     */
    private final transport.RequestInfo webSocket;
    
    private final transport.RequestInfo.WebSocketListener socketListener = new InternalSocketListener();
    
    /**
     * A single thread runs connect and send tasks one at a time, in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    
    /**
     * Pending response callbacks keyed by request id; an entry is removed when its response
     * arrives or when the socket fails.
     */
    private final Map<String, ResponseCallback> requestCallbacks = new ConcurrentHashMap<>();
    
    /**
     * Held from the start of a connect attempt until the listener finishes it, so a later connect
     * waits on the executor thread.
     */
    private final Semaphore connectLock = new Semaphore(1);
    
    /**
     * Guards connectCallback and the calls into webSocket.
     */
    private final Object lock = new Object();
    
    /**
     * Callback of the attempt in flight. connectInternal sets it, and onConnected or
     * notifyConnectFailed clears it and releases the permit.
     */
    private transport.ConnectCallback connectCallback;
    
    private ResponseListener pushListener;
    
    /**
     * Index into urls of the host being tried; reset on each connect and advanced when a host
     * cannot be resolved.
     */
    private int urlIndex = 0;
    
    /**
     * True once a fallback URL has been tried, so the next successful open is reported as a
     * fallback connection.
     */
    private boolean hostSwitched = false;
    
    private final List<String> invalidCharacters = new CopyOnWriteArrayList<>();
    
    private final List<String> checkingKeywords = new CopyOnWriteArrayList<>();
    
    /**
     * Set once loading of the bundled check lists has ended, whether it succeeded or not.
     */
    private boolean parameterCheckReady = false;
    
    public String getName() {
        return webSocket.getName();
    }
    
    public transport.RequestInfo getWebSocket() {
        return webSocket;
    }
    
    public void connect(transport.ConnectCallback callback) {
        Logger.d("WebSocketClient", "connect()");
        
        // Returns at once; the attempt runs later on the executor.
        executor.execute(() -> connectInternal(callback));
    }
    
    private void connectInternal(transport.ConnectCallback callback) {
        try {
            // The permit is released on each early return below, or later by the listener when the
            // attempt ends.
            connectLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reset while holding the permit, so every connect starts again from the first URL.
        urlIndex = 0;
        hostSwitched = false;
        
        // When already connected, success is reported at once without touching the socket.
        if (isConnected()) {
            Logger.d("WebSocketClient", "[" + webSocket.getName() + "] The socket is already connected.");
            if (callback != null) {
                callback.onConnect(webSocket, null);
            }
            connectLock.release();
            return;
        }
        
        if (!isNetworkConnected(context)) {
            Logger.d("WebSocketClient", "[" + webSocket.getName() + "] The network is not connected.");
            if (callback != null) {
                // When offline, the attempt fails with code 110 and no URL is tried.
                callback.onConnect(webSocket, GamebaseError.newError("com.pridalio.android.gamebase.websocket.WebSocketClient", 110));
            }
            connectLock.release();
            return;
        }
        
        if (isUrlIndexInvalid(urlIndex)) {
            String message = "[" + webSocket.getName() + "] The url index is invalid. (" + urlIndex + ")";
            Logger.w("WebSocketClient", message);
            if (callback != null) {
                callback.onConnect(webSocket, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.websocket.WebSocketClient", 9999, message));
            }
            connectLock.release();
            return;
        }
        
        Logger.d("WebSocketClient", "connect(" + urlIndex + ")");
        synchronized (lock) {
            // The callback is stored before connect() so the listener finds it even if the
            // handshake completes quickly; the permit stays held until then.
            connectCallback = callback;
            // 5000 ms is the ping interval passed to the transport.
            webSocket.connect(urls.get(urlIndex), 5000);
        }
    }
    
    private boolean isUrlIndexInvalid(int index) {
        // The valid range is 0 to urls.size() - 1; an empty list makes every index invalid.
        return index < 0 || index >= urls.size();
    }
    
    public boolean isConnected() {
        if (webSocket == null) {
            return false;
        }
        synchronized (lock) {
            return webSocket.isConnected();
        }
    }
    
    public void disconnect(GamebaseCallback callback) {
        Logger.d("WebSocketClient", "disconnect()");
        if (webSocket != null) {
            synchronized (lock) {
                webSocket.disconnect();
            }
        }
        if (callback == null) {
            return;
        }
        // The socket is closed right away; only when a callback is given does a separate thread
        // wait for the close to be confirmed.
        new Thread(() -> this.waitForDisconnect(callback)).start();
    }
    
    private void waitForDisconnect(GamebaseCallback callback) {
        // Polls every 100 ms for at most 2000 ms (up to 20 checks), because the close completes
        // asynchronously.
        int timeout = 2000;
        while (timeout > 0 && isConnected()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            timeout -= 100;
        }
        
        if (isConnected()) {
            // If the socket is still open after the wait, a disconnect with code 999 is simulated
            // so pending requests fail, and the caller's callback receives the same error.
            socketListener.onDisconnected(webSocket, 999, "Can't close invalid websocket!");
            callback.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.websocket.WebSocketClient", 999, "Can't close invalid websocket!"));
            return;
        }
        
        callback.onCallback(null);
    }
    
    public void send(WebSocketRequest request, ResponseCallback callback) {
        Logger.d("WebSocketClient", "send()");
        
        String requestId = request.getRequestId();
        synchronized (requestCallbacks) {
            // Registered before anything is sent, so a fast reply always finds its callback.
            requestCallbacks.put(requestId, callback);
        }
        
        String path = request.getPath();
        Map<String, Object> headers = request.getHeaders();
        // Body parameters go out as a JSON object and query parameters as a JSON string under
        // payload, both after screening.
        Map<String, Object> parameters = checkParameters(path, request.getBodyParams());
        Map<String, Object> payload = checkParameters(path, request.getQueryParams());
        
        if (headers == null) {
            headers = new HashMap<>();
        }
        // Responses are matched in handleResponse by transaction id against this request id, which
        // is also the key in requestCallbacks.
        headers.put("X-TCGB-Transaction-Id", request.getRequestId());
        
        JSONObject json = new JSONObject();
        try {
            json.putOpt("productId", request.getDomain());
            json.putOpt("apiId", path);
            json.putOpt("version", request.getApiVersion());
            json.putOpt("appId", request.getAppId());
            json.putOpt("parameters", JsonUtil.toJSONObject(parameters));
            json.putOpt("headers", JsonUtil.toJSONObject(headers));
            json.putOpt("payload", JsonUtil.toJSONString(payload));
            
            enqueueSend(json.toString(), callback);
        } catch (JSONException e) {
            e.printStackTrace();
            
            // On a JSON failure nothing was sent, so the callback is unregistered and answered
            // with error code 4.
            synchronized (requestCallbacks) {
                requestCallbacks.remove(requestId);
            }
            if (callback != null) {
                callback.onResponse(webSocket, null, GamebaseError.newError("com.pridalio.android.gamebase.websocket.WebSocketClient", 4, e));
            }
        }
    }
    
    public void enqueueSend(String message, ResponseCallback callback) {
        Logger.d("WebSocketClient", "send(" + message + ")");
        // The message is queued on the executor instead of being sent on the caller's thread.
        executor.execute(() -> sendInternal(message, callback));
    }
    
    private void sendInternal(String message, ResponseCallback callback) {
        // connect() queues another task, so the message is written only after that task confirms a
        // connection; on failure nothing is sent and the caller's callback gets the connect error.
        connect((webSocket, e) -> {
            if (e == null) {
                synchronized (lock) {
                    this.webSocket.send(message);
                }
            } else {
                if (callback != null) {
                    callback.onResponse(webSocket, null, e);
                }
            }
        });
    }
    
    public void setPushListener(ResponseListener listener) {
        pushListener = listener;
    }
    
    /**
     * A non-null list from launching info replaces the current contents; a null list leaves the
     * current one in place.
     */
    public void applyParameterCheckList(LaunchingInfo info) {
        List<String> invalidCharacters = info.getEncryptionInvalidCharacters();
        if (invalidCharacters != null) {
            Logger.v("WebSocketClient", "Encryption invalid character list from launching : " + StringUtil.joinToString(invalidCharacters));
            synchronized (this.invalidCharacters) {
                this.invalidCharacters.clear();
                this.invalidCharacters.addAll(invalidCharacters);
            }
        } else {
            Logger.v("WebSocketClient", "Encryption invalid character list from launching : null");
        }
        List<String> checkingKeywords = info.getEncryptionCheckingKeywords();
        if (checkingKeywords != null) {
            Logger.v("WebSocketClient", "Encryption checking keyword list from launching : " + StringUtil.joinToString(checkingKeywords));
            synchronized (this.checkingKeywords) {
                this.checkingKeywords.clear();
                this.checkingKeywords.addAll(checkingKeywords);
            }
        } else {
            Logger.v("WebSocketClient", "Encryption checking keyword list from launching : null");
        }
    }
    
    public boolean isParameterCheckReady() {
        return parameterCheckReady;
    }
    
    /**
     * Returns a new map and leaves the input unchanged. Example: with keyword "pass" and invalid
     * character "%", key "userPassword" with value "a%b" matches case-insensitively and is sent as
     * null, while key "name" with "a%b" is kept.
     */
    Map<String, Object> checkParameters(final String apiPath, Map<String, Object> parameterMap) {
        Map<String, Object> returnMap = new HashMap<>();
        if (null == parameterMap || parameterMap.isEmpty()) {
            // Null or empty input yields an empty map, not null.
            return returnMap;
        }
        
        Set<String> keySet = parameterMap.keySet();
        for (String key : keySet) {
            Object value = parameterMap.get(key);
            if (value instanceof String) {
                boolean isChecked = true;
                // A value can be rejected only when both lists are non-empty.
                for (String keyword : checkingKeywords) {
                    for (String invalidChar : invalidCharacters) {
                        if (((String)value).contains(invalidChar)) {
                            // The keyword is quoted, so it matches as literal text anywhere in the
                            // key, ignoring case.
                            if (Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE).matcher(key).find()) {
                                String message = "The parameter '" + key + "' has a invalid character '" + invalidChar + "' : " + value;
                                Logger.e("WebSocketClient", "Exception when checking request parameters : " + message);
                                
                                final String finalMessage = message;
                                // The error is logged in every case but reported only outside test
                                // packages.
                                AppUtils.runIfNotTestPackage(context, () -> reportRequestError(apiPath, finalMessage));
                                
                                isChecked = false;
                                break;
                            }
                        }
                        if (!isChecked) {
                            break;
                        }
                    }
                    if (!isChecked) {
                        // A rejected value stays under its key as null rather than being removed.
                        value = null;
                        break;
                    }
                }
            } else if (value instanceof Map) {
                try {
                    // Nested maps are screened recursively; if that throws, the original nested
                    // map is kept.
                    value = checkParameters(apiPath, (Map<String, Object>)value);
                } catch (Exception e) {
                    // Nothing to do.
                }
            }
            // Values that are neither strings nor maps are copied unchanged.
            returnMap.put(key, value);
        }
        return returnMap;
    }
    
    private void loadParameterCheckListAsync(final Context context) {
        new Thread(() -> initializeParameterCheckList(context)).start();
    }
    
    private void initializeParameterCheckList(final Context context) {
        try {
            // The check lists ship as an encrypted text resource; it is decrypted with AES and
            // parsed as LaunchingInfo JSON.
            String cipher = StringLoaderFactory.Companion.getLoader(GamebaseStringSourceType.FILE).load(context, "defaultrequestparameterschecklist.txt", true);
            String key = new String(EncryptHelperKt.hexStringToByteArray("6b33363524255e325a65"), "UTF-8");
            cipher = EncryptUtilKt.decryptAes(cipher, key);
            
            LaunchingInfo defaultLaunchingInfo = ValueObject.fromJson(cipher, LaunchingInfo.class);
            List<String> defaultInvalidList = defaultLaunchingInfo.getEncryptionInvalidCharacters();
            Logger.printLogBeforeInitialize(2, "WebSocketClient", "Encryption invalid character list from resource : " + StringUtil.joinToString(defaultInvalidList));
            synchronized (invalidCharacters) {
                // The lists are appended to, not replaced, so entries already applied from
                // launching info are kept.
                invalidCharacters.addAll(defaultInvalidList);
            }
            
            List<String> defaultCheckingList = defaultLaunchingInfo.getEncryptionCheckingKeywords();
            Logger.printLogBeforeInitialize(2, "WebSocketClient", "Encryption checking keyword list from resource : " + StringUtil.joinToString(defaultCheckingList));
            synchronized (checkingKeywords) {
                checkingKeywords.addAll(defaultCheckingList);
            }
            
        } catch (Exception e) {
            Logger.printLogBeforeInitialize(5, "WebSocketClient", "initializeParameterCheckList failed : " + e.getMessage());
        }
        // Set even after a failure, so the flag means loading has ended, not that it succeeded.
        parameterCheckReady = true;
    }
    
    private WebSocketClient(Context context, List<String> wssUrls, transport.RequestInfo webSocket) {
        this.context = context;
        this.urls = wssUrls;
        this.webSocket = webSocket;
        // The listener is registered before any connect, so no socket event is missed; the check
        // lists then load on a background thread.
        this.webSocket.setListener(socketListener);
        loadParameterCheckListAsync(context);
    }
    
    private class InternalSocketListener implements transport.RequestInfo.WebSocketListener {
        
        @Override
        public void onConnected(transport.RequestInfo webSocket) {
            Logger.d("WebSocketClient", "[" + webSocket.getName() + "] onConnected");
            
            // The first success after a host switch is reported once as a fallback connection.
            if (hostSwitched) {
                if (pushListener != null) {
                    pushListener.onFallbackDomainConnected(webSocket);
                }
                hostSwitched = false;
            }
            
            synchronized (lock) {
                // Clearing the callback completes the pending attempt at most once, so the permit
                // is released once per attempt.
                if (connectCallback != null) {
                    connectCallback.onConnect(webSocket, null);
                    connectCallback = null;
                    connectLock.release();
                }
            }
        }
        
        @Override
        public void onDisconnected(transport.RequestInfo webSocket, int code, String reason) {
            Logger.d("WebSocketClient", "[" + webSocket.getName() + "] onDisconnected(" + code + ") reason: " + reason);
            // Every pending request fails with the close code and reason.
            notifyAllRequestsDisconnected(new Exception("code: " + code + ", reason: " + reason));
        }
        
        @Override
        public void onError(transport.RequestInfo webSocket, Exception e) {
            if (e != null) {
                Logger.e("WebSocketClient", "WebSocket Error is occurred.(message: " + e.getMessage() + ")");
            }
            
            // Only an unresolved host triggers a retry on the next URL; any other error ends the
            // attempt.
            if (isUnknownHostException(e)) {
                urlIndex++;
                hostSwitched = true;
                
                // Example with two URLs: a failure on index 0 retries urls[1]; a failure there
                // makes the index 2, which is exhausted, so the push listener gets the error with
                // count 2, then the attempt and all pending requests fail.
                if (isUrlExhausted(urlIndex)) {
                    if (pushListener != null) {
                        pushListener.onAllDomainConnectFail(createError("com.pridalio.android.gamebase.websocket.WebSocketClient", e), urlIndex);
                    }
                    notifyConnectFailed(webSocket, e);
                    notifyAllRequestsDisconnected(e);
                    return;
                }
                
                if (isUrlIndexInvalid(urlIndex)) {
                    Logger.d("WebSocketClient", "[" + WebSocketClient.this.webSocket.getName() + "] The url index is invalid. (" + urlIndex + ")");
                    notifyConnectFailed(webSocket, e);
                    notifyAllRequestsDisconnected(e);
                    return;
                }
                
                Logger.d("WebSocketClient", "Connection retry (" + urlIndex + ")");
                synchronized (lock) {
                    // The retry keeps connectCallback and the permit, so the original caller is
                    // answered by whichever URL finally succeeds or fails.
                    WebSocketClient.this.webSocket.connect(urls.get(urlIndex), 5000);
                }
            } else {
                notifyConnectFailed(webSocket, e);
                notifyAllRequestsDisconnected(e);
            }
        }
        
        @Override
        public void onMessage(transport.RequestInfo webSocket, String text) {
            Logger.d("WebSocketClient", "[" + webSocket.getName() + "] onMessage(" + text + ")");
            
            try {
                // Text that does not parse is dropped with only its stack trace printed, and no
                // request is failed.
                ApiResponse response = new ApiResponse(text);
                if (response.hasServerPush()) {
                    handleServerPush(webSocket, response);
                } else {
                    handleResponse(webSocket, response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        private void handleResponse(transport.RequestInfo webSocket, ApiResponse response) {
            String transactionId = response.getTransactionId();
            if (transactionId == null) {
                Logger.e("WebSocketClient", "The TransactionId is null, but it is not server push.");
                return;
            }
            
            boolean hasResponseCallback = false;
            ResponseCallback callback = null;
            
            // Removal happens under the lock, so each transaction id is answered at most once,
            // even if notifyAllRequestsDisconnected runs at the same time.
            synchronized (requestCallbacks) {
                if (requestCallbacks.containsKey(transactionId)) {
                    hasResponseCallback = true;
                    callback = requestCallbacks.remove(transactionId);
                }
            }
            
            if (!hasResponseCallback) {
                // Unknown or already answered ids are logged and dropped.
                Logger.e("WebSocketClient", "The TransactionId is " + transactionId + ", but there is no callback method corresponding this transactionId");
                return;
            }
            
            if (callback != null) {
                callback.onResponse(webSocket, response, null);
            }
        }
        
        private void handleServerPush(transport.RequestInfo webSocket, ApiResponse response) {
            // Pushes bypass requestCallbacks and go to the GamebaseWebSocket singleton.
            GamebaseWebSocket.getInstance().onServerMessage(response);
        }
        
    }
    
    private boolean isUrlExhausted(int urlIndex) {
        // True once every URL has been tried; for example, index 3 with three URLs.
        return urlIndex >= urls.size();
    }
    
    boolean isNetworkConnected(Context context) {
        return NetworkManager.isConnected(context);
    }
    
    boolean isUnknownHostException(Exception e) {
        return e instanceof UnknownHostException;
    }
    
    private GamebaseException createError(String code, Exception e) {
        GamebaseException exception;
        // Timeouts map to code 101 and every other failure to 110; the current time is attached as
        // trackingTime.
        if (e instanceof SocketTimeoutException) {
            exception = GamebaseError.newError(code, 101, e);
        } else {
            exception = GamebaseError.newError(code, 110, e);
        }
        exception.putExtra("trackingTime", String.valueOf(System.currentTimeMillis()));
        return exception;
    }
    
    private void notifyConnectFailed(final transport.RequestInfo webSocket, final Exception e) {
        synchronized (lock) {
            // Null means no attempt is pending, so a second failure report neither calls back nor
            // releases the permit again.
            if (connectCallback != null) {
                connectCallback.onConnect(webSocket, createError("com.pridalio.android.gamebase.websocket.WebSocketClient", e));
                connectCallback = null;
                connectLock.release();
            }
        }
    }
    
    private void notifyAllRequestsDisconnected(Exception e) {
        int count;
        Set<String> transactionIds;
        synchronized (requestCallbacks) {
            count = requestCallbacks.size();
            // The keySet of a ConcurrentHashMap is a live view, so ids added during the loop may
            // also be visited; each is removed under the lock before its callback runs.
            transactionIds = requestCallbacks.keySet();
        }
        
        Logger.d("WebSocketClient", "notifyDisconnectedAllRequests: " + count);
        for (String transactionId : transactionIds) {
            ResponseCallback callback = null;
            synchronized (requestCallbacks) {
                if (requestCallbacks.containsKey(transactionId)) {
                    callback = requestCallbacks.remove(transactionId);
                }
            }
            
            if (callback != null) {
                callback.onResponse(webSocket, null, createError("com.pridalio.android.gamebase.websocket.WebSocketClient", e));
            }
        }
    }
    
    /**
     * Returns Unit so it can be the body of the lambda passed to AppUtils.runIfNotTestPackage.
     */
    private static Unit reportRequestError(String apiPath, String message) {
        GamebaseInternalReportKt.reportErrorWithException("WebSocket.request(" + apiPath + ")", message, new GamebaseException("com.pridalio.android.gamebase.websocket.WebSocketClient", 33, message));
        return Unit.INSTANCE;
    }
    
    public static final class Builder {
        
        Context context;
        
        List<String> urls;
        
        transport.RequestInfo webSocket;
        
        public Builder(Context context) {
            this.context = context;
        }
        
        public Builder setUrls(List<String> urls) {
            this.urls = urls;
            return this;
        }
        
        public Builder setWebSocket(transport.RequestInfo webSocket) {
            this.webSocket = webSocket;
            return this;
        }
        
        public WebSocketClient build() {
            // fall back to the OkHttp implementation when no socket was given
            if (webSocket == null) {
                webSocket = new OkHttpWebSocket();
            }
            
            // urls must be set before connecting, because connectInternal reads its size.
            return new WebSocketClient(context, urls, webSocket);
        }
        
    }
    
}
