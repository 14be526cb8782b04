package com.pridalio.android.gamebase.plugin;

import android.graphics.Color;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import java.util.List;

public class GamebaseWebviewPlugin {
    /**
     * domain and prefix are both derived from this class's simple name; domain tags error replies
     * and prefix tags logged warnings.
     */
    private final String domain = GamebasePluginUtil.makeDomain(GamebaseWebviewPlugin.class.getSimpleName());
    private final String prefix = GamebasePluginUtil.makePrefix(GamebaseWebviewPlugin.class.getSimpleName());

    /**
     * These strings are the delegate keys. The schemeEvent entry is not registered; it is used as
     * the scheme of replies sent when a listed scheme is hit inside the web view.
     */
    private static class Scheme {
        public static final String WEBVIEW_API_CLOSE_WEBVIEW = "gamebase://closeWebView";
        public static final String WEBVIEW_API_OPEN_WEB_BROWSER = "gamebase://openWebBrowser";
        public static final String WEBVIEW_API_SCHEME_EVENT = "gamebase://schemeEvent";
        public static final String WEBVIEW_API_SHOW_WEBVIEW = "gamebase://showWebView";
    }

    /**
     * Each registration replaces any delegate already stored under the same scheme, because
     * DelegateManager keeps one handler per key.
     */
    public GamebaseWebviewPlugin() {
        DelegateManager.addAsyncDelegate(Scheme.WEBVIEW_API_OPEN_WEB_BROWSER, this::openWebBrowser);
        DelegateManager.addAsyncDelegate(Scheme.WEBVIEW_API_SHOW_WEBVIEW, this::showWebView);
        DelegateManager.addAsyncDelegate(Scheme.WEBVIEW_API_CLOSE_WEBVIEW, this::closeWebview);
    }

    /**
     * The message content is ignored and whatever web view belongs to the current activity is
     * closed; the listener is never called.
     */
    private void closeWebview(String message, GamebaseListener gamebaseListener) {
        Gamebase.WebView.closeWebView(GamebaseEngine.getCurrentActivity());
    }

    /**
     * The jsonData string of the parsed message is handed over unchanged as the browser target,
     * and no reply is sent.
     */
    private void openWebBrowser(String message, GamebaseListener gamebaseListener) {
        EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);
        Gamebase.WebView.openWebBrowser(GamebaseEngine.getCurrentActivity(), engineMessage.jsonData);
    }

    /**
     * Builds an optional URL and configuration from jsonData and reads the scheme list from
     * extraData, then shows the web view with two callbacks that report back to the engine.
     */
    private void showWebView(String message, GamebaseListener gamebaseListener) {
        EngineMessage engineMessage;
        String url = null;
        GamebaseWebViewConfiguration config = null;

        // This parse sits outside the try, so a malformed message throws to the caller instead of
        // producing an error reply.
        engineMessage = new Gson().fromJson(message, EngineMessage.class);
        try {
            // When jsonData is null or empty, url and config both stay null and showWebView
            // receives nulls for them.
            if (engineMessage.jsonData != null && !engineMessage.jsonData.equals("")) {
                WebviewConfiguration webviewConfiguration = new Gson().fromJson(engineMessage.jsonData, WebviewConfiguration.class);
                // Without a configuration object, config stays null, but url is still read below.
                if (webviewConfiguration != null && webviewConfiguration.configuration != null) {
                    // Color.argb packs the four 0–255 components, for example colorA 255, colorR
                    // 255, colorG 0, colorB 0 gives opaque red 0xFFFF0000. The image resource
                    // names are resolved against the current activity.
                    config = new GamebaseWebViewConfiguration.Builder()
                            .setTitleText(webviewConfiguration.configuration.title)
                            .setScreenOrientation(webviewConfiguration.configuration.orientation)
                            .setNavigationBarColor(Color.argb(webviewConfiguration.configuration.colorA, webviewConfiguration.configuration.colorR, webviewConfiguration.configuration.colorG, webviewConfiguration.configuration.colorB))
                            .setNavigationBarHeight(webviewConfiguration.configuration.barHeight)
                            .setNavigationBarVisible(webviewConfiguration.configuration.isNavigationBarVisible)
                            .setBackButtonVisible(webviewConfiguration.configuration.isBackButtonVisible)
                            .setBackButtonImageResource(GamebaseEngine.getCurrentActivity(), webviewConfiguration.configuration.backButtonImageResource)
                            .setCloseButtonImageResource(GamebaseEngine.getCurrentActivity(), webviewConfiguration.configuration.closeButtonImageResource)
                            .enableFixedFontSize(webviewConfiguration.configuration.enableFixedFontSize)
                            .setRenderOutsideSafeArea(webviewConfiguration.configuration.renderOutsideSafeArea)
                            .build();
                }
                url = webviewConfiguration.url;
            }

            // extraData is a separate JSON string. Its schemeList selects which schemes raise
            // events, and its schemeEvent value is echoed in both callbacks.
            ExtraData extraData = new Gson().fromJson(engineMessage.extraData, ExtraData.class);

            Gamebase.WebView.showWebView(GamebaseEngine.getCurrentActivity(),
                    url, config,
                    gamebaseException -> {
                        // On close, the reply reuses the request's scheme and handle, carries the
                        // exception if there is one, and passes schemeEvent converted to text as
                        // the last argument.
                        NativeMessage result = new NativeMessage(engineMessage.scheme, engineMessage.handle, gamebaseException, null, String.valueOf(extraData.schemeEvent));
                        gamebaseListener.onSendMessage(message, result);
                    }, extraData.schemeList, (schemeUrl, gamebaseException) -> {
                        // Each matched URL is reported under the schemeEvent scheme, with
                        // schemeEvent as the handle and the URL in the slot where the close reply
                        // passes null.
                        NativeMessage result = new NativeMessage(Scheme.WEBVIEW_API_SCHEME_EVENT, extraData.schemeEvent, gamebaseException, schemeUrl, null);
                        gamebaseListener.onSendMessage(message, result);
                    }
            );

        } catch (Exception e) {
            // Failures while parsing jsonData or extraData, building the configuration or starting
            // the web view are logged as warnings and returned as error 12001 under the request's
            // scheme and handle.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            NativeMessage result = GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e);
            gamebaseListener.onSendMessage(message, result);
        }
    }

    /**
     * Gson target for jsonData: a URL plus an optional configuration.
     */
    public class WebviewConfiguration {
        public String url;
        public Configuration configuration;
    }

    /**
     * Each field feeds one builder setter. The four color fields are the navigation bar's alpha,
     * red, green and blue components.
     */
    public class Configuration {
        public int orientation;
        public String title;
        public int colorA;
        public int colorR;
        public int colorG;
        public int colorB;
        public int barHeight;
        public boolean isNavigationBarVisible;
        public boolean isBackButtonVisible;
        public String backButtonImageResource;
        public String closeButtonImageResource;
        public boolean enableFixedFontSize;
        public boolean renderOutsideSafeArea;
    }

    /**
     * Gson target for extraData.
     */
    public class ExtraData {
        public List<String> schemeList;
        public int schemeEvent;
    }
}
