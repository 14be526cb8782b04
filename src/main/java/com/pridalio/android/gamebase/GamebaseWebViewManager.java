/*
 * Manages the web views the game opens. showWebView2 validates the URL and builds a
 * WebProtocolHandler that blocks ignored schemes and routes gamebase and onestore URLs to protocol
 * objects. It then either starts GamebaseWebViewActivity for a result (style 0) or creates a
 * GamebasePopupWebView (style 1). Each opened view is pushed as a WebViewEntry on webViewStack,
 * and popups also go on popupViews; closeWebView2 and handleActivityResult act on whichever entry
 * is on top. Callback, allowed schemes and data callback of an activity-style view wait in fields
 * until onWebViewClosed delivers the result and clears them.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.crypto.EncryptHelperKt;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.language.GamebaseStringSourceType;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.protocol.DismissProtocol;
import com.pridalio.android.gamebase.protocol.GetUserIdProtocol;
import com.pridalio.android.gamebase.protocol.GoBackProtocol;
import com.pridalio.android.gamebase.protocol.OpenContactProtocol;
import com.pridalio.android.gamebase.protocol2.DoNotLoadUrlProtocol;
import com.pridalio.android.gamebase.protocol2.OnestoreProtocol;
import com.pridalio.android.gamebase.protocol2.OpenBrowserProtocol;
import com.pridalio.android.gamebase.protocol2.TermsCloseProtocol;
import com.pridalio.android.gamebase.util.EncryptUtilKt;
import com.pridalio.android.gamebase.webview.BackPressAction;
import com.pridalio.android.gamebase.webview.GamebasePopupWebView;
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration;
import com.pridalio.android.gamebase.options.WebViewOptions;

import localization.StringLoaderFactory;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util.BoundedQueue;
import app.util.LogStack;
import app.util.StringUtil;
import launching.ToastLoggerBase;

final class GamebaseWebViewManager extends ToastLoggerBase {
    /**
     * One opened web view: its URL, its style (0 starts the activity, 1 creates a popup) and its
     * configuration, which goes to the internal report if a newer view replaces it.
     */
    static class WebViewEntry {
        String url;
        int style;
        GamebaseWebViewConfiguration configuration;
    }

    /**
     * Used both as the log tag and as the error domain of results delivered by onWebViewClosed.
     */
    private static final String TAG = "GamebaseWebView";

    /**
     * Broadcast sent by closeWebView2 to close the activity-style view, with the result code
     * carried in EXTRA_CLOSE_RESULT_CODE.
     */
    public static final String ACTION_CLOSE_WEBVIEW = "broadcast_receiver_intent_filter_close_webview";
    public static final String EXTRA_CLOSE_RESULT_CODE = "broadcast_close_webview_result_code";

    /**
     * Callback, allowedSchemes and dataCallback belong only to the current activity-style view;
     * showWebView2 sets them and onWebViewClosed resets them to null.
     */
    private GamebaseCallback callback = null;
    private List<String> allowedSchemes = null;
    /**
     * Copy-on-write so showWebView2 can iterate while the background load or a launching update
     * writes; the synchronized blocks keep clear-then-addAll from being seen half done.
     */
    private final List<String> ignoredSchemes = new CopyOnWriteArrayList<>();
    private GamebaseDataCallback<String> dataCallback = null;

    /**
     * Popups in open order; closeWebView2 pops and dismisses the top one, and handleActivityResult
     * forwards results to it.
     */
    private final java.util.Stack<GamebasePopupWebView> popupViews = new java.util.Stack<>();
    private final BoundedQueue<String> historyQueue = new BoundedQueue<>(10);
    /**
     * The bounded queue of 10 is handed to the LogStack, and stack.dump() text is what
     * reportErrorAndPop sends in place of a URL.
     */
    private final LogStack<WebViewEntry> webViewStack = new LogStack<>(historyQueue);

    /**
     * Held weakly so a finished Activity is not kept alive; set on each open and cleared on close
     * or activity result.
     */
    private WeakReference<Activity> activityRef = null;
    /**
     * Updated only when showWebView2 gets a configuration, so without one the previous value
     * carries over.
     */
    private boolean autoClose = true;

    /**
     * Returns at once; the scheme list is read on a new thread, so a view opened before it
     * finishes lacks the bundled ignored schemes.
     */
    public void initialize(final Context context) {
        Logger.printLogBeforeInitialize(Log.VERBOSE, TAG, "Initialize GamebaseWebView asynchronously.");
        Thread initialThread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadIgnoredSchemes(context);
            }
        });
        initialThread.start();
    }

    /**
     * Reads the bundled file, decrypts it, parses it as LaunchingInfo and appends its ignored
     * schemes; any exception, such as a missing file or a null list, is only logged and leaves the
     * list unchanged.
     */
    private void loadIgnoredSchemes(Context context) {
        try {
            String json = StringLoaderFactory.Companion.create(GamebaseStringSourceType.FILE).load(context, "defaultignoredschemes.txt", true);
            // The bundled scheme list is stored encrypted.
            byte[] ed = EncryptHelperKt.hexToBytes("41316c405e386c6b2539");
            json = EncryptUtilKt.decryptAes(json, new String(ed, "UTF-8"));
            LaunchingInfo info = ValueObject.fromJson(json, LaunchingInfo.class);
            List<String> list = info.getIgnoredSchemes();
            Logger.printLogBeforeInitialize(Log.VERBOSE, TAG, "Webview ignored scheme list from resource : " + StringUtil.listToString(list));
            synchronized (ignoredSchemes) {
                ignoredSchemes.addAll(list);
            }
        } catch (Exception e) {
            Logger.printLogBeforeInitialize(Log.WARN, TAG, "GamebaseWebView.initialize failed : " + e.getMessage());
        }
    }

    /**
     * A non-null list from launching replaces the whole list, bundled entries included; a null
     * list keeps the current one. If the background load finishes later, its entries are appended
     * to these.
     */
    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        List<String> list = launchingInfo.getIgnoredSchemes();
        if (list == null) {
            return;
        }
        Logger.d(TAG, "Webview ignored scheme list from launching : " + StringUtil.listToString(list));
        synchronized (ignoredSchemes) {
            ignoredSchemes.clear();
            ignoredSchemes.addAll(list);
        }
    }

    /**
     * Logs only the exception class, and when an internal report exists records it as wrong usage
     * with code 7999 in the GamebaseWebView domain.
     */
    private void reportError(String location, Exception e, String url) {
        Logger.w(TAG, e.getClass().getName() + " occurred during " + location);
        GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
        if (internalReport != null) {
            internalReport.reportWrongUsage(location, url, GamebaseError.newError("com.pridalio.android.gamebase.GamebaseWebView", 7999, e), null);
        }
    }

    /**
     * Called when a peek or pop hit an empty stack: the stack's dump is reported, then the stack
     * is cleared so later calls start from empty.
     */
    private void reportErrorAndPop(String location, Exception e, LogStack<WebViewEntry> stack) {
        reportError(location, e, stack.dump());
        stack.clear();
    }

    /**
     * Runs on the main thread: hands the URL to the data callback, then closes the view through
     * Gamebase.WebView.closeWebView only if autoClose is on and the Activity is still alive.
     */
    private void onUserScheme(String urlString) {
        dataCallback.onCallback(urlString, null);
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (autoClose && activity != null) {
                Gamebase.WebView.closeWebView(activity);
            }
        }
    }

    public void processUserScheme(WebView webView, final String url) {
        Logger.d(TAG, "processUserSchemeEvent : " + url);
        if (dataCallback != null && allowedSchemes != null) {
            if (StringUtil.isNullOrEmpty(url)) {
                return;
            }
            for (String scheme : allowedSchemes) {
                if (url.toLowerCase(Locale.ROOT).startsWith(scheme.toLowerCase(Locale.ROOT))) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onUserScheme(url);
                        }
                    });
                    break;
                }
            }
        }
    }

    private GamebaseException validateUrl(String url, GamebaseWebViewConfiguration configuration) {
        try {
            if (StringUtil.isNullOrEmpty(url)) {
                throw new IllegalArgumentException("'url' is null or empty!");
            }
            URI.create(url);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Invalid URL(" + url + ") : " + e.getMessage());
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseWebView", 7001, url, e);
            GamebaseCore gamebaseCore = GamebaseCore.getInstance();
            if (gamebaseCore != null) {
                GamebaseInternalReport internalReport = gamebaseCore.getInternalReport();
                if (internalReport != null) {
                    internalReport.reportWebViewOpen(url, configuration, exception);
                }
            }
            return exception;
        }
    }

    /**
     * Lowercases, drops null or empty entries and removes duplicates, e.g. ['MyApp', 'myapp', '']
     * becomes ['myapp']; order follows the HashSet, and null input gives an empty list.
     */
    private List<String> normalizeSchemes(List<String> allowedSchemes) {
        List<String> allowedSchemesList = new ArrayList<>();
        if (allowedSchemes != null) {
            Set<String> schemesSet = new HashSet<>();
            for (String scheme : allowedSchemes) {
                if (StringUtil.isNullOrEmpty(scheme)) {
                    continue;
                }
                schemesSet.add(scheme.toLowerCase(Locale.ROOT));
            }
            if (!schemesSet.isEmpty()) {
                allowedSchemesList.addAll(schemesSet);
            }
        }
        return allowedSchemesList;
    }

    private void clearActivityRef() {
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    /**
     * Result codes 7004 and 7999 are passed on as errors with those codes, any other code except
     * RESULT_OK becomes error 31, and RESULT_OK gives a null error. The callback is cleared
     * afterwards so it fires once.
     */
    private void onWebViewClosed(int closeResultCode) {
        Logger.d(TAG, "onClosePostProcess() " + closeResultCode);
        try {
            // Only an activity-style entry is popped here; a popup entry on top was already popped
            // by closeWebView2.
            if (!webViewStack.isEmpty() && webViewStack.peek().style == 0) {
                webViewStack.pop();
            }
        } catch (EmptyStackException e) {
            reportErrorAndPop("onClosePostProcess()", e, webViewStack);
        }

        allowedSchemes = null;
        dataCallback = null;
        if (callback != null) {
            if (closeResultCode == 7004) {
                callback.onCallback(GamebaseError.newError(TAG, 7004));
            } else if (closeResultCode == 7999) {
                callback.onCallback(GamebaseError.newError(TAG, 7999));
            } else if (closeResultCode != Activity.RESULT_OK) {
                callback.onCallback(GamebaseError.newError(TAG, 31));
            } else {
                callback.onCallback(null);
            }
        }
        callback = null;
    }
    /**
     * An activity-style view is closed by broadcasting ACTION_CLOSE_WEBVIEW with RESULT_OK, and
     * its entry stays until onWebViewClosed pops it. A popup entry is popped here and the top
     * popup is asked to dismiss.
     */
    public void closeWebView2(Activity activity) {
        Logger.d(TAG, "closeWebView()");
        clearActivityRef();

        try {
            if (!webViewStack.isEmpty()) {
                int style = webViewStack.peek().style;
                if (style == 0) {
                    Intent closeWebViewIntent = new Intent(ACTION_CLOSE_WEBVIEW);
                    closeWebViewIntent.putExtra(EXTRA_CLOSE_RESULT_CODE, Activity.RESULT_OK);
                    activity.sendBroadcast(closeWebViewIntent);
                } else if (style == 1) {
                    webViewStack.pop();
                    if (!popupViews.empty()) {
                        GamebasePopupWebView popupWebView = popupViews.pop();
                        if (popupWebView != null) {
                            popupWebView.dismissRequested();
                        }
                    }
                }
            }
        } catch (EmptyStackException e) {
            reportErrorAndPop("closeWebView()", e, webViewStack);
        }
    }

    /**
     * An invalid URL returns silently, reported only through validateUrl; otherwise ACTION_VIEW is
     * started, and failures such as no app to handle it are only logged.
     */
    public void openExternalBrowser(Activity activity, final String url) {
        GamebaseException exception = validateUrl(url, null);
        if (exception != null) {
            return;
        }

        activityRef = new WeakReference<>(activity);

        try {
            Uri parsedUri = Uri.parse(url);
            if (parsedUri != null) {
                Logger.d(TAG, String.format("openWebBrowser : %s", url));
                Intent intentExternal = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intentExternal);
                return;
            }

            Logger.w(TAG, String.format("scheme Syntax exception : %s", url));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, String.format("Exception : %s", e.getMessage()));
        }
    }


    /**
     * Errors from validation go straight to the callback, before the stack or any field except
     * activityRef is touched.
     */
    public void showWebView2(Activity activity, String url, GamebaseWebViewConfiguration webViewConfiguration, WebViewPopupConfiguration popupConfiguration, BackPressAction backPressAction, GamebaseCallback callback, List<String> allowedSchemesList, GamebaseDataCallback<String> dataCallback) {
        activityRef = new WeakReference<>(activity);

        GamebaseException exception = validateUrl(url, webViewConfiguration);
        if (exception != null) {
            if (callback != null) {
                callback.onCallback(exception);
            }
            return;
        }

        // Each ignored scheme is mapped to one shared DoNotLoadUrlProtocol, registered before the
        // gamebase and onestore handlers.
        WebProtocolHandler protocolHandler = new WebProtocolHandler();
        DoNotLoadUrlProtocol doNotLoadUrlProtocol = new DoNotLoadUrlProtocol();
        synchronized (ignoredSchemes) {
            for (String scheme : ignoredSchemes) {
                protocolHandler.setProtocol(scheme, "", doNotLoadUrlProtocol);
            }
        }
        protocolHandler.setProtocol("gamebase", "dismiss", new DismissProtocol());
        protocolHandler.setProtocol("gamebase", "goback", new GoBackProtocol());
        protocolHandler.setProtocol("gamebase", "getuserid", new GetUserIdProtocol());
        protocolHandler.setProtocol("gamebase", "openbrowser", new OpenBrowserProtocol());
        protocolHandler.setProtocol("gamebase", "termsclose", new TermsCloseProtocol());
        protocolHandler.setProtocol("gamebase", "opencontact", new OpenContactProtocol());
        protocolHandler.setProtocol("onestore", "", new OnestoreProtocol());

        WebViewOptions intent = new WebViewOptions(activity, GamebaseWebViewActivity.class);
        intent.setWebProtocolHandler(protocolHandler);
        intent.setUrl(url);
        intent.setDebugMode(Gamebase.isDebugMode());
        intent.setBackPressAction(backPressAction);

        // Without a configuration the view is activity-style (0).
        int style = 0;
        if (webViewConfiguration != null) {
            intent.setTitleText(webViewConfiguration.getTitleText());
            intent.setFixedFontSize(webViewConfiguration.isFixedFontSize());
            intent.setScreenOrientation(webViewConfiguration.getScreenOrientation());
            intent.setBackgroundColor(webViewConfiguration.getBackgroundColor());
            intent.setNavigationBarColor(webViewConfiguration.getNavigationBarColor());
            intent.setNavigationBarHeight(webViewConfiguration.getNavigationBarHeight());
            intent.setNavigationBarVisible(webViewConfiguration.isNavigationBarVisible());
            intent.setBackButtonVisible(webViewConfiguration.isBackButtonVisible());
            // A zero resource id means none was chosen, so the option's own default image stays.
            if (webViewConfiguration.getBackButtonImageResource() != 0) {
                intent.setBackButtonImageResource(webViewConfiguration.getBackButtonImageResource());
            }
            if (webViewConfiguration.getCloseButtonImageResource() != 0) {
                intent.setCloseButtonImageResource(webViewConfiguration.getCloseButtonImageResource());
            }
            autoClose = webViewConfiguration.isAutoCloseByCustomScheme();
            intent.setAutoCloseByCustomScheme(autoClose);
            intent.setRenderOutsideSafeArea(webViewConfiguration.isRenderOutsideSafeArea());

            style = webViewConfiguration.getStyle();
        }

        // Only one activity-style view is kept: if one is on top it is closed and its callback
        // receives 7004 before the new entry is pushed. A popup on top is left open.
        if (!webViewStack.isEmpty()) {
            try {
                WebViewEntry entry = webViewStack.peek();
                if (entry.style == 0) {
                    closeWebView2(activity);
                    onWebViewClosed(7004);
                    Logger.w(TAG, "Open new webview(" + url + ") before close prev webview(" + entry.url + ").");

                    GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                    if (internalReport != null) {
                        internalReport.reportWebViewOpenedNewBrowser(entry.url, url, entry.configuration);
                    }
                }
            } catch (EmptyStackException e) {
                reportErrorAndPop("showWebView()", e, webViewStack);
            }
        }

        WebViewEntry nextEntry = new WebViewEntry();
        nextEntry.url = url;
        nextEntry.configuration = webViewConfiguration;
        nextEntry.style = style;
        webViewStack.push(nextEntry);

        // Only an activity-style view keeps callback and schemes in fields; a popup gets its own
        // normalized copy. Request code 38290 is matched again in handleActivityResult.
        if (style == 0) {
            this.callback = callback;
            this.allowedSchemes = normalizeSchemes(allowedSchemesList);
            this.dataCallback = dataCallback;

            activity.startActivityForResult(intent, 38290);
        } else if (style == 1) {
            // A popup with no popup configuration uses the builder's defaults.
            if (popupConfiguration == null) {
                popupConfiguration = WebViewPopupConfiguration.newBuilder().build();
            }

            GamebasePopupWebView popupWebView = new GamebasePopupWebView(activity, intent, popupConfiguration, callback, normalizeSchemes(allowedSchemesList), dataCallback);
            popupViews.push(popupWebView);
        }
    }

    /**
     * Acts by the top entry's style: an activity-style entry finishes only for request code 38290,
     * while a popup entry forwards every result to the top popup without removing it.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        clearActivityRef();

        if (!webViewStack.isEmpty()) {
            try {
                int style = webViewStack.peek().style;
                if (style == 0) {
                    if (requestCode == 38290) {
                        onWebViewClosed(resultCode);
                    }
                } else if (style == 1) {
                    if (!popupViews.empty()) {
                        GamebasePopupWebView popupWebView = popupViews.peek();
                        if (popupWebView != null) {
                            popupWebView.onActivityResult(requestCode, resultCode, data);
                        }
                    }
                }
            } catch (EmptyStackException e) {
                reportErrorAndPop("onActivityResult()", e, webViewStack);
            }
        }
    }
}
