/*
 * A process-wide singleton that runs the launching flow. initialize creates a LaunchingSession
 * with a two-minute request timeout and 30-second polling, then registers this module on it.
 * startLaunching asks the session for launching info and chains the outcome: on error, a
 * required-update popup; on success, an analytics listener, a notice and a status popup, then the
 * caller's callback. Session updates are relayed to registered LaunchingEventListener objects and
 * to ObserverHub, and the session is stopped or re-queried on background, foreground and
 * auth-token changes. initialize must run before startLaunching, foreground, token or
 * status-request calls, because those use the session without a null check.
 */
package com.pridalio.android.gamebase;

import notice.NoticeHandler;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.error.data.UpdateInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;
import com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopup;
import com.pridalio.android.gamebase.observer.ObserverData;

import analytics.AnalyticsModule;
import analytics.ObserverHub;

import app.util.StringUtil;

import listener.ForegroundListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import session.LaunchingController;
import session.LaunchingSession;

import events.LaunchingEventListener;
import events.LaunchingFailListener;
import events.LaunchingInfoListener;

final class LaunchingModule implements LaunchingController, LaunchingStatusUpdateListener, LaunchingInfoListener, ForegroundListener, ActivityLifecycleTracker.ForegroundListener {
    private static final String TAG = "GamebaseLaunching";
    /**
     * Preference key holding the time, in epoch milliseconds, when a notice was last shown.
     */
    private static final String LAST_NOTICE_CHECK_TIME = "launching_last_checked_notice_time";
    private LaunchingSession launcher;
    /**
     * CopyOnWriteArraySet ignores duplicate adds, and the notify loops iterate a snapshot, so a
     * listener added or removed mid-notification causes no ConcurrentModificationException.
     */
    private Set<LaunchingEventListener> listeners = new CopyOnWriteArraySet<LaunchingEventListener>();
    private final LaunchingStatusPopup statusPopup = new LaunchingStatusPopup();
    private final NoticeHandler noticeHandler = new NoticeHandler();
    private boolean popupEnabled;
    /**
     * Read from preferences while the singleton is constructed; it is 0 when nothing has been
     * saved yet.
     */
    private long lastNoticeCheckTime = loadLastNoticeCheckTime();

    /**
     * The holder class is initialised on the first call, so the instance is created lazily and
     * exactly once under the JVM's class-initialisation locking.
     */
    public static LaunchingModule getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private boolean isPopupEnabled() {
        return popupEnabled;
    }

    private void setPopupEnabled(boolean enabled) {
        this.popupEnabled = enabled;
    }

    private long loadLastNoticeCheckTime() {
        long fallback = 0L;
        return PreferencesUtil.PreferencesHelper.getLong(LAST_NOTICE_CHECK_TIME, fallback);
    }

    /**
     * Updates both memory and preferences, so getLaunchingTime still returns the value after the
     * process restarts.
     */
    private void setLastNoticeCheckTime(long time) {
        lastNoticeCheckTime = time;
        saveLastNoticeCheckTime(lastNoticeCheckTime);
    }

    private void saveLastNoticeCheckTime(long millis) {
        PreferencesUtil.PreferencesHelper.putLong(LAST_NOTICE_CHECK_TIME, millis);
    }

    private LaunchingModule() {
    }

    /**
     * A null listener is dropped silently, and adding the same listener twice keeps one entry.
     */
    void addListener(LaunchingEventListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    void initialize(boolean launchingPopupEnabled) {
        Logger.d(TAG, "initialize()");

        // Stops any earlier session first, so calling initialize again leaves no old session
        // polling next to the new one.
        stopLaunchingSession();

        // 2 * 60 * 1000 = 120000 ms request timeout; 30 * 1000 = 30000 ms polling interval.
        final long REQUEST_TIMEOUT_MILLIS = 2 * 60 * 1000;
        final long DEFAULT_LAUNCHING_POLLING_MILLIS = 30 * 1000;
        // This module fills both callback parameters and is also added as a listener, so session
        // events come back through the overrides below.
        launcher = new LaunchingSession(REQUEST_TIMEOUT_MILLIS, DEFAULT_LAUNCHING_POLLING_MILLIS, this, this);
        launcher.addListener(this);

        setPopupEnabled(launchingPopupEnabled);
    }

    /**
     * Also unregisters from AnalyticsModule, which onLaunchingFlowResult registers after a
     * successful launch.
     */
    public void release() {
        stopLaunchingSession();

        AnalyticsModule.INSTANCE.removeListener(this);
    }

    /**
     * Returns null and logs an error when initialize has not run; the message says whether the
     * core SDK itself is still uninitialised.
     */
    LaunchingInfo getLaunchingInfo() {
        if (launcher == null) {
            String message = "The GamebaseLaunching must be initialized before calling getLaunchingInfo";
            if (!GamebaseCore.getInstance().isInitialized()) {
                message = "The Gamebase SDK must be initialized before calling getLaunchingInfo";
            }

            Logger.e(TAG, message);
            return null;
        }

        return launcher.getLaunchingInfo();
    }

    LaunchingStatus getLaunchingStatus() {
        LaunchingInfo info = getLaunchingInfo();
        if (info != null) {
            return info.getStatus();
        }

        return null;
    }

    /**
     * Returns 0 when there is no launching info or no status.
     */
    int getLaunchingStatusCode() {
        LaunchingStatus status = getLaunchingStatus();
        if (status != null) {
            return status.getCode();
        }

        return 0;
    }

    /**
     * Unlike the other getters, this throws IllegalStateException when info is missing. The app
     * type comparison ignores case, and a null type code yields false.
     */
    boolean isSandbox() {
        LaunchingInfo info = getLaunchingInfo();
        if (info != null) {
            return "SANDBOX".equalsIgnoreCase(info.getAppTypeCode());
        } else {
            throw new IllegalStateException(
                    "Gamebase is not initialized yet. Please initialize the gamebase first and call this method.");
        }
    }

    void clearListeners() {
        listeners.clear();
    }

    void stopLaunchingSession() {
        if (launcher != null) {
            launcher.stop();
        }
    }

    @Override
    public String getAccessToken() {
        return AuthModule.getInstance().currentAccessToken();
    }

    @Override
    public void onEnterForeground() {
        Logger.d(TAG, "onEnterForeground()");
        // Passes a null callback, so the fetched info reaches only the session listeners and not a
        // user callback.
        launcher.requestLaunchingInfo(null);
    }

    @Override
    public void onEnterBackground() {
        Logger.d(TAG, "onEnterBackground()");
        // Backgrounding only stops polling; the next onEnterForeground requests info again.
        stopLaunchingSession();
    }

    @Override
    public long getLaunchingTime() {
        // Reports when a notice was last shown, not when launching started.
        return lastNoticeCheckTime;
    }

    @Override
    public void onAuthTokenUpdate(AuthToken token, String userIdType, String expiredTime) {
        Logger.d(TAG, "onAuthTokenUpdate()");
        // Acts only when the token carries a non-empty user id; the token itself must not be null.
        if (!StringUtil.isEmptyOrNull(token.getUserId())) {
            // reset session and get launching info again
            stopLaunchingSession();
            // Requesting right after the stop makes the session fetch info again under the new
            // user's credentials.
            launcher.requestLaunchingInfo(null);
        }
    }

    @Override
    public String getUserId() {
        return AuthModule.getInstance().getUserId();
    }

    String getAppKey(String os) {
        LaunchingInfo info = getLaunchingInfo();
        if (info != null) {
            return info.getAppKey(os);
        }

        return null;
    }

    /**
     * Every activity result goes to both the status popup and the notice handler.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        statusPopup.handleActivityResult(requestCode, resultCode, data);
        noticeHandler.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Two wrappers are built. callbackForUser guards the caller's callback, and
     * launchingFlowCallback routes the session's answer through the popups, so the caller is
     * answered only after the notice and status popup have finished.
     */
    void startLaunching(final Activity activity, final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "startLaunching()");

        GamebaseDataCallback<LaunchingInfo> callbackForUser = new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo data, GamebaseException exception) {
                invokeCallbackSafely(callback, data, exception);
            }
        };

        GamebaseDataCallback<LaunchingInfo> launchingFlowCallback = new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(final LaunchingInfo launchingInfo, final GamebaseException exception) {
                onLaunchingFlowResult(activity, callbackForUser, launchingInfo, exception);
            }
        };

        launcher.requestLaunchingInfo(launchingFlowCallback);
    }

    /**
     * A null callback is skipped. If the callback throws, the module is released, the error is
     * logged, and the same callback is called again with null info and code 9999. A throw from
     * that second call is not caught here.
     */
    private void invokeCallbackSafely(GamebaseDataCallback<LaunchingInfo> callback, LaunchingInfo info,
            GamebaseException exception) {
        if (callback == null) {
            return;
        }

        try {
            invokeCallback(callback, info, exception);
        } catch (Exception e) {
            release();
            e.printStackTrace();
            String message = String.format(
                    "Exception from 'callback' of GamebaseLaunching.startLaunching: %s\n"
                            + "This problem can be occurred when Gamebase.initialize() is canceled midway.\n"
                            + "Or, an exception may have occurred in a user callback.",
                    e.getMessage());
            Logger.w(TAG, message);

            GamebaseException exceptionToNotify = new GamebaseException(
                    "com.pridalio.android.gamebase.GamebaseLaunching", 9999, message, e);
            invokeCallback(callback, null, exceptionToNotify);                
        }
    }

    private static void invokeCallback(GamebaseDataCallback<LaunchingInfo> callback, LaunchingInfo info,
            GamebaseException exception) {
        callback.onCallback(info, exception);
    }

    /**
     * Error path: fail listeners are told first, then the update popup shows, then the callback
     * receives the original info and exception. Success path: analytics registration, sandbox
     * toast, notice, status popup, then the callback with the info. Any exception along the way
     * releases the module and reports code 9999 with null info.
     */
    private void onLaunchingFlowResult(Activity activity,
            GamebaseDataCallback<LaunchingInfo> callbackForNoticeAndStatusPopup, LaunchingInfo launchingInfo,
            GamebaseException exception) {
        try {
            boolean isError = (exception != null);

            if (isError) {
                notifyLaunchingFailed(exception);

                showRequiredUpdatePopup(activity, exception,
                        new LaunchingStatusPopup.PopupCallback() {
                            @Override
                            public void onFinished() {
                                // isError = true 일 때, exception 을 콜백한다.
                                invokeCallback(callbackForNoticeAndStatusPopup, launchingInfo, exception);
                            }
                        });
                // The return keeps the error path from reaching the success steps.
                return;
            }

            AnalyticsModule.INSTANCE.addListener(this);

            // isSandbox reads the session's current info, not the launchingInfo argument; if that
            // info is missing, its IllegalStateException lands in the catch below.
            if (isSandbox()) {
                SimpleToast.showToast(activity, "Sandbox environment...", Toast.LENGTH_SHORT);
            }

            final LaunchingInfo finalLaunchingInfo = launchingInfo;
            showNoticeIfNeeded(activity, finalLaunchingInfo, new NoticeHandler.Callback() {
                @Override
                public void onClosed() {
                    showStatusThenCallback(activity, finalLaunchingInfo, callbackForNoticeAndStatusPopup);
                }
            });
        } catch (Exception e) {
            release();
            e.printStackTrace();
            String message = String.format(
                    "Exception from 'callback' of GamebaseLaunching.startLaunching: %s\n"
                            + "This problem can be occurred when Gamebase.initialize() is canceled midway.",
                    e.getMessage());
            Logger.w(TAG, message);

            GamebaseException exceptionToNotify = new GamebaseException(
                    "com.pridalio.android.gamebase.GamebaseLaunching", 9999, message, e);
            // callbackForNoticeAndStatusPopup is the callbackForUser wrapper, so the safety
            // handling in invokeCallbackSafely applies here too.
            callbackForNoticeAndStatusPopup.onCallback(null, exceptionToNotify);
        }
    }

    /**
     * The popup appears only when the exception maps to an UpdateInfo and popups are enabled;
     * otherwise onFinished runs synchronously and the error callback fires at once.
     */
    private void showRequiredUpdatePopup(Activity activity, GamebaseException exception,
            LaunchingStatusPopup.PopupCallback popupCallback) {
        UpdateInfo infoForRequiredUpdate = UpdateInfo.from(exception);
        if (infoForRequiredUpdate != null) {
            if (isPopupEnabled()) {
                statusPopup.showUpdateRequiredPopup2(activity, infoForRequiredUpdate, LaunchingStatusPopup.RequiredUpdatePopupType.UNREGISTERED_CLIENT_VERSION,
                        popupCallback);
            } else {
                popupCallback.onFinished();
            }
        } else {
            popupCallback.onFinished();
        }
    }

    // Methods about LaunchingStatusUpdateListener

    @Override
    public void onUpdate(LaunchingStatus status) {
        notifyStatusChanged(status);
    }

    /**
     * status must be non-null; its code and message are published to ObserverHub under the
     * "launching" type.
     */
    private void notifyStatusChanged(LaunchingStatus status) {
        Logger.d(TAG, "onChangedLaunchingStatus()");

        ObserverData data = new ObserverData.Builder("launching")
                .setCode(status.getCode())
                .setMessage(status.getMessage())
                .build();

        ObserverHub.INSTANCE.notifyObservers(data);
    }

    private void showNoticeIfNeeded(final Activity activity, final LaunchingInfo launchingInfo,
            final NoticeHandler.Callback callbackAfterNotice) {
        // With no notice, the chain continues at once, and the last notice check time stays
        // unchanged.
        if (!launchingInfo.hasNoticeInfo()) {
            if (callbackAfterNotice != null) {
                callbackAfterNotice.onClosed();
            }
            return;
        }

        // The time is recorded only when a notice is actually shown.
        final long now = System.currentTimeMillis();
        setLastNoticeCheckTime(now);

        noticeHandler.showNotice(activity, launchingInfo.getNoticeInfo(), callbackAfterNotice);
    }

    /**
     * Despite the name, only the status popup is shown. Its finish callback does nothing, so
     * re-shown popups never call the user callback a second time.
     */
    private void showNoticeThenStatus(Activity activity, LaunchingInfo launchingInfo) {
        LaunchingStatusPopup.PopupCallback callbackAfterStatus = new LaunchingStatusPopup.PopupCallback() {
            @Override
            public void onFinished() {
                // Dismiss the popup. Do nothing anymore.
            }
        };

        showLaunchingStatusPopup2(activity, launchingInfo, callbackAfterStatus);
    }

    /**
     * The user callback receives the launchingInfo passed in, not any info the session refreshed
     * while the popup was open.
     */
    private void showStatusThenCallback(Activity activity, final LaunchingInfo launchingInfo,
            final GamebaseDataCallback<LaunchingInfo> callbackForUser) {
        LaunchingStatusPopup.PopupCallback callbackAfterStatus = new LaunchingStatusPopup.PopupCallback() {
            @Override
            public void onFinished() {
                invokeCallbackWithInfo(callbackForUser, launchingInfo);
            }
        };

        showLaunchingStatusPopup2(activity, launchingInfo, callbackAfterStatus);
    }

    private void showLaunchingStatusPopup2(Activity activity, final LaunchingInfo launchingInfo,
            final LaunchingStatusPopup.PopupCallback callbackAfterStatus) {
        Logger.d(TAG, "showLaunchingStatusPopup()");

        // With popups disabled, the popup is skipped and the next step runs immediately.
        if (!isPopupEnabled()) {
            callbackAfterStatus.onFinished();
            return;
        }

        LaunchingStatusPopup.PopupCallback callbackAfterLaunchingStatus =
                new LaunchingStatusPopup.PopupCallback() {
                    @Override
                    public void onFinished() {
                        onStatusPopupClosed(activity, callbackAfterStatus);
                    }
                };

        statusPopup.showLaunchingStatusPopup(activity, launchingInfo, callbackAfterLaunchingStatus);
    }

    /**
     * After the popup closes, the session's latest info is read again. If its status code fails
     * GamebaseCore.isHttpSuccess, a re-show is posted to the main looper, and each later close
     * repeats this check until the code succeeds.
     */
    private void onStatusPopupClosed(Activity activity, LaunchingStatusPopup.PopupCallback callbackAfterStatus) {
        Logger.v(TAG, "Launching status popup closed.");

        LaunchingInfo updatedLaunchingInfo = launcher.getLaunchingInfo();
        // The session must have info with a non-null status at this point, or this line throws.
        if (!GamebaseCore.isHttpSuccess(updatedLaunchingInfo.getStatus().getCode())) {
            // Shows the status popup again on the main thread while the status code is not a success code.
            new Handler(Looper.getMainLooper()).post(() -> showNoticeThenStatus(activity, updatedLaunchingInfo));
        }
        // This runs before the posted re-show, because post defers it, so the caller is answered
        // on the first close even while the popup keeps returning.
        callbackAfterStatus.onFinished();
    }

    private static void invokeCallbackWithInfo(GamebaseDataCallback<LaunchingInfo> callback, final LaunchingInfo launchingInfo) {
        invokeCallback(callback, launchingInfo, null);
    }

    /**
     * Only LaunchingFailListener instances are notified, and each call has its own try, so one
     * throwing listener does not stop the rest.
     */
    private void notifyLaunchingFailed(final GamebaseException exception) {
        for (final LaunchingEventListener listener : listeners) {
            try {
                if (listener instanceof LaunchingFailListener) {
                    ((LaunchingFailListener)listener).onGetLaunchingFailed(exception);
                }
            } catch (Exception e) {
                Logger.w(TAG, "Exception occur when Gamebase is on looping for notifying launching fail event.");
                Logger.w(TAG, e.getMessage());
            }
        }
    }

    /**
     * When no update is needed, the cached status is returned synchronously (possibly null, and
     * only if the callback is non-null). Otherwise the session fetches the status and answers the
     * callback itself.
     */
    void requestStatusIfNeedUpdate(final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d(TAG, "requestGetLaunchingStatusIfNeedUpdate()");

        boolean needUpdate = launcher.isUpdateNeeded();
        if (!needUpdate) {
            if (callback != null) {
                LaunchingStatus currentStatus = getLaunchingStatus();
                callback.onCallback(currentStatus, null);
            }
            return;
        }

        launcher.requestLaunchingStatus(callback);
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        notifyLaunchingInfoUpdated(launchingInfo);
    }

    /**
     * Same per-listener isolation as notifyLaunchingFailed, limited to LaunchingInfoListener
     * instances.
     */
    private void notifyLaunchingInfoUpdated(LaunchingInfo launchingInfo) {
        for (LaunchingEventListener l : listeners) {
            try {
                if (l instanceof LaunchingInfoListener) {
                    ((LaunchingInfoListener)l).onLaunchingInfoUpdate(launchingInfo);
                }
            } catch (Exception e) {
                Logger.w(TAG, "Exception occur when Gamebase is on looping for notifying launchingInfo update event.");
                Logger.w(TAG, e.getMessage());
            }
        }
    }

    private static class SingletonHolder {
        private static final LaunchingModule INSTANCE = new LaunchingModule();
    }
}
