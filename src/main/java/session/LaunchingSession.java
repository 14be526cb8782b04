/*
 * Keeps the last launching answer, its status and the time of the last answer in volatile fields
 * that the scheduler's callbacks also touch. requestLaunchingInfo stores a full answer, tells the
 * info listeners and starts polling. Polled and requested statuses both go through onPolledStatus,
 * which refreshes the answer time and refetches the full answer only when the code changes. Every
 * request goes through send, which turns a socket reply into either result text or one
 * GamebaseException.
 */
package session;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.LaunchingScheduler;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;
import com.pridalio.android.gamebase.launching.request.GetLaunchingRequest;
import com.pridalio.android.gamebase.launching.request.GetLaunchingStatusRequest;

import org.json.JSONObject;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import client.LaunchingClient;
import events.LaunchingInfoListener;
import gamebase.websocket.ApiResponse;
import gamebase.websocket.WebSocketRequest;

/**
 * One launching session on the gateway: getLaunching fetches the whole launching answer, and while
 * the session runs the status is polled every pollingMillis. A polled status whose code differs
 * from the known one goes to the status listener and fetches the whole answer again. What is known
 * counts as fresh for timeoutMillis after its last answer; isUpdateNeeded says when it is older.
 */
public class LaunchingSession implements LaunchingClient {
    private static final String TAG = "LaunchingSession";
    private static final String DOMAIN = "com.pridalio.android.gamebase.GamebaseLaunching";

    /**
     * Age limit in milliseconds, used only by isUpdateNeeded.
     */
    private final long timeoutMillis;
    private final LaunchingController controller;
    private final LaunchingStatusUpdateListener statusListener;
    private final LaunchingScheduler scheduler;
    /**
     * Copy-on-write, so a listener can be added while a callback loops over the set, and adding
     * the same listener twice keeps one.
     */
    private final Set<LaunchingInfoListener> listeners = new CopyOnWriteArraySet<>();

    private volatile LaunchingInfo launchingInfo;
    private volatile LaunchingStatus lastStatus;
    /**
     * Set on every full answer and on every polled status, changed or not.
     */
    private volatile long lastAnswerMillis;

    public LaunchingSession(long timeoutMillis, long pollingMillis, LaunchingController controller,
                            LaunchingStatusUpdateListener statusListener) {
        this.timeoutMillis = timeoutMillis;
        this.controller = controller;
        this.statusListener = statusListener;
        // The scheduler gets this session as its LaunchingClient and reports statuses back through
        // onPolledStatus.
        this.scheduler = new LaunchingScheduler(this, pollingMillis);
        this.scheduler.setStatusListener(this::onPolledStatus);
    }

    public void addListener(LaunchingInfoListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public LaunchingInfo getLaunchingInfo() {
        return launchingInfo;
    }

    public boolean isUpdateNeeded() {
        // With timeoutMillis 60000 and the last answer 70000 ms ago, 70000 > 60000, so an update
        // is needed; before any answer the result is always true.
        return launchingInfo == null || System.currentTimeMillis() - lastAnswerMillis > timeoutMillis;
    }

    public void stop() {
        scheduler.stopSchedule();
    }

    /**
     * Fetches the whole launching answer; on success the listeners get it, polling starts, and then
     * the callback (which may be null) gets it.
     */
    public void requestLaunchingInfo(final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "requestLaunchingInfo()");
        // User, launching time and token come from the controller at the moment the request is
        // built.
        send(new GetLaunchingRequest(controller.getUserId(), controller.getLaunchingTime(),
                serverApiVersion(), appId(), controller.getAccessToken()), (result, error) -> {
            LaunchingInfo info = null;
            if (error == null) {
                try {
                    // A parse exception becomes a LAUNCHING_SERVER_ERROR that carries the
                    // exception.
                    info = ValueObject.fromJson(result, LaunchingInfo.class);
                } catch (Exception e) {
                    error = parseError("getLaunching", e);
                }
            }
            // An answer without a status also fails, so launchingInfo is only ever replaced by an
            // answer that has one; listeners and polling are left untouched.
            if (info == null || info.getStatus() == null) {
                if (error == null) {
                    // Reached only when the text parsed but held no status, or parsed to null; the
                    // result text goes into the message.
                    error = parseError("getLaunching", new IllegalStateException("No launching status in " + result));
                }
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                return;
            }

            // State is updated before the listeners and callback run, so getLaunchingInfo already
            // returns the new answer inside them.
            launchingInfo = info;
            lastStatus = info.getStatus();
            lastAnswerMillis = System.currentTimeMillis();
            for (LaunchingInfoListener listener : listeners) {
                listener.onLaunchingInfoUpdate(info);
            }
            // Polling is started only after a successful fetch.
            scheduler.startSchedule();
            if (callback != null) {
                callback.onCallback(info, null);
            }
        });
    }

    /**
     * Asks the gateway for the status now; a changed status is handled as a polled one.
     */
    public void requestLaunchingStatus(final GamebaseDataCallback<LaunchingStatus> callback) {
        getLaunchingStatus((status, error) -> {
            // Only a status that arrived goes through onPolledStatus, so a changed code here also
            // refetches the full answer.
            if (status != null) {
                onPolledStatus(status);
            }
            if (callback != null) {
                callback.onCallback(status, error);
            }
        });
    }

    /**
     * callback must not be null: every path calls it.
     */
    @Override
    public void getLaunchingStatus(final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d(TAG, "getLaunchingStatus()");
        send(new GetLaunchingStatusRequest(controller.getUserId(), controller.getLaunchingTime(),
                serverApiVersion(), appId(), controller.getAccessToken()), (result, error) -> {
            if (error != null) {
                callback.onCallback(null, error);
                return;
            }
            try {
                // Only the nested "status" object is parsed; a missing key or bad JSON throws and
                // becomes a LAUNCHING_SERVER_ERROR.
                JSONObject status = new JSONObject(result).getJSONObject("status");
                callback.onCallback(ValueObject.fromJson(status, LaunchingStatus.class), null);
            } catch (Exception e) {
                callback.onCallback(null, parseError("getLaunchingStatus", e));
            }
        });
    }

    private void onPolledStatus(LaunchingStatus status) {
        // Any status, even an unchanged one, counts as a fresh answer for isUpdateNeeded.
        lastAnswerMillis = System.currentTimeMillis();
        LaunchingStatus known = lastStatus;
        // Statuses are compared by code only; with no known status yet, the first one counts as a
        // change.
        if (known != null && known.getCode() == status.getCode()) {
            return;
        }
        Logger.d(TAG, "Launching status changed: " + status);
        // lastStatus is set before the refetch, so later polls with the same code don't report the
        // change again, even when the refetch fails.
        lastStatus = status;
        statusListener.onUpdate(status);
        // With a null callback, the refetched answer reaches only the info listeners.
        requestLaunchingInfo(null);
    }

    private static String serverApiVersion() {
        return GamebaseSystemInfo.getInstance().getServerApiVersion();
    }

    private static String appId() {
        return GamebaseSystemInfo.getInstance().getAppId();
    }

    private static GamebaseException parseError(String apiId, Exception e) {
        return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.LAUNCHING_SERVER_ERROR,
                "The " + apiId + " answer could not be read.", e);
    }

    private interface ResultCallback {
        void onResult(String result, GamebaseException error);
    }

    /** The result text of a successful answer, or the answer's error. */
    private static void send(final WebSocketRequest request, final ResultCallback callback) {
        // Always goes through the shared GamebaseWebSocket instance.
        GamebaseWebSocket.getInstance().request(request, (requestInfo, response, exception) -> {
            // Error is null only for a successful answer; a transport exception is checked first,
            // then a missing response, then an unsuccessful answer.
            if (exception != null) {
                callback.onResult(null, exception);
            } else if (response == null) {
                callback.onResult(null, GamebaseError.newError(DOMAIN, GamebaseError.SOCKET_UNKNOWN_ERROR));
            } else if (!response.isSuccessful()) {
                // The request path goes into the error, so it names the call that failed.
                callback.onResult(null, response.toGamebaseException(DOMAIN, request.getPath()));
            } else {
                callback.onResult(response.getResult(), null);
            }
        });
    }
}
