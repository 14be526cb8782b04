/*
 * Holds the process-wide singleton that wires the SDK's modules together and runs a two-stage
 * start-up. activeApp2 must run first. It stores the application context once and initializes
 * system info, preferences, analytics, network status, the web view manager and the language
 * module. initialize4 then checks that this stage ran, starts the web socket with the resolved
 * server URLs and rebuilds the modules. After waiting for language initialization, it chains
 * startLaunching, onLaunchingStatus, onLaunchingChecked and initializeModules2 through callbacks,
 * and sets initialized only when every step succeeds. Every outcome of initialize4, success or
 * error, passes through onInitializeFinished, which calls the caller's callback and then reports
 * the result to the registered listeners.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import app.util.CoroutineLauncher;
import app.util.StringUtil;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration;
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings;
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingInnerCommonIndicator;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.terms.GamebaseTerms;
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap;
import com.pridalio.android.gamebase.toastpush.GamebaseToastPush;

import app.validation.ArgumentChecks;
import app.validation.ErrorCheck;

import app.callback.ValueCallback2;

import listener.ForegroundListener;

import app.core.SdkInfo;

import analytics.AnalyticsModule;
import analytics.ModuleManager;
import analytics.ObserverHub;
import modules.RegistryModule;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.Unit;

import transport.RequestInfo;

/**@ko
 * @~english
 * Class to initialize Gamebase, launching information, and user authentication.
 */
public final class GamebaseCore {

    /**
     * Lazy holder: the instance is built on the first getInstance call, and JVM class
     * initialization makes that creation happen once and be thread-safe.
     */
    private static class GamebaseCoreHolder {
        private static final GamebaseCore instance = new GamebaseCore();
    }

    /**@ko
     * @~english
     * Method to get an instance of GamebaseCore.
     *
     * @return An instance of GamebaseCore.
     */
    public static GamebaseCore getInstance() {
        return GamebaseCoreHolder.instance;
    }

    /**
     * Created in the constructor and final, so unlike the modules below it survives every
     * re-initialization; activeApp2 initializes it and initialize4 waits on it before launching.
     */
    private final GamebaseLanguage language;
    /**
     * Also final and created once; activeApp2 initializes it with the application context, and it
     * is registered as a launching listener and receives activity results.
     */
    private final GamebaseWebViewManager pluginRegistry;

    /**
     * These references are overwritten by createModules on each initialize4 call that gets past
     * web socket setup. toastIap, toastPush and internalReport are assigned only inside
     * initializeModules2, so they stay null until a launching round reaches them.
     */
    private LaunchingModule launchingManager;
    private AuthModule        authManager;
    private GamebaseToastPush toastPush;
    private GamebaseInternalReport internalReport;
    private GamebaseToastIap toastIap;
    private GamebaseHeartbeat heartbeat;
    private ModuleManager     moduleManager;
    private RegistryModule    registry;
    private GamebaseContact   contact;
    private GamebaseCommunity community;
    private GamebaseTerms     terms;
    private GamebaseWebSocket webSocket;

    /**
     * Assigned only by activeApp2. A non-null value marks that stage as done: initialize4 fails
     * without it, and activeApp2 returns early once it is set.
     */
    private Context            appContext;

    /**
     * A weak reference, so the cached activity can still be garbage collected; getActivity then
     * returns null.
     */
    private WeakReference<Activity>      activityRef      = null;

    /**
     * Set to true only in onLaunchingChecked after all modules initialized; a repeated initialize4
     * call resets it to false until the new round finishes.
     */
    private boolean            initialized = false;

    /**
     * Receives the GamebaseCoreDataInitializeResult from reportInitializeResult. The copy-on-write
     * set lets notifyListeners iterate while listeners are added, and it ignores duplicates;
     * releaseModules empties it.
     */
    private final CopyOnWriteArraySet<ValueCallback2> listeners = new CopyOnWriteArraySet<>();
    private final SystemStateManager taskRunner = new SystemStateManager();
    private final TaskHelper helper = new TaskHelper();
    private final ObserverHub observerHub = ObserverHub.INSTANCE;

    /**
     * helper is attached to taskRunner once per process here; startLaunching additionally
     * registers both with the launching module on each round.
     */
    private GamebaseCore() {
        taskRunner.addListener(helper);
        language = new GamebaseLanguage();
        pluginRegistry = new GamebaseWebViewManager();
    }

    AuthModule getAuthManager() {
        return authManager;
    }

    GamebaseCommunity getCommunityInternal() {
        return community;
    }

    GamebaseContact getContactInternal() {
        return contact;
    }

    SystemStateManager getTaskRunner() {
        return taskRunner;
    }

    public ModuleManager getModuleManager() {
        return moduleManager;
    }

    public GamebaseCommunity getCommunity() {
        return community;
    }

    public GamebaseContact getContact() {
        return contact;
    }

    RegistryModule getRegistry() {
        return registry;
    }

    public GamebaseInternalReport getInternalReport() {
        return internalReport;
    }

    GamebaseLanguage getLanguage() {
        return language;
    }

    /**@ko
     * @~english
     * Method to get an activity context of Gamebase.
     *
     * @return An activity context of Gamebase, or null if none is cached.
     */
    public Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }

        return null;
    }

    /**@ko
     * @~english
     * Method to get the status of Gamebase launching.\n
     * This method returns the status of Gamebase launching as LaunchingStatus.
     *
     * @return Launching status
     */
    public LaunchingStatus getLaunchingStatus() {
        // Requires createModules to have run, because launchingManager is null before the first
        // initialize4 call gets that far.
        GamebaseCore ins = getInstance();

        LaunchingStatus status = null;
        status = ins.launchingManager.getLaunchingStatus();

        return status;
    }

    /**
     * Terms 관련 로직을 담당하는 GamebaseTerms 객체를 가져옵니다.
     */
    GamebaseTerms getTerms() {
        return terms;
    }

    /**@ko
     * @~english
     * Method to get an instance of GamebaseToastIap. <br/>
     * You can use some features such as adding an IAP listener and so on.
     *
     * @return An instance of ToastIap
     */
    public GamebaseToastIap getToastIap() {
        return toastIap;
    }

    GamebaseToastPush getToastPush() {
        return toastPush;
    }

    /**@ko
     * @~english
     * Method to get the GamebaseWebViewManager.
     *
     * @return The GamebaseWebViewManager.
     */
    public GamebaseWebViewManager getPluginRegistry() {
        return pluginRegistry;
    }

    boolean isInitialized() {
        return initialized;
    }

    private void clearListeners() {
        listeners.clear();
    }

    private void clearCaches() {
        CoroutineLauncher.clear();
    }

    /**
     * Runs at the start of every initialize4 call, so it acts on the previous round's launching
     * module and heartbeat. On the very first call both are null and nothing happens.
     */
    private void prepareState() {
        GamebaseCore.LaunchingController.resumeLaunching();
        GamebaseCore.HeartbeatController.startHeartbeat();
    }

    /**
     * The launching, web socket and auth modules come from their own singletons. The others are
     * built fresh around the shared web socket, so each round gets new instances.
     */
    private void createModules() {
        // 로컬로 직접 Module 을 생성한다.
        launchingManager     = LaunchingModule.getInstance();
        webSocket            = GamebaseWebSocket.getInstance();
        authManager = AuthModule.getInstance();

        moduleManager        = new ModuleManager(webSocket);
        heartbeat            = new GamebaseHeartbeat(webSocket, observerHub);
        registry             = new RegistryModule(webSocket);
        contact              = new GamebaseContact(webSocket);
        community            = new GamebaseCommunity(webSocket);
        // Terms state is restored from preferences, defaulting to -1 and null when nothing is
        // stored; this relies on PreferencesUtil having been initialized by activeApp2.
        int    terms_sequence = PreferencesUtil.PreferencesHelper.getInt("terms_sequence", -1);
        String terms_version  = PreferencesUtil.PreferencesHelper.getString("terms_version", null);
        String terms_payload  = PreferencesUtil.PreferencesHelper.getString("terms_update_payload", null);
        terms                = new GamebaseTerms(webSocket, terms_sequence, terms_version, terms_payload);
    }

    /**
     * Clears listener sets on the modules left from a previous round before createModules replaces
     * the references, so old and new registrations do not pile up. The null checks cover the first
     * call, when nothing exists yet.
     */
    private void releaseModules() {
        if (launchingManager != null) {
            launchingManager.release();
        }

        if (authManager != null) {
            authManager.clearAuthListeners();
        }

        if (toastIap != null) {
            toastIap.clearListeners();
        }

        clearListeners();

        GamebaseSystemInfo.getInstance().removeAllOnSystemInfoListener();
        ServerPushEventManager.getInstance().clearDataListeners();

        if (heartbeat != null) {
            heartbeat.clearListeners();
        }

        if (toastPush != null) {
            toastPush.release();
        }

        if (moduleManager != null) {
            moduleManager.clearListeners();
        }

        if (terms != null) {
            terms.clearListeners();
        }
    }

    /**
     * Application Context 로 하위 모듈들을 한 번만 초기화한다.
     */
    void activeApp2(Context newContext)
    {
        Logger.d("GamebaseCore", "Gamebase.activeApp()");

        // Both the given context and its application context are checked, because only the
        // application context is stored.
        ArgumentChecks.checkNotNull(newContext, "newContext");
        Context context = newContext.getApplicationContext();
        ArgumentChecks.checkNotNull(context, "applicationContext");

        // Second and later calls stop here, keeping the first context and skipping every
        // initializer below.
        if (appContext != null)
        {
            Logger.v("GamebaseCore", "activeApp() is already called before.");
            return;
        }

        ArgumentChecks.checkContext(context, false);

        GamebaseSystemInfo.getInstance().initialize(context, language);
        PreferencesUtil.initialize(context);
        // The application context is cast to Application for the analytics module.
        AnalyticsModule.INSTANCE.initialize((Application)context);
        NetworkStatusManager.getInstance().init(context);
        pluginRegistry.initialize(context);
        language.initialize(context);
        // Assigned last, so if any initializer above throws, appContext stays null and a later
        // call retries the whole sequence.
        appContext = context;
    }


    /**@ko
     * @~english
     * Method to refresh (to query and to reply) the status values of launching. \n
     * The callback is delivered with LaunchingStatus on success, or GamebaseException on failure.
     *
     * @param callback Callback of the result of checking the status.
     */
    public void requestLaunchingStatus(final GamebaseDataCallback<LaunchingStatus> callback) {
        GamebaseCore gamebase = getInstance();

        // Delegates straight to the launching module, so this also needs createModules to have
        // run.
        gamebase.launchingManager.requestStatusIfNeedUpdate(callback);
    }

    public void initialize4(
            final Activity                                       newActivity,
            final GamebaseConfiguration                          newConfiguration,
            final GamebaseDataCallback<LaunchingInfo> newCallback)
    {
        final Activity activity = newActivity;
        ArgumentChecks.checkNotNull(activity, "activity");

        // The activity is cached before anything else, and prepareState and clearCaches then run
        // even when the appContext check below fails.
        setActivity(activity);

        prepareState();
        clearCaches();
        // 결과 콜백 재정의
        final GamebaseDataCallback<LaunchingInfo> callback = (result, error) -> GamebaseCore.this.onInitializeFinished(newCallback, activity, newConfiguration, result, error);

        // 선행 조건 확인
        if (appContext == null)
        {
            final String NOT_CALLED_ACTIVE_APP = "GamebaseInitProvider has not executed. You must call 'activeApp()' manually before calling initialize().";
            Logger.e("GamebaseCore", NOT_CALLED_ACTIVE_APP);
            // The error goes through the wrapped callback, so it also reaches
            // onInitializeFinished; there getContext() is null and the activity's application
            // context is used for reporting.
            callback.onCallback(
                    null,
                    GamebaseError.newErrorWithAppendMessage(
                            "GamebaseCore",
                            32,
                            NOT_CALLED_ACTIVE_APP,
                            new IllegalStateException(NOT_CALLED_ACTIVE_APP)
                    )
            );
            return;
        }

        // The zone type is stored on every call that passes the appContext check, before the
        // duplicate check and before any network work.
        PreferencesUtil.PreferencesHelper.putString("init_last_user_zone_type", newConfiguration.getZoneType());

        // 중복 초기화 체크
        if (isInitialized())
        {
            // A repeat call is not rejected. It clears the flag and runs the full sequence again,
            // so the SDK counts as uninitialized until the new round succeeds.
            Logger.w("GamebaseCore", "It has already been initialized.");
            initialized = false;
        }

        Logger.d("GamebaseCore", "Gamebase SDK Version: " + Gamebase.getSDKVersion());
        Logger.d("GamebaseCore", "NHN Cloud SDK Version: " + SdkInfo.getSdkVersion());

        GamebaseSystemInfo.getInstance().setConfiguration(newConfiguration);
        AnalyticsModule.INSTANCE.addStateListener(ServerPushEventManager.getInstance().getAppStateListener());
        List<String> serverUrlList = GamebaseSystemInfo.getInstance().getServerUrlList();
        List<String> urlList = resolveServerUrls(newConfiguration, serverUrlList);

        // The web socket is started before releaseModules and createModules. If it fails, the
        // previous round's modules are left untouched and only the error is reported.
        GamebaseException exception = GamebaseWebSocket.getInstance().initialize(appContext, urlList);
        if (exception != null)
        {
            callback.onCallback(null, exception);
            return;
        }
        // The release must come before creation, because releaseModules works on the references
        // that createModules is about to overwrite.
        releaseModules();
        createModules();
        Runnable runnable = () -> startLaunching(newConfiguration, callback, activity);
        // Launching is deferred until the language module reports it is ready; runAndReturnUnit
        // adapts the Runnable to a Kotlin function that returns Unit.
        language.waitForInitialization(() -> runAndReturnUnit(runnable));
    }

    private void startLaunching(GamebaseConfiguration configuration, GamebaseDataCallback<LaunchingInfo> callback, Activity activity) {
        language.setDisplayLanguageCode(configuration.getDisplayLanguageCode());

        // The launching status popup is enabled only when both the general popup flag and the
        // launching popup flag are true.
        boolean fromUser = configuration.getUIPopupConfiguration().enablePopup
                && configuration.getUIPopupConfiguration().enableLaunchingStatusPopup;
        launchingManager.initialize(fromUser);
        // These listeners are registered on each round, on the same launching singleton whose
        // release() ran in releaseModules.
        launchingManager.addListener(webSocket);
        launchingManager.addListener(taskRunner);
        launchingManager.addListener(helper);
        launchingManager.addListener(language);
        launchingManager.addListener(authManager);
        launchingManager.addListener(contact);
        launchingManager.addListener(community);
        launchingManager.addListener(terms);
        launchingManager.addListener(pluginRegistry);
        // Until initializeModules2 builds internalReport, the web socket reports to a report
        // object created from the application context; the listener is replaced at the end of a
        // successful round.
        webSocket.setListener(GamebaseInternalReportKt.createReport(appContext));
        // A connection result continues in onLaunchingStatus, which either ends the chain with the
        // error or asks the launching module for launching data.
        webSocket.connect2((info, error) -> GamebaseCore.this.onLaunchingStatus(callback, activity, configuration, info, error));
    }

    /**
     * The caller's callback may be null. Reporting still happens, and the activity's application
     * context stands in when activeApp2 never stored one.
     */
    private void onInitializeFinished(GamebaseDataCallback<LaunchingInfo> newCallback, Activity activity, GamebaseConfiguration newConfiguration, LaunchingInfo info, GamebaseException e) {
        if (newCallback != null) {
            newCallback.onCallback(info, e);
        }
        Context context = getContext();
        if (context == null) {
            context = activity.getApplicationContext();
        }

        reportInitializeResult(context, newConfiguration, info, e);
    }

    /**
     * Adapts the report call to a Kotlin lambda that must return Unit, for use with post in
     * reportInitializeResult.
     */
    private static Unit reportResult(GamebaseCoreDataInitializeResult initializeResult, GamebaseInternalReport report) {
        report.onValue(initializeResult);
        return Unit.INSTANCE;
    }

    private static Unit runAndReturnUnit(Runnable runnable) {
        runnable.run();
        return Unit.INSTANCE;
    }

    /**
     * A connection error ends the chain through the wrapped callback; otherwise launching is
     * started with the cached activity.
     */
    private void onLaunchingStatus(GamebaseDataCallback<LaunchingInfo> newCallback, Activity activity, GamebaseConfiguration newConfiguration, RequestInfo info, GamebaseException e) {
        if (e != null) {
            newCallback.onCallback(null, e);
            return;
        }

        // Launching 결과를 확인한다.
        launchingManager.startLaunching(activity, (result, error) -> GamebaseCore.this.onLaunchingChecked(newCallback, activity, newConfiguration, result, error));
    }

    private void onLaunchingChecked(GamebaseDataCallback<LaunchingInfo> newCallback, Activity activity, GamebaseConfiguration newConfiguration, LaunchingInfo result, GamebaseException error) {
        if (error != null) {
            // The launching result is passed along with the error, so the caller may receive
            // partial launching data.
            newCallback.onCallback(result, error);
            return;
        }

        // Initialize modules
        GamebaseException initializeError = initializeModules2(activity, newConfiguration, result);
        // On a module error, initialized stays false and the caller receives no launching info.
        if (ErrorCheck.isError(initializeError)) {
            newCallback.onCallback(null, initializeError);
            return;
        }

        // 초기화 성공
        initialized = true;
        newCallback.onCallback(result, null);
    }

    /**
     * Order: internal report, auth, module manager, IAP, then push. Any failure returns at once,
     * so the listener wiring at the end is skipped, while modules created before the failure
     * remain assigned.
     */
    private GamebaseException initializeModules2(
            final Activity activity,
            final GamebaseConfiguration newConfiguration,
            final LaunchingInfo launchingInfo)
    {
        Logger.d("GamebaseCore", "initializeModules()");
        // Built first, so it exists even if auth fails. Once it is set, reportInitializeResult
        // stops posting to a temporary report.
        internalReport = new GamebaseInternalReport(getContext(), launchingInfo.getTcgbStability(), newConfiguration.getZoneType(), launchingInfo.getAppTypeCode());
        // The ban popup is shown only when both the general popup flag and the ban popup flag are
        // true.
        GamebaseException authException = authManager.initialize(
                appContext,
                launchingInfo,
                launchingManager.isSandbox(),
                        newConfiguration.getUIPopupConfiguration().enablePopup && newConfiguration.getUIPopupConfiguration().enableBanPopup);
        if (ErrorCheck.isError(authException))
        {
            return authException;
        }

        moduleManager.initialize(newConfiguration);

        // ToastIAP
        Map<String, String> productIdMap = launchingInfo.getIapIdMap();
        String iapKey = launchingManager.getAppKey("iap");
        // The configuration types take a non-null key; a launching answer without one gives "".
        if (iapKey == null) iapKey = "";

        GamebaseToastIapConfiguration iapConfig = new GamebaseToastIapConfiguration(
                activity,
                iapKey,
                productIdMap,
                newConfiguration.getStoreCode(),
                newConfiguration.getZoneType(),
                launchingManager.isSandbox());

        // IAP must be built after the auth check, because it needs the launching app key and
        // product map that a successful launching provides.
        toastIap = new GamebaseToastIap(
                activity,
                webSocket,
                iapConfig);

        GamebaseException exception = toastIap.initialize();
        if (ErrorCheck.isError(exception)) {
            return exception;
        }

        // ToastPush
        GamebaseToastPushInitSettings pushSettings = new GamebaseToastPushInitSettings(
                launchingManager.getAppKey("push") == null ? "" : launchingManager.getAppKey("push"),
                newConfiguration.getPushType(),
                newConfiguration.getZoneType());
        // Upper-casing with Locale.ROOT keeps the push type identical on devices whose default
        // locale changes letter case rules, such as Turkish.
        toastPush = new GamebaseToastPush(newConfiguration.getPushType().toUpperCase(Locale.ROOT), pushSettings);
        exception = toastPush.initialize(activity);
        if (ErrorCheck.isError(exception)) {
            return exception;
        }

        // Auth events fan out to the launching, module, heartbeat and terms modules; this wiring
        // happens only after every module initialized without error.
        authManager.addAuthListener(launchingManager);
        authManager.addAuthListener(moduleManager);
        authManager.addAuthListener(heartbeat);
        authManager.addAuthListener(terms);
        // The cast picks the functional interface the lambda implements. launchingInfo is captured
        // so that each later auth event reads the same launching answer.
        authManager.addAuthListener((ForegroundListener) (authToken, userId, provider) -> handleAuthToken(launchingInfo, authToken, userId, provider));
        GamebaseSystemInfo.getInstance().addOnSystemInfoListener(toastIap);
        toastIap.addListener(moduleManager);
        // Registering the report here means it receives the GamebaseCoreDataInitializeResult
        // through notifyListeners when onInitializeFinished runs.
        addListener(internalReport);
        GamebaseSystemInfo.getInstance().addOnSystemInfoListener(internalReport);
        ServerPushEventManager.getInstance().addDataListener(internalReport);
        authManager.addAuthListener(internalReport);
        heartbeat.addListener(internalReport);
        toastIap.addListener(internalReport);
        toastPush.addListener(internalReport);
        moduleManager.addListener(internalReport);
        terms.addListener(internalReport);
        launchingManager.addListener(internalReport);
        // Replaces the temporary report listener that startLaunching set on the web socket.
        webSocket.setListener(internalReport);
        return null;
    }

    /**
     * The user id stored comes from the token, not from the userId argument. Optional policies are
     * copied into a new list only when the launching answer has an indicator, and they are applied
     * only when that indicator's flag is set.
     */
    private static void handleAuthToken(LaunchingInfo info, AuthToken token, String userId, String provider) {
        SdkInfo.setUserId(token.getUserId());
        List<String> indicatorList = new ArrayList<>();
        LaunchingInnerCommonIndicator indicator = info.getTcgbInnerCommonIndicator();
        if (indicator != null) {
            indicatorList.addAll(indicator.getOptionalPolicies());
            if (indicator.isUseFlag()) {
                SdkInfo.setOptionalPolicies(indicatorList);
            }
        }
    }

    /**
     * ValueCallback2 is used raw, so each listener receives the result as an untyped value and
     * must check its type itself.
     */
    private <T> void notifyListeners(T result) {
        for (ValueCallback2 listener : listeners) {
            //noinspection unchecked
            listener.onValue(result);
        }
    }

    private void addListener(ValueCallback2 listener) {
        listeners.add(listener);
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * Listeners are notified first. If initialization failed before initializeModules2 built
     * internalReport, a report is created from the context and the result is posted to it instead.
     */
    private void reportInitializeResult(Context context, GamebaseConfiguration newConfiguration, LaunchingInfo info, GamebaseException exception) {
        GamebaseCoreDataInitializeResult initializeResult = new GamebaseCoreDataInitializeResult(newConfiguration, info, exception);
        notifyListeners(initializeResult);
        if (internalReport == null) {
            GamebaseInternalReportKt.createReport(context).post(report1 -> reportResult(initializeResult, report1));
        }
    }

    /**
     * A non-empty configured server URL replaces the whole list with a one-element list holding
     * just that URL. A null or empty URL returns serverUrlList unchanged, as the same list object.
     */
    List<String> resolveServerUrls(GamebaseConfiguration newConfiguration, List<String> serverUrlList)
    {
        List<String> urlList = new ArrayList<>();

        // 사용자 임시 설정이 있으면 그 URL 만 사용한다.
        String temporaryServerUrl = newConfiguration.getServerUrl();
        if (!StringUtil.isEmpty(temporaryServerUrl))
        {
            urlList.add(temporaryServerUrl);
            serverUrlList = urlList;
        }

        return serverUrlList;
    }

    /**
     * Treats only 2xx codes as success: 200 and 299 give true, while 199 and 300 give false.
     */
    public static boolean isHttpSuccess(int statusCode)
    {
        return (statusCode >= 200 && statusCode < 300);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The auth and launching modules are null before createModules runs, so results arriving
        // earlier are forwarded only to the web view manager.
        if(authManager != null)
        {
            authManager.onActivityResult(requestCode, resultCode, data);
        }
        if(launchingManager != null)
        {
            launchingManager.onActivityResult(requestCode, resultCode, data);
        }
        if (pluginRegistry != null)
        {
            pluginRegistry.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A null activity is ignored, and the previously cached reference is kept.
     */
    void setActivity(Activity newActivity)
    {
        if(newActivity == null)
            return;
        activityRef = new WeakReference<>(newActivity);
    }

    /**
     * LaunchingController
     */
    public static final class LaunchingController
    {
        /**
         * Stops the launching module's current session when one exists. Before the first
         * createModules call the module is null and nothing happens.
         */
        static void resumeLaunching()
        {
            resumeLaunchingInternal();
        }

        private static void resumeLaunchingInternal() {
            GamebaseCore core = getInstance();
            if (core.launchingManager != null) {
                core.launchingManager.stopLaunchingSession();
            }
        }
    }

    /**
     * @ko
     * @~english Attributes are checked while you call the function.<br/>
     *           - Gamebase should have logged in.
     */
    @Target({ ElementType.CONSTRUCTOR, ElementType.METHOD })
    @Retention(RetentionPolicy.RUNTIME)
    @interface NeedLoggedIn {
        // Runtime retention keeps these markers readable by reflection at call time, and each one
        // carries a default error message for the failed condition.
        String notLoggedInErrorMessage() default "You did not logged in Gamebase. Please login to Gamebase first.";
    }

    /**
     * @ko
     * @~english Attributes are checked while you call the function.<br/>
     *           - Gamebase should have initialized.
     */
    @Target({ ElementType.CONSTRUCTOR, ElementType.METHOD })
    @Retention(RetentionPolicy.RUNTIME)
    @interface NeedInitialized {
        String notInitializedErrorMessage() default "Gamebase is not initialized. Please initialize Gamebase first.";
    }

    /**
     * @ko
     * @~english Attributes are checked while you call the function.<br/>
     *           - Gamebase should have cached the activity context.
     */
    @Target({ ElementType.CONSTRUCTOR, ElementType.METHOD })
    @Retention(RetentionPolicy.RUNTIME)
    @interface NeedActivityCache {
        String needActivityCacheErrorMessage() default "You need to cache activity if it is not null.";
    }

    public static final class HeartbeatController {
        /**
         * Calls cleanUp on the current heartbeat. Like stopHeartbeat below, it does nothing while
         * no heartbeat has been created yet.
         */
        public static void startHeartbeat() {
            GamebaseHeartbeat heartbeat = GamebaseCore.getInstance().heartbeat;
            if (heartbeat != null) {
                heartbeat.cleanUp();
            }
        }

        public static void stopHeartbeat() {
            GamebaseHeartbeat heartbeat = GamebaseCore.getInstance().heartbeat;
            if (heartbeat != null) {
                heartbeat.stop();
            }
        }
    }
}
