/*
 * Exposes the SDK's public API as static methods on one final class, with nested static groups for
 * launching, web view, util, terms, push, contact, community, analytics, image notices, network
 * and logger. Each method forwards its arguments to a core singleton, a static wrapper or a facade
 * and returns what that call returns. Overloads fill in the parameters they lack with null or a
 * default-built configuration. Several calls first store the activity in the core singleton with
 * setActivity and then forward. The logger group is the one place that does work of its own: it
 * turns user fields into string maps before logging.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.community.CommunityConfiguration;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.event.GamebaseEventHandler;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.solvalix.SolvaLixConfiguration;
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import gamebase.toastlogger.bridge.CynoVioToastLogger;
import logger.LogLevel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's public entry point: every call is a thin forward to the module that does the work.
 */
public final class Gamebase {

    /**
     * The private constructor means the class is never instantiated; everything on it is static.
     */
    private Gamebase() {
    }

    /**
     * Passes the same three arguments to the core singleton's initialize4, and the launching info
     * comes back through the callback.
     */
    public static void initialize(Activity activity, GamebaseConfiguration configuration, GamebaseDataCallback<LaunchingInfo> callback) {
        GamebaseCore.getInstance().initialize4(activity, configuration, callback);
    }

    /**
     * Activity results go to the core unfiltered, because no request code is checked at this
     * level.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GamebaseCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets the flag on the core's task runner, while isDebugMode below reads its answer from the
     * system info singleton.
     */
    public static void setDebugMode(boolean isDebugMode) {
        GamebaseCore.getInstance().getTaskRunner().setEnabled(isDebugMode);
    }

    public static boolean isDebugMode() {
        return GamebaseSystemInfo.getInstance().isDebugMode();
    }

    public static String getSDKVersion() {
        return GamebaseSystemInfo.getInstance().getSDKVersion();
    }

    public static String getDisplayLanguageCode() {
        return GamebaseSystemInfo.getInstance().getDisplayLanguageCode();
    }

    /**
     * A static helper on the error class decides success, and the exception is passed on as given,
     * null included.
     */
    public static boolean isSuccess(GamebaseException exception) {
        return com.pridalio.android.gamebase.base.GamebaseError.isSuccess(exception);
    }

    /**
     * Same as the four-argument login, with null as the additional info.
     */
    public static void login(Activity activity, String providerName, GamebaseDataCallback<AuthToken> callback) {
        AuthStaticWrapper.login(activity, providerName, null, callback);
    }

    public static void login(Activity activity, String providerName, Map<String, Object> additionalInfo, GamebaseDataCallback<AuthToken> callback) {
        AuthStaticWrapper.login(activity, providerName, additionalInfo, callback);
    }

    /**
     * The wrapper receives null for the additional info, and the provider to use is chosen inside
     * the wrapper.
     */
    public static void loginForLastLoggedInProvider(Activity activity, GamebaseDataCallback<AuthToken> callback) {
        AuthStaticWrapper.loginForLastLoggedInProvider(activity, null, callback);
    }

    public static void logout(Activity activity, GamebaseCallback callback) {
        AuthStaticWrapper.logout(activity, callback);
    }

    public static void withdraw(Activity activity, GamebaseCallback callback) {
        AuthStaticWrapper.withdraw(activity, callback);
    }

    public static void loginWithCredentials(Activity activity, Map<String, Object> credentialInfo, GamebaseDataCallback<AuthToken> callback) {
        AuthStaticWrapper.loginWithCredentials(activity, credentialInfo, callback);
    }

    /**
     * The wrapper call takes no activity, so the activity is stored in the core just before it.
     */
    public static void requestTemporaryWithdrawal(Activity activity, GamebaseDataCallback<TemporaryWithdrawalInfo> callback) {
        GamebaseCore.getInstance().setActivity(activity);
        AuthStaticWrapper.requestTemporaryWithdrawal(callback);
    }

    /**
     * As in requestTemporaryWithdrawal, the activity is stored in the core before the wrapper
     * call, which takes none.
     */
    public static void cancelTemporaryWithdrawal(Activity activity, GamebaseCallback callback) {
        GamebaseCore.getInstance().setActivity(activity);
        AuthStaticWrapper.cancelTemporaryWithdrawal(callback);
    }

    /**
     * No overload leaves out additionalInfo, so callers pass null themselves when they have none.
     */
    public static void addMapping(Activity activity, String providerName, Map<String, Object> additionalInfo, GamebaseDataCallback<AuthToken> callback) {
        AuthStaticWrapper.addMapping(activity, providerName, additionalInfo, callback);
    }

    public static void addMappingWithCredentials(Activity activity, Map<String, Object> credentialInfo, GamebaseDataCallback<AuthToken> callback) {
        AuthStaticWrapper.addMappingWithCredentials(activity, credentialInfo, callback);
    }

    /**
     * This is the key-based forced mapping; the overload further down takes a ForcingMappingTicket
     * in place of the provider name, key and additional info.
     */
    public static void addMappingForcibly(Activity activity, String providerName, String forcingMappingKey, Map<String, Object> additionalInfo, GamebaseDataCallback<AuthToken> callback) {
        AuthStaticWrapper.addMappingForcibly(activity, providerName, forcingMappingKey, additionalInfo, callback);
    }

    public static void removeMapping(Activity activity, String providerName, GamebaseCallback callback) {
        AuthStaticWrapper.removeMapping(activity, providerName, callback);
    }

    /**
     * Returns the list exactly as the wrapper gives it.
     */
    public static List<String> getAuthMappingList() {
        return AuthStaticWrapper.getAuthMappingList();
    }

    /**
     * The transfer-account calls take no activity and store none; each goes straight to the
     * wrapper.
     */
    public static void issueTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback) {
        AuthStaticWrapper.issueTransferAccount(callback);
    }

    public static void queryTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback) {
        AuthStaticWrapper.queryTransferAccount(callback);
    }

    public static void renewTransferAccount(TransferAccountRenewConfiguration configuration, GamebaseDataCallback<TransferAccountInfo> callback) {
        AuthStaticWrapper.renewTransferAccount(configuration, callback);
    }

    public static void transferAccountWithIdPLogin(String accountId, String accountPassword, GamebaseDataCallback<AuthToken> callback) {
        AuthStaticWrapper.transferAccountWithIdPLogin(accountId, accountPassword, callback);
    }

    /**
     * The public name spells ID in capitals, but it maps to the wrapper's getUserId.
     */
    public static String getUserID() {
        return AuthStaticWrapper.getUserId();
    }

    public static String getAccessToken() {
        return AuthStaticWrapper.getAccessToken();
    }

    public static String getLastLoggedInProvider() {
        return AuthStaticWrapper.getLastLoggedInProvider();
    }

    /**
     * This is the ticket-based forced mapping, sent to the wrapper's two-argument-plus-callback
     * overload.
     */
    public static void addMappingForcibly(Activity activity, ForcingMappingTicket forcingMappingTicket, GamebaseDataCallback<AuthToken> callback) {
        AuthStaticWrapper.addMappingForcibly(activity, forcingMappingTicket, callback);
    }

    /**
     * Handlers are held by the manager singleton, not by this class.
     */
    public static void addEventHandler(GamebaseEventHandler handler) {
        GamebaseEventHandlerManager.INSTANCE.addHandler(handler);
    }

    public static void removeEventHandler(GamebaseEventHandler handler) {
        GamebaseEventHandlerManager.INSTANCE.removeHandler(handler);
    }

    /**
     * These reads take no callback and return whatever the launching module singleton holds at the
     * moment of the call.
     */
    public static final class Launching {
        private Launching() {
        }

        public static LaunchingInfo getLaunchingInformations() {
            return LaunchingModule.getInstance().getLaunchingInfo();
        }

        /**
         * The status comes back as the module's integer code.
         */
        public static int getLaunchingStatus() {
            return LaunchingModule.getInstance().getLaunchingStatusCode();
        }
    }

    /**
     * Each showWebView overload fills the arguments it lacks with null and calls the same
     * six-argument showWebView, so a shorter call is the same as passing null for the rest.
     */
    public static final class WebView {
        private WebView() {
        }

        public static void showWebView(Activity activity, String url) {
            WebViewStaticApi.showWebView(activity, url, null, null, null, null);
        }

        public static void showWebView(Activity activity, String url, GamebaseWebViewConfiguration configuration) {
            WebViewStaticApi.showWebView(activity, url, configuration, null, null, null);
        }

        public static void showWebView(Activity activity, String url, GamebaseWebViewConfiguration configuration, GamebaseCallback onCloseCallback) {
            WebViewStaticApi.showWebView(activity, url, configuration, onCloseCallback, null, null);
        }

        /**
         * schemeList and onEvent are only given together, and every shorter overload passes null
         * for both.
         */
        public static void showWebView(Activity activity, String url, GamebaseWebViewConfiguration configuration, GamebaseCallback onCloseCallback,
                                       List<String> schemeList, GamebaseDataCallback<String> onEvent) {
            WebViewStaticApi.showWebView(activity, url, configuration, onCloseCallback, schemeList, onEvent);
        }

        public static void closeWebView(Activity activity) {
            WebViewStaticApi.closeWebView(activity);
        }

        public static void openWebBrowser(Activity activity, String url) {
            WebViewStaticApi.openWebBrowser(activity, url);
        }
    }

    /**
     * Dialog and toast helpers that take their context from the caller.
     */
    public static final class Util {
        private Util() {
        }

        public static void showAlert(Activity activity, String title, String message) {
            SimpleAlertDialog.show(activity, title, message);
        }

        /**
         * This overload adds the listener, plus a fixed false as the last argument to the dialog
         * helper.
         */
        public static void showAlert(Activity activity, String title, String message, DialogInterface.OnClickListener onClickListener) {
            SimpleAlertDialog.show(activity, title, message, onClickListener, false);
        }

        public static void showToast(Context context, String message, int duration) {
            SimpleToast.showToast(context, message, duration);
        }
    }

    /**
     * Terms calls, forwarded to the terms static API.
     */
    public static final class Terms {
        private Terms() {
        }

        public static void queryTerms(Activity activity, GamebaseDataCallback<GamebaseQueryTermsResult> callback) {
            TermsStaticApi.queryTerms(activity, callback);
        }

        /**
         * Without a configuration, showTerms is given null for it.
         */
        public static void showTermsView(Activity activity, GamebaseDataCallback<GamebaseDataContainer> callback) {
            TermsStaticApi.showTerms(activity, null, callback);
        }

        public static void showTermsView(Activity activity, GamebaseTermsConfiguration configuration, GamebaseDataCallback<GamebaseDataContainer> callback) {
            TermsStaticApi.showTerms(activity, configuration, callback);
        }

        public static void updateTerms(Activity activity, GamebaseUpdateTermsConfiguration configuration, GamebaseCallback callback) {
            TermsStaticApi.updateTerms(activity, configuration, callback);
        }

        /**
         * Answers with the terms API's pending-terms flag from getHasPendingTerms.
         */
        public static boolean isShowingTermsView() {
            return TermsStaticApi.getHasPendingTerms();
        }
    }

    /**
     * Push calls, forwarded to the push facade.
     */
    public static final class Push {
        private Push() {
        }

        /**
         * The two registerPush overloads take different paths: without notification options this
         * one calls setPushConfiguration, and the one with options calls updatePushConfiguration.
         */
        public static void registerPush(Activity activity, PushConfiguration pushConfiguration, GamebaseCallback callback) {
            PushFacade.setPushConfiguration(activity, pushConfiguration, callback);
        }

        public static void registerPush(Activity activity, PushConfiguration pushConfiguration, GamebaseNotificationOptions notificationOptions, GamebaseCallback callback) {
            PushFacade.updatePushConfiguration(activity, pushConfiguration, notificationOptions, callback);
        }

        public static void queryPush(Activity activity, GamebaseDataCallback<PushConfiguration> callback) {
            PushFacade.getPushConfiguration(activity, callback);
        }

        public static void queryTokenInfo(Activity activity, GamebaseDataCallback<GamebasePushTokenInfo> callback) {
            PushFacade.getPushToken(activity, callback);
        }

        /**
         * This call and getNotificationOptions take a Context instead of an Activity, and
         * getNotificationOptions returns its result directly instead of through a callback.
         */
        public static void queryNotificationAllowed(Context context, GamebaseDataCallback<Boolean> callback) {
            PushFacade.getPushEnabled(context, callback);
        }

        public static GamebaseNotificationOptions getNotificationOptions(Context context) {
            return PushFacade.getPushNotificationOptions(context);
        }
    }

    /**
     * Contact calls go through the core's contact module.
     */
    public static final class Contact {
        private Contact() {
        }

        /**
         * Without a configuration, a default built from an empty builder is passed to the overload
         * below, which does the work.
         */
        public static void openContact(Activity activity, GamebaseCallback onCloseCallback) {
            openContact(activity, ContactConfiguration.newBuilder().build(), onCloseCallback);
        }

        public static void openContact(Activity activity, ContactConfiguration configuration, GamebaseCallback onCloseCallback) {
            // The activity is both stored in the core and passed on to openContact.
            GamebaseCore.getInstance().setActivity(activity);
            GamebaseCore.getInstance().getContactInternal().openContact(activity, configuration, onCloseCallback);
        }

        /**
         * The URL request uses the same default configuration and involves no activity.
         */
        public static void requestContactURL(GamebaseDataCallback<String> callback) {
            requestContactURL(ContactConfiguration.newBuilder().build(), callback);
        }

        public static void requestContactURL(ContactConfiguration configuration, GamebaseDataCallback<String> callback) {
            GamebaseCore.getInstance().getContactInternal().requestContactURL(configuration, callback);
        }
    }

    public static final class Community {
        private Community() {
        }

        /**
         * The core's community module gets null as its second argument; the activity,
         * configuration and close callback come from the caller.
         */
        public static void openCommunity(Activity activity, CommunityConfiguration configuration, GamebaseCallback onCloseCallback) {
            GamebaseCore.getInstance().setActivity(activity);
            GamebaseCore.getInstance().getCommunityInternal().openCommunity(activity, null, configuration, onCloseCallback);
        }
    }

    /**
     * Both calls hand the data to the core's module manager; traceLevelUp maps to setLevelUpData.
     */
    public static final class Analytics {
        private Analytics() {
        }

        public static void setGameUserData(GameUserData gameUserData) {
            GamebaseCore.getInstance().getModuleManager().setGameUserData(gameUserData);
        }

        public static void traceLevelUp(LevelUpData levelUpData) {
            GamebaseCore.getInstance().getModuleManager().setLevelUpData(levelUpData);
        }
    }

    public static final class SolvaLix {
        private SolvaLix() {
        }

        /**
         * Stores the activity in the core, then has the core's registry show the notices with both
         * callbacks.
         */
        public static void showImageNotices(Activity activity, SolvaLixConfiguration configuration, GamebaseCallback onCloseCallback, GamebaseDataCallback<String> onEventCallback) {
            GamebaseCore.getInstance().setActivity(activity);
            GamebaseCore.getInstance().getRegistry().showImageNotices(activity, configuration, onCloseCallback, onEventCallback);
        }

        /**
         * Closing passes the activity straight to the registry without storing it in the core.
         */
        public static void closeImageNotices(Activity activity) {
            GamebaseCore.getInstance().getRegistry().closeImageNotices(activity);
        }
    }

    /**
     * Each call reads the network status manager singleton at the moment of the call.
     */
    public static final class Network {
        private Network() {
        }

        public static int getType() {
            return NetworkStatusManager.getInstance().getNetworkType();
        }

        /**
         * The name comes from the manager's getNetworkInfo.
         */
        public static String getTypeName() {
            return NetworkStatusManager.getInstance().getNetworkInfo();
        }

        public static boolean isConnected() {
            return NetworkStatusManager.getInstance().isNetworkConnected();
        }
    }

    /**
     * Logging calls go to the logger singleton, with user fields converted to strings first.
     */
    public static final class Logger {
        private Logger() {
        }

        /**
         * The context and configuration go to the logger singleton unchanged.
         */
        public static void initialize(Context context, LoggerConfiguration configuration) {
            CynoVioToastLogger.INSTANCE.initialize(context, configuration);
        }

        /**
         * Every one-argument level method passes null fields, which toStringFields turns into an
         * empty map, so the logger never receives null.
         */
        public static void debug(String message) {
            debug(message, null);
        }

        /**
         * Each level method converts the fields first, then logs the message at its own level.
         */
        public static void debug(String message, Map<String, Object> userFields) {
            CynoVioToastLogger.INSTANCE.log(LogLevel.DEBUG, message, toStringFields(userFields));
        }

        public static void info(String message) {
            info(message, null);
        }

        public static void info(String message, Map<String, Object> userFields) {
            CynoVioToastLogger.INSTANCE.log(LogLevel.INFO, message, toStringFields(userFields));
        }

        public static void warn(String message) {
            warn(message, null);
        }

        public static void warn(String message, Map<String, Object> userFields) {
            CynoVioToastLogger.INSTANCE.log(LogLevel.WARN, message, toStringFields(userFields));
        }

        public static void error(String message) {
            error(message, null);
        }

        public static void error(String message, Map<String, Object> userFields) {
            CynoVioToastLogger.INSTANCE.log(LogLevel.ERROR, message, toStringFields(userFields));
        }

        public static void fatal(String message) {
            fatal(message, null);
        }

        public static void fatal(String message, Map<String, Object> userFields) {
            CynoVioToastLogger.INSTANCE.log(LogLevel.FATAL, message, toStringFields(userFields));
        }

        /**
         * A user field is set with a String value directly, so no conversion is needed.
         */
        public static void setUserField(String key, String value) {
            CynoVioToastLogger.INSTANCE.setUserField(key, value);
        }

        /**
         * The listener is handed to the logger singleton unchanged.
         */
        public static void setLoggerListener(LoggerListener listener) {
            CynoVioToastLogger.INSTANCE.setLoggerListener(listener);
        }

        /** The logger takes text fields only, so each value goes as its string form. */
        private static Map<String, String> toStringFields(Map<String, Object> userFields) {
            // A new map is built on every call, so the caller's map itself is never passed on.
            Map<String, String> fields = new HashMap<>();
            // Null input leaves the map empty.
            if (userFields != null) {
                for (Map.Entry<String, Object> entry : userFields.entrySet()) {
                    // String.valueOf gives the text "null" for a null value and toString for
                    // anything else, so for example {"level": 5, "vip": null} becomes {"level":
                    // "5", "vip": "null"}, with the keys copied as they are.
                    fields.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            return fields;
        }
    }
}
