/*
 * Runs authentication for a single shared instance: identity-provider login, token login with the
 * last provider, adding, forcing and removing account mappings, logout, withdrawal, temporary
 * withdrawal and account transfer. initialize must run first, because it builds the
 * AuthProviderManager, the loading indicator and every server client that the other methods
 * dereference. Most public entry points first wrap the caller's callback so that finishing clears
 * the in-progress flag and records the last exception, then check login state and that guard.
 * After that, an AuthProviderManager step yields a credential and a server client call completes
 * the work. On success the token and provider name are written to preferences and every
 * ForegroundListener in authListeners is notified.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import analytics.SessionErrorHandler;

import auth.AuthLoginApi;
import auth.AuthLoginClient;

import com.pridalio.android.gamebase.auth.AuthProviderManager;
import com.pridalio.android.gamebase.auth.data.AuthGamebaseToken;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.logout.AuthLogoutImpl;
import com.pridalio.android.gamebase.auth.logout.Logoutable;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.auth.ui.BanDialogHelper;
import com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw;
import com.pridalio.android.gamebase.auth.withdrawal.TemporaryWithdrawable;
import com.pridalio.android.gamebase.auth.withdrawal.Withdrawable;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import listener.AuthListener;
import listener.ForegroundListener;

import loading.LoadingIndicator;

import auth.mapping.AuthMappingApi;
import auth.mapping.AuthMappingClient;

import launching.ToastLoggerBase;

import app.gamebase.auth.AuthProviderConfiguration;
import app.gamebase.auth.AuthProviderCredential;

import auth.transfer.AuthTransferApi;
import auth.transfer.AuthTransferImpl;

import app.util.StringUtil;

import app.validation.ArgumentChecks;
import app.validation.ErrorCheck;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;

/**
 * This class provides an functions for authentication.
 *
 * Includes: Idp Login, Mapping, Withdraw, Logout.
 *
 */
final class AuthModule extends ToastLoggerBase {

  /**
   * CLASS_NAME is the log tag; PRODUCT is the error domain that every GamebaseError.newError call
   * here passes along with its numeric code.
   */
  private static final String CLASS_NAME = "GamebaseAuth";
  private static final String PRODUCT = "com.pridalio.android.gamebase.GamebaseAuth";
  /**
   * These preference keys hold the last provider name and third IdP code across restarts;
   * setLastLoggedInProvider writes them and initialize reads them back into the fields below.
   */
  private static final String KEY_LAST_LOGGED_IN_PROVIDER_NAME = "auth_last_logged_in_provider";
  private static final String KEY_LAST_LOGGED_IN_THIRD_IDP_CODE = "auth_last_logged_in_third_idp_code";

  /**
   * Read from both option maps and credential maps. When the key is present its value is cast to
   * boolean, so it must be a Boolean; any other type throws ClassCastException and a null value
   * throws NullPointerException on unboxing.
   */
  private static final String KEY_IGNORE_ALREADY_LOGGED_IN = "ignore_already_logged_in";

  /**
   * With a CopyOnWriteArraySet, notifyAuthListeners iterates over a snapshot, so listeners can be
   * added or removed during a notification without a ConcurrentModificationException. The set also
   * drops duplicate registrations of the same listener.
   */
  private Set<AuthListener> authListeners = new CopyOnWriteArraySet<AuthListener>();

  /**
   * Created in initialize; show and hide dereference it with no null check, so the flows that show
   * loading need initialize to have run.
   */
  private LoadingIndicator loadingIndicator;

  /**
   * All of these service clients are built in initialize and share the same web socket, server API
   * version and app id; they are null before that.
   */
  private AuthLoginApi idpLoginService;
  private AuthMappingApi mappingService;
  private TemporaryWithdrawable temporaryWithdrawalService;
  private Withdrawable withdrawalService;
  private Logoutable logoutService;
  private AuthTransferApi transferService;

  /**
   * Holds the current session. An AuthToken whose user id is empty means logged out (see
   * isLoggedIn). setAuthToken replaces null with a fresh AuthToken.
   */
  private AuthToken authToken;

  private AuthProviderManager authProviderManager;

  private boolean banDialogEnabled;
  private BanDialogHelper banDialogHelper;
  /**
   * Rewritten each time a wrapped callback completes, including with null on success; getBanInfo
   * derives its result from this value.
   */
  private GamebaseException lastAuthException;

  private String lastLoggedInProvider;
  private String lastLoggedInThirdIdPCode;

  /**
   * Set by markLoginInProgress and cleared only when a wrapped callback fires, so any path that
   * marks it must finish through a wrapped callback, or later calls keep failing with 3010.
   */
  private boolean loginInProgress;

  /**
   * Returns what the provider manager's getAccessToken gives for the key, or null while initialize
   * has not yet created the manager.
   */
  public String getProviderSetting(String key) {
    if (authProviderManager == null) {
      return null;
    }
    return authProviderManager.getAccessToken(key);
  }

  /**
   * The key is used both as the mapping to remove on the server and, after success, as the
   * provider name passed to the provider logout in applyMappingRemoval.
   */
  public void removeMapping(final Activity activity, final String key, final GamebaseCallback c) {
    Logger.d(CLASS_NAME, "removeMapping(" + key + ")");

    final GamebaseCallback callback = wrapCallbackWithAuthState(c);

    // Login state is checked before the user id and token are read, so the non-empty assertions
    // below only run for a logged-in session.
    if (!isLoggedIn()) {
      callback.onCallback(GamebaseError.newError(PRODUCT, 2));
      return;
    }

    String lastLoggedInProviderName = getLastLoggedInProvider();
    String currentUserID = getAuthTokenOrCreate().getUserId();
    String currentUserAccessToken = currentAccessToken();

    Logger.i(CLASS_NAME, "lastLoggedInProvider: " + lastLoggedInProviderName);
    Logger.i(CLASS_NAME, "userId: " + currentUserID);
    Logger.i(CLASS_NAME, "accessToken: " + maskSecret(currentUserAccessToken));

    ArgumentChecks.assertNotNullOrEmpty(currentUserID, "userId");
    ArgumentChecks.assertNotNullOrEmpty(currentUserAccessToken, "accessToken");

    // The guard comes after the assertions. Once marked, any concurrent login or mapping call
    // fails with 3010 until this callback fires and clears the flag.
    if (isLoginInProgress()) {
      Logger.e(CLASS_NAME, "Previous login process is not finished. Try to login after that previous one is finished.");
      callback.onCallback(GamebaseError.newError(PRODUCT, 3010));
      return;
    }
    markLoginInProgress();

    showLoading(loadingIndicator, activity);
    // On success the server's mapping list replaces the local one before the caller hears of it.
    // On error the local token is left untouched.
    mappingService.removeMapping(key, currentUserID, currentUserAccessToken, new AuthMappingApi.RemoveMappingCallback() {
      @Override
      public void onSuccess(AuthToken authToken) {
        hideLoading(loadingIndicator);
        applyMappingRemoval(activity, key, authToken);
        callback.onCallback(null);
      }

      @Override
      public void onError(AuthToken authToken, GamebaseException exception) {
        hideLoading(loadingIndicator);
        callback.onCallback(exception);
      }
    });
  }

  /**
   * Unlike the mapping calls, withdraw neither checks nor sets the in-progress flag, but its
   * wrapped callback still clears the flag and records the exception when it fires.
   */
  public void withdraw(final Activity activity, final GamebaseCallback c) {
    Logger.d(CLASS_NAME, "withdraw()");

    final GamebaseCallback callback = wrapCallbackWithAuthState(c);

    if (!isLoggedIn()) {
      callback.onCallback(GamebaseError.newError(PRODUCT, 2));
      return;
    }

    String currentUserId = getAuthTokenOrCreate().getUserId();
    String currentUserAccessToken = currentAccessToken();

    Logger.i(CLASS_NAME, "userId: " + currentUserId);
    Logger.i(CLASS_NAME, "accessToken: " + maskSecret(currentUserAccessToken));

    ArgumentChecks.assertNotNullOrEmpty(currentUserId, "userId");
    ArgumentChecks.assertNotNullOrEmpty(currentUserAccessToken, "accessToken");

    showLoading(loadingIndicator, activity);
    // onWithdrawComplete hides the loading indicator, then on success clears the session before
    // withdrawing from the providers.
    withdrawalService.withdraw(currentUserId, currentUserAccessToken, exception -> onWithdrawComplete(activity, callback, exception));
  }

  /**
   * Two stages: authProviderManager.login obtains a provider credential, then
   * continueProviderLogin sends it to the server through loginWithIdPCredential. A provider
   * failure ends the flow in continueProviderLogin before any server call.
   */
  public void login(final Activity activity, final String providerName, final Map<String, Object> options, final GamebaseDataCallback<AuthToken> callback) {
    Logger.d(CLASS_NAME, "login(" + providerName + ")");

    final GamebaseDataCallback<AuthToken> dataCallback = wrapDataCallback(callback);

    // A logged-in caller is rejected with 3201 unless the options map carries
    // ignore_already_logged_in set to true.
    if (isLoggedIn() && !isIgnoreAlreadyLoggedIn(options)) {
      dataCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(PRODUCT, 3201, "You are already logged in."));
      return;
    }

    if (isLoginInProgress()) {
      Logger.e(CLASS_NAME, "Previous login process is not finished. Try to login after that previous one is finished.");
      dataCallback.onCallback(null, GamebaseError.newError(PRODUCT, 3010));
      return;
    }

    markLoginInProgress();

    authProviderManager.login(activity, providerName, options, (credential, exception) -> continueProviderLogin(providerName, dataCallback, options, activity, credential, exception));
  }

  /**
   * Order: provider logout (optional), then server logout, then local reset. The local session is
   * cleared even when the server call fails, because onLogoutFinished always resets and reports
   * success.
   */
  public void logout(final Activity activity, Map<String, Object> options, final GamebaseCallback c) {
    Logger.d(CLASS_NAME, "logout()");

    final GamebaseCallback callback = wrapCallbackWithAuthState(c);

    if (!isLoggedIn()) {
      callback.onCallback(GamebaseError.newError(PRODUCT, 2));
      return;
    }

    String currentUserId = getAuthTokenOrCreate().getUserId();
    String currentUserAccessToken = currentAccessToken();

    Logger.i(CLASS_NAME, "userId: " + currentUserId);
    Logger.i(CLASS_NAME, "accessToken: " + maskSecret(currentUserAccessToken));

    ArgumentChecks.assertNotNullOrEmpty(currentUserId, "userId");
    ArgumentChecks.assertNotNullOrEmpty(currentUserAccessToken, "accessToken");

    // With skip_expire_gamebase_token true, only local state is cleared: no provider or server
    // call is made and the callback reports success straight away.
    if (options != null && options.containsKey("skip_expire_gamebase_token") && (boolean) options.get("skip_expire_gamebase_token")) {
      resetLoginState(activity);
      callback.onCallback(null);
      return;
    }

    // Loading is shown only with an activity; resetLoginState likewise hides it only when an
    // activity is given, so the show and hide stay paired.
    if (activity != null) {
      showLoadingWithOptions(loadingIndicator, activity, options);
    }

    // The provider logout result is handed to logoutFromServer, which does not read it, so a
    // provider logout failure never stops the server logout.
    logoutFromProviderIfNeeded(activity, options, result -> logoutFromServer(currentUserId, currentUserAccessToken, activity, callback, result));
  }

  /**
   * Forced mapping: the provider login runs first, then prepareAddMappingForcibly's continuation
   * asks the server to map the provider using mappingKey.
   */
  public void addMappingForcibly(final Activity activity, final String providerName, final String mappingKey, final Map<String, Object> loginInitSettings, final GamebaseDataCallback<AuthToken> c) {

    final GamebaseDataCallback<AuthToken> callback = wrapDataCallback(c);

    Logger.d(CLASS_NAME, "addMappingForcibly with IdP Login(" + providerName + ")");
    Logger.i(CLASS_NAME, "forcingMappingKey: " + mappingKey);
    Logger.i(CLASS_NAME, "additionalProviderInfo: " + loginInitSettings);

    // getAuthTokenOrCreate creates an empty token if none exists, so these reads return possibly
    // empty values before the login check below runs.
    String currentUserID = getAuthTokenOrCreate().getUserId();
    String currentUserAccessToken = currentAccessToken();

    Logger.i(CLASS_NAME, "userId: " + currentUserID);
    Logger.i(CLASS_NAME, "accessToken: " + maskSecret(currentUserAccessToken));

    if (!isLoggedIn()) {
      callback.onCallback(null, GamebaseError.newError(PRODUCT, 2));
      return;
    }

    if (isLoginInProgress()) {
      Logger.e(CLASS_NAME, "Previous login process is not finished. Try to login after that previous one is finished.");
      callback.onCallback(null, GamebaseError.newError(PRODUCT, 3010));
      return;
    }
    markLoginInProgress();

    // The runnable captures the user id and access token read above, so the later provider login
    // and mapping use the session as it was at call time.
    Runnable next = () -> prepareAddMappingForcibly(activity, providerName, loginInitSettings, callback, currentUserID, currentUserAccessToken, mappingKey);

    // This is the same one-shot flag that addMapping consumes. It is cleared before use, so only
    // the first mapping call after a 3302 error performs the extra provider logout.
    if (isLogoutBeforeLogin()) {
      setLogoutBeforeLogin(false);
      if (!providerName.equalsIgnoreCase(Gamebase.getLastLoggedInProvider())) {
        // The provider logout result is ignored; runDeferredAddMappingForcibly runs next whether
        // the logout succeeded or failed.
        authProviderManager.logout(activity, providerName, result -> runDeferredAddMappingForcibly(next, result));
      } else {
        next.run();
      }
    } else {
      next.run();
    }
  }

  /**
   * Logs in with a credential the caller already holds, skipping the provider SDK login that
   * login() performs.
   */
  public void loginWithCredential(final Activity activity, AuthProviderCredential credential, final GamebaseDataCallback<AuthToken> c) {
    final GamebaseDataCallback<AuthToken> callback = wrapDataCallback(c);

    if (credential == null) {
      Logger.w(CLASS_NAME, "login() failed : 'providerCredential' is null'");
      callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(PRODUCT, 3, "'providerCredential' is null"));
      return;
    }

    final String providerName = credential.getProviderName();

    if (StringUtil.isEmptyOrNull(providerName)) {
      Logger.w(CLASS_NAME, "login() failed : 'providerName' is not exist'");
      callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(PRODUCT, 3, "'providerName' is empty'"));
      return;
    }

    Logger.d(CLASS_NAME, "login(" + providerName + ")");

    if (isLoggedIn() && !isIgnoreAlreadyLoggedInOption(credential)) {
      callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(PRODUCT, 3201, "You are already logged in."));
      return;
    }

    // 이전 로그인 방식으로 로그인
    if (credential.containsKey("gamebase_access_token")) {
      // Passes the unwrapped c because loginForLastLoggedIn wraps it itself; wrapping twice would
      // be harmless but redundant. forceLogout is false, so on failure a session kept by
      // ignore_already_logged_in is not cleared.
      loginForLastLoggedIn(activity, credential, false, c);
      return;
    }

    // The in-progress guard is placed after the token-login branch, because loginForLastLoggedIn
    // runs its own guard and marking here would make that guard reject the call with 3010.
    if (isLoginInProgress()) {
      Logger.e(CLASS_NAME, "Previous login process is not finished. Try to login after that previous one is finished.");
      callback.onCallback(null, GamebaseError.newError(PRODUCT, 3010));
      return;
    }
    markLoginInProgress();

    AuthProviderConfiguration authProviderConfiguration = authProviderManager.getSettings(providerName);

    // This return comes after markLoginInProgress; the wrapped callback clears the flag, so the
    // 3202 error does not leave later calls blocked.
    if (authProviderConfiguration == null) {
      Logger.d(CLASS_NAME, "Invalid provider initSettings");
      callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(PRODUCT, 3202, providerName));
      return;
    }

    loginWithIdPCredential(activity, authProviderConfiguration, credential, callback);
  }

  public void addMapping(final Activity activity, final String providerName, final Map<String, Object> loginInitSettings, final GamebaseDataCallback<AuthToken> c) {
    Logger.d(CLASS_NAME, "addMapping(" + providerName + ")");

    final GamebaseDataCallback<AuthToken> callback = wrapDataCallback(c);

    if (!isLoggedIn()) {
      callback.onCallback(null, GamebaseError.newError(PRODUCT, 2));
      return;
    }

    String currentUserID = getAuthTokenOrCreate().getUserId();
    String currentUserAccessToken = currentAccessToken();

    ArgumentChecks.assertNotNullOrEmpty(currentUserID, "userId");
    ArgumentChecks.assertNotNullOrEmpty(currentUserAccessToken, "accessToken");

    Logger.v(CLASS_NAME, "userId: " + (currentUserID != null ? currentUserID : "null"));
    Logger.v(CLASS_NAME, "accessToken: " + maskSecret(currentUserAccessToken));

    if (isLoginInProgress()) {
      Logger.w(CLASS_NAME, "Previous login process is not finished. Try to login after that previous one is finished.");
      callback.onCallback(null, GamebaseError.newError(PRODUCT, 3010));
      return;
    }
    markLoginInProgress();

    // As in addMappingForcibly, the session values are captured now; prepareIdPLogin logs in to
    // the provider and continueIdPMapping then adds a normal (non-forced) mapping.
    Runnable next = () -> prepareIdPLogin(activity, providerName, loginInitSettings, callback, currentUserID, currentUserAccessToken);

    // One-shot flag set after a 3302 mapping error and cleared here before use. When the provider
    // differs from the last logged-in one, it is logged out first and next runs whatever the
    // logout result; otherwise next runs at once.
    if (isLogoutBeforeLogin()) {
      setLogoutBeforeLogin(false);
      if (!providerName.equalsIgnoreCase(Gamebase.getLastLoggedInProvider())) {
        authProviderManager.logout(activity, providerName, result -> runDeferredAddMapping(next, result));
      } else {
        next.run();
      }
    } else {
      next.run();
    }
  }

  public void removeAuthListener(AuthListener authListener) {
    authListeners.remove(authListener);
  }

  /**
   * Builds a token-login credential from the stored provider name and Gamebase access token. After
   * a restart, initialize leaves an empty in-memory token, so the access token comes from the JSON
   * saved under auth_gamebase_token by saveGamebaseToken.
   */
  public void loginForLastLoggedInProvider(Activity activity, Map<String, Object> additionalProviderInfo, GamebaseDataCallback<AuthToken> c) {
    String lastLoggedInProviderName = getLastLoggedInProvider();
    String currentUserAccessToken = currentAccessToken();
    if (StringUtil.isEmptyOrNull(currentUserAccessToken)) {
      AuthGamebaseToken gamebaseToken = loadGamebaseToken();
      currentUserAccessToken = gamebaseToken.getAccessToken();
    }

    Logger.i(CLASS_NAME, "providerName: " + lastLoggedInProviderName);
    Logger.i(CLASS_NAME, "accessToken: " + maskSecret(currentUserAccessToken));

    // The provider name is checked before the token, so a session missing both reports 3103 rather
    // than 3102.
    if (StringUtil.isEmptyOrNull(lastLoggedInProviderName)) {
      GamebaseException exception = GamebaseError.newError(PRODUCT, 3103);

      final GamebaseDataCallback<AuthToken> callback = wrapDataCallback(c);
      callback.onCallback(null, exception);
      return;
    }

    if (StringUtil.isEmptyOrNull(currentUserAccessToken)) {
      GamebaseException exception = GamebaseError.newError(PRODUCT, 3102);

      final GamebaseDataCallback<AuthToken> callback = wrapDataCallback(c);
      callback.onCallback(null, exception);
      return;
    }

    // putAll runs after the two fixed entries, so additionalProviderInfo can replace provider_name
    // or gamebase_access_token if it carries those keys.
    HashMap<String, Object> credentialMap = new HashMap<>();
    credentialMap.put("provider_name", lastLoggedInProviderName);
    credentialMap.put("gamebase_access_token", currentUserAccessToken);

    if (additionalProviderInfo != null) {
      credentialMap.putAll(additionalProviderInfo);
    }

    AuthProviderCredential authProviderCredential = new AuthProviderCredential(credentialMap);
    // forceLogout true means that on failure onLastLoggedInLoginFailed applies the server's clear
    // and reset flags even when ignore_already_logged_in is set.
    loginForLastLoggedIn(activity, authProviderCredential, true, c);
  }

  /**
   * Transfers an account into this device using a transfer code and password, logging in as guest.
   * The call is allowed when logged out or logged in as guest; any other logged-in provider is
   * rejected with error 9 carrying that provider's name.
   */
  public void transferAccount(String transferCode, String pw, GamebaseDataCallback<AuthToken> c) {
    Logger.d(CLASS_NAME, "transferAccountWithIdPLogin()");

    final GamebaseDataCallback<AuthToken> callback = wrapDataCallback(c);

    if (isLoggedIn() && !getLastLoggedInProvider().equalsIgnoreCase("guest")) {
      GamebaseException exception = GamebaseError.newErrorWithAppendMessage(PRODUCT, 9, getLastLoggedInProvider());

      Logger.w(CLASS_NAME, exception.getMessage());
      callback.onCallback(null, exception);
      return;
    }

    // Guest 로그인 정보 설정
    String providerName = "guest";
    AuthProviderConfiguration authProviderConfiguration = authProviderManager.getSettings(providerName);
    Logger.i(CLASS_NAME, "access token: " + maskSecret(isLoggedIn() ? currentAccessToken() : null));

    // The guest credential uses the token that AuthProviderManager keeps for the guest provider,
    // whatever session is currently active.
    String guestUserAccessToken = AuthProviderManager.getGuestToken();

    Logger.i(CLASS_NAME, "Guest IdP access token: " + maskSecret(guestUserAccessToken));

    AuthProviderCredential authProviderCredential = new AuthProviderCredential(providerName, guestUserAccessToken, null);

    // The configuration check comes after the credential is built, but nothing is sent before it.
    // No in-progress flag was set in this method, so this early return leaves no guard behind.
    if (authProviderConfiguration == null) {
      Logger.d(CLASS_NAME, "Invalid provider initSettings");
      callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(PRODUCT, 3202, providerName));
      return;
    }

    transferService.requestTransferAccountWithIdpLogin2(transferCode, pw, authProviderConfiguration, authProviderCredential, new AuthTransferApi.LoginCallback() {
      @Override
      public void onSuccess(AuthToken authToken) {
        // applyGuestToken passes a null third IdP code, and setLastLoggedInProvider writes the
        // third code only when it is non-empty, so an earlier stored code remains after the
        // transfer.
        applyGuestToken(providerName, authToken);
        callback.onCallback(authToken, null);
      }

      @Override
      public void onFailure(AuthToken authToken, GamebaseException exception) {
        // Only error code 101 disconnects the shared web socket; the other failures keep the
        // connection and just report.
        if (exception.getCode() == 101) {
          GamebaseWebSocket.getInstance().disconnect();
        }
        Logger.d(CLASS_NAME, exception.toString());
        callback.onCallback(authToken, exception);
      }
    });
  }

  /**
   * credential is dereferenced before any check, so a null credential throws NullPointerException
   * rather than reaching the callback.
   */
  public void addMappingWithCredential(final Activity activity, final AuthProviderCredential credential, GamebaseDataCallback<AuthToken> c) {
    final String providerName = credential.getProviderName();
    Logger.d(CLASS_NAME, "addMapping with IdP Credential(" + providerName + ")");

    final GamebaseDataCallback<AuthToken> callback = wrapDataCallback(c);

    if (!isLoggedIn()) {
      callback.onCallback(null, GamebaseError.newError(PRODUCT, 2));
      return;
    }

    if (StringUtil.isEmptyOrNull(providerName)) {
      Logger.e(CLASS_NAME, "providerName is needed");
      callback.onCallback(null, GamebaseError.newError(PRODUCT, 3));
      return;
    }

    String currentUserID = getAuthTokenOrCreate().getUserId();
    String currentUserAccessToken = currentAccessToken();

    ArgumentChecks.assertNotNullOrEmpty(currentUserID, "userId");
    ArgumentChecks.assertNotNullOrEmpty(currentUserAccessToken, "accessToken");

    Logger.v(CLASS_NAME, "userId: " + (currentUserID != null ? currentUserID : "null"));
    Logger.v(CLASS_NAME, "accessToken: " + maskSecret(currentUserAccessToken));

    // The settings lookup runs before the guard, but the null check is after markLoginInProgress;
    // that return goes through the wrapped callback, which clears the flag.
    AuthProviderConfiguration authProviderConfiguration = authProviderManager.getSettings(providerName);

    if (isLoginInProgress()) {
      Logger.e(CLASS_NAME, "Previous login process is not finished. Try to login after that previous one is finished.");
      callback.onCallback(null, GamebaseError.newError(PRODUCT, 3010));
      return;
    }
    markLoginInProgress();

    if (authProviderConfiguration == null) {
      Logger.d(CLASS_NAME, "Invalid provider initSettings");
      callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(PRODUCT, 3202, providerName));
      return;
    }

    performProviderMapping(activity, providerName, currentUserID, currentUserAccessToken, authProviderConfiguration, credential, callback);
  }

  /**
   * Set to true by performProviderMapping on error 3302 and consumed once by addMapping or
   * addMappingForcibly.
   */
  public void setLogoutBeforeLogin(boolean logoutBeforeLogin) {
    this.logoutBeforeLogin = logoutBeforeLogin;
  }

  /**
   * Forces a mapping with a caller-supplied credential and forcing key. Despite its name,
   * performProviderLogin sends addMappingForcedByKey; no provider SDK login happens here.
   */
  public void addMappingForciblyWithCredential(final Activity activity, AuthProviderCredential credential, final String mappingKey, final GamebaseDataCallback<AuthToken> c) {
    final GamebaseDataCallback<AuthToken> callback = wrapDataCallback(c);

    final String providerName = credential.getProviderName();

    Logger.d(CLASS_NAME, "addMappingForcibly with IdP Credential(" + providerName + ")");
    Logger.i(CLASS_NAME, "forcingMappingKey: " + mappingKey);

    // These reads happen before the login check; getAuthTokenOrCreate guarantees a token object,
    // so they yield empty values instead of throwing when logged out.
    String currentUserID = getAuthTokenOrCreate().getUserId();
    String currentUserAccessToken = currentAccessToken();

    Logger.i(CLASS_NAME, "userId: " + currentUserID);
    Logger.i(CLASS_NAME, "accessToken: " + maskSecret(currentUserAccessToken));

    if (!isLoggedIn()) {
      callback.onCallback(null, GamebaseError.newError(PRODUCT, 2));
      return;
    }

    if (StringUtil.isEmptyOrNull(providerName)) {
      Logger.e(CLASS_NAME, "providerName is needed");
      callback.onCallback(null, GamebaseError.newError(PRODUCT, 3));
      return;
    }

    if (isLoginInProgress()) {
      Logger.e(CLASS_NAME, "Previous login process is not finished. Try to login after that previous one is finished.");
      callback.onCallback(null, GamebaseError.newError(PRODUCT, 3010));
      return;
    }
    markLoginInProgress();

    AuthProviderConfiguration authProviderConfiguration = authProviderManager.getSettings(providerName);
    Logger.v(CLASS_NAME, "authProviderConfiguration: " + authProviderConfiguration);

    if (authProviderConfiguration == null) {
      Logger.d(CLASS_NAME, "Invalid provider initSettings");
      callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(PRODUCT, 3202, providerName));
      return;
    }

    performProviderLogin(activity, providerName, currentUserID, currentUserAccessToken, mappingKey, authProviderConfiguration, credential, callback);
  }

  /**
   * Returns null before initialize; otherwise the lookup is left to
   * AuthProviderManager.getProfile.
   */
  public AuthProviderProfile getAuthProviderProfile(String providerName) {
    if (authProviderManager == null) {
      return null;
    }
    return authProviderManager.getProfile(providerName);
  }

  public void addAuthListener(AuthListener authListener) {
    authListeners.add(authListener);
  }

  public void clearAuthListeners() {
    authListeners.clear();
  }

  /**
   * Like the other withdrawal calls, this one has no in-progress guard; the wrapped callback still
   * resets the flag and lastAuthException when it completes.
   */
  public void cancelTemporaryWithdrawal(GamebaseCallback c) {
    final GamebaseCallback callback = wrapCallbackWithAuthState(c);

    Logger.d(CLASS_NAME, "cancelTemporaryWithdrawal()");

    if (!isLoggedIn()) {
      callback.onCallback(GamebaseError.newError(PRODUCT, 2));
      return;
    }

    String userID = getAuthTokenOrCreate().getUserId();
    String accessToken = currentAccessToken();

    temporaryWithdrawalService.cancelTemporaryWithdrawal(userID, accessToken, result -> onCancelWithdrawalResult(callback, result));
  }

  /**
   * Queries the transfer info already issued for the logged-in user; askTransferAccountAsGuest
   * issues new info through issueTransferAccount2.
   */
  public void askTransferAccount(GamebaseDataCallback<TransferAccountInfo> c) {
    final GamebaseDataCallback<TransferAccountInfo> callback = wrapDataCallback(c);
    Logger.d(CLASS_NAME, "askTransferAccount()");

    if (!isLoggedIn()) {
      callback.onCallback(null, GamebaseError.newError(PRODUCT, 2));
      return;
    }

    String userId = getAuthTokenOrCreate().getUserId();
    String accessToken = currentAccessToken();

    transferService.queryTransferAccount2(userId, accessToken, new AuthTransferApi.QueryCallback() {
      @Override
      public void onSuccess(TransferAccountInfo info) {
        callback.onCallback(info, null);
      }

      @Override
      public void onFailure(TransferAccountInfo info, GamebaseException exception) {
        Logger.d(CLASS_NAME, exception.toString());
        callback.onCallback(info, exception);
      }
    });
  }

  /**
   * Issues transfer account info rather than querying it; the log line reads the same as in
   * askTransferAccount, so the two are told apart only by the service call.
   */
  public void askTransferAccountAsGuest(GamebaseDataCallback<TransferAccountInfo> c) {
    final GamebaseDataCallback<TransferAccountInfo> callback = wrapDataCallback(c);
    Logger.d(CLASS_NAME, "askTransferAccount()");

    if (!isLoggedIn()) {
      callback.onCallback(null, GamebaseError.newError(PRODUCT, 2));
      return;
    }

    String userId = getAuthTokenOrCreate().getUserId();
    String accessToken = currentAccessToken();

    transferService.issueTransferAccount2(userId, accessToken, new AuthTransferApi.IssueCallback() {
      @Override
      public void onSuccess(TransferAccountInfo info) {
        callback.onCallback(info, null);
      }

      @Override
      public void onFailure(TransferAccountInfo info, GamebaseException exception) {
        Logger.d(CLASS_NAME, exception.toString());
        callback.onCallback(info, exception);
      }
    });
  }

  /**
   * Never returns from a null token, because getAuthTokenOrCreate creates one; when logged out the
   * result is whatever an empty AuthToken holds.
   */
  public String currentAccessToken() {
    return getAuthTokenOrCreate().getAccessToken();
  }

  /**
   * Returns the provider manager's getUserId result for the key, or null before initialize.
   */
  public String getProviderConfigValue(String key) {
    if (authProviderManager == null) {
      return null;
    }
    return authProviderManager.getUserId(key);
  }

  /**
   * Launching updates that arrive before initialize are dropped, because no provider manager
   * exists yet to receive them.
   */
  @Override
  public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
    if (authProviderManager == null) {
      return;
    }
    authProviderManager.onLaunchingInfoUpdate(launchingInfo);
  }

  public void requestTemporaryWithdrawal(final GamebaseDataCallback<TemporaryWithdrawalInfo> c) {
    final GamebaseDataCallback<TemporaryWithdrawalInfo> callback = wrapDataCallback(c);

    Logger.d(CLASS_NAME, "requestTemporaryWithdrawal()");

    if (!isLoggedIn()) {
      callback.onCallback(null, GamebaseError.newError(PRODUCT, 2));
      return;
    }

    String userID = getAuthTokenOrCreate().getUserId();
    String accessToken = currentAccessToken();

    temporaryWithdrawalService.requestTemporaryWithdrawal(userID, accessToken, (info, exception) -> onTemporaryWithdrawalResult(callback, info, exception));
  }

  /**
   * Ban info exists only until the next wrapped callback fires: a later successful auth call
   * resets lastAuthException to null and this returns null again.
   */
  public BanInfo getBanInfo() {
    GamebaseException lastAuthException = getLastAuthException();
    if (lastAuthException == null) {
      Logger.w(CLASS_NAME, "getBanInfo() : null");
      return null;
    }

    BanInfo result = BanInfo.from(lastAuthException);
    if (result == null) {
      Logger.w(CLASS_NAME, "getBanInfo() : null");
    }

    return result;
  }

  /**
   * In-memory copy loaded from preferences in initialize and updated by setLastLoggedInProvider;
   * may be null when no provider has been stored.
   */
  public String getLastLoggedInProvider() {
    return lastLoggedInProvider;
  }

  public String getLastThirdIdPCode() {
    return lastLoggedInThirdIdPCode;
  }

  public List<String> getAuthMappingInfoKeyList() {
    return getAuthTokenOrCreate().getAuthMappingInfoKeyList();
  }

  public String getUserId() {
    return getAuthTokenOrCreate().getUserId();
  }

  /**
   * The token and user id are read before the login check; getAuthTokenOrCreate makes those reads
   * harmless when logged out, and the check then rejects the call with code 2.
   */
  public void renewTransferAccount(TransferAccountRenewConfiguration config, GamebaseDataCallback<TransferAccountInfo> c) {
    final GamebaseDataCallback<TransferAccountInfo> callback = wrapDataCallback(c);

    Logger.d(CLASS_NAME, "renewTransferAccount()");

    String userId = getAuthTokenOrCreate().getUserId();
    String accessToken = currentAccessToken();

    if (!isLoggedIn()) {
      callback.onCallback(null, GamebaseError.newError(PRODUCT, 2));
      return;
    }

    transferService.renewTransferAccount2(userId, accessToken, config, new AuthTransferApi.RenewCallback() {
      @Override
      public void onSuccess(TransferAccountInfo info) {
        callback.onCallback(info, null);
      }

      @Override
      public void onFailure(TransferAccountInfo info, GamebaseException exception) {
        Logger.d(CLASS_NAME, exception.toString());
        callback.onCallback(info, exception);
      }
    });
  }

  public boolean isLogoutBeforeLogin() {
    return logoutBeforeLogin;
  }

  /**
   * Logged in means only that the token's user id is non-empty; the access token is not examined.
   */
  public boolean isLoggedIn() {
    return !StringUtil.isEmptyOrNull(getAuthTokenOrCreate().getUserId());
  }

  /**
   * One-shot flag read by isLogoutBeforeLogin; performProviderMapping sets it on error 3302, and
   * addMapping and addMappingForcibly clear it before acting on it.
   */
  private boolean logoutBeforeLogin = false;

  /**
   * Holder idiom: INSTANCE is created when InstanceHolder is first loaded, which happens on the
   * first getInstance call, and JVM class initialization runs that creation once.
   */
  private final static class InstanceHolder {
    private final static AuthModule INSTANCE = new AuthModule();
  }

  public static AuthModule getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Private, so getInstance is the only way to obtain the module; everything except the ban dialog
   * helper is built later in initialize.
   */
  private AuthModule() {
    banDialogHelper = new BanDialogHelper();
  }

  /**
   * Uses Gamebase.getUserID() rather than the local token to decide whether a session exists, then
   * requires the credential's ignore option to be true.
   */
  private boolean isAlreadyLoggedInAndIgnored(AuthProviderCredential authProviderCredential) {
    return !StringUtil.isEmptyOrNull(Gamebase.getUserID()) && isIgnoreAlreadyLoggedInOption(authProviderCredential);
  }

  private boolean isIgnoreAlreadyLoggedIn(Map<String, Object> options) {
    return options != null && options.containsKey(KEY_IGNORE_ALREADY_LOGGED_IN) && (boolean) options.get(KEY_IGNORE_ALREADY_LOGGED_IN);
  }

  private boolean isIgnoreAlreadyLoggedInOption(AuthProviderCredential authProviderCredential) {
    return authProviderCredential != null && authProviderCredential.containsKey(KEY_IGNORE_ALREADY_LOGGED_IN) && (boolean) authProviderCredential.get(KEY_IGNORE_ALREADY_LOGGED_IN);
  }

  /**
   * Shared by the skip-expire logout path and onLogoutFinished. It clears the token and third IdP
   * code, and the replacement token is saved to preferences. Listeners get the empty token with a
   * null provider, while the last provider name stays stored.
   */
  private void resetLoginState(Activity activity) {
    clearAuthToken();

    if (activity != null) {
      hideLoading(loadingIndicator);
    }

    notifyAuthListenersWithToken(authToken, null);
  }

  /**
   * Token login: the stored Gamebase access token from the credential is sent to the server along
   * with the saved sub code and extra params that loginWithIdPCredential persisted on an earlier
   * successful login.
   */
  private void loginForLastLoggedIn(final Activity activity, final AuthProviderCredential authProviderCredential, final boolean forceLogout, GamebaseDataCallback<AuthToken> c) {
    Logger.d(CLASS_NAME, "loginForLastLoggedIn()");

    GamebaseDataCallback<AuthToken> callback = wrapDataCallback(c);

    if (isLoginInProgress()) {
      Logger.e(CLASS_NAME, "Previous authentication process is not finished. Try to login after that previous one is finished.");
      callback.onCallback(null, GamebaseError.newError(PRODUCT, 3010));
      return;
    }
    markLoginInProgress();

    // Both values must be Strings; the casts throw ClassCastException for other types.
    final String providerName = (String) authProviderCredential.get("provider_name");
    String accessToken = (String) authProviderCredential.get("gamebase_access_token");

    // These early returns follow markLoginInProgress; the wrapped callback clears the flag and
    // records the error.
    if (StringUtil.isEmptyOrNull(providerName)) {
      callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(PRODUCT, 3, "'providerName' is empty'"));
      return;
    }

    if (StringUtil.isEmptyOrNull(accessToken)) {
      callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(PRODUCT, 3, "'accessToken' is empty"));
      return;
    }

    Logger.v(CLASS_NAME, "providerName: " + providerName);
    Logger.v(CLASS_NAME, "accessToken: " + maskSecret(accessToken));

    // Token login proceeds only when the provider manager reports the provider as logged out;
    // otherwise it fails with 3002, telling the caller to use the full login instead.
    if (!authProviderManager.isLoggedOut(providerName)) {
      callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(PRODUCT, 3002, "This provider(" + providerName + ") does not support the loginForLastLoggedIn.\nPlease call Gamebase.login(\"" + providerName + "\")."));
      return;
    }

    Map<String, Object> extraParams = null;

    // A malformed stored map is logged and treated as absent, so the login continues with null
    // extra params.
    try {
      extraParams = PreferencesUtil.PreferencesHelper.getMap("authExtraParams");
    } catch (JSONException e) {
      Logger.d(CLASS_NAME, e.toString());
    }

    String subCode = PreferencesUtil.PreferencesHelper.getString("gamebase_sub_code", null);

    final GamebaseDataCallback<AuthToken> dataCallback = callback;

    showLoadingWithOptions(loadingIndicator, activity, authProviderCredential.getMap());
    // Both the current in-memory access token and the credential's token are sent; when called
    // from loginForLastLoggedInProvider with a live session they are the same value.
    idpLoginService.requestTokenLogin2(providerName, currentAccessToken(), accessToken, subCode, extraParams, new AuthLoginApi.TokenLoginCallback() {
      @Override
      public void onSuccess(AuthToken authToken) {
        hideLoading(loadingIndicator);
        // Reuses the stored third IdP code, because a token login carries no provider
        // configuration to supply a new one.
        applyLoginToken(providerName, authToken, getLastThirdIdPCode());
        dataCallback.onCallback(authToken, null);
      }

      @Override
      public void onFailure(AuthToken authToken, GamebaseException exception, boolean shouldClearAuthToken, boolean shouldResetLastLoggedInProvider) {
        hideLoading(loadingIndicator);
        onLastLoggedInLoginFailed(activity, providerName, authToken, exception, authProviderCredential, forceLogout, shouldClearAuthToken, shouldResetLastLoggedInProvider, dataCallback);
      }
    });
  }

  /**
   * Forces a mapping with a server-issued ticket. The ticket's idPCode serves as the provider name
   * for the settings lookup and for the mapping bookkeeping.
   */
  public void addMappingForciblyWithTicket(final Activity activity, ForcingMappingTicket ticket, final GamebaseDataCallback<AuthToken> c) {
    final GamebaseDataCallback<AuthToken> callback = wrapDataCallback(c);

    Logger.d(CLASS_NAME, "addMappingForcibly with ForcingMappingTicket");

    if (!isLoggedIn()) {
      callback.onCallback(null, GamebaseError.newError(PRODUCT, 2));
      return;
    }

    String currentUserID = getAuthTokenOrCreate().getUserId();
    String currentUserAccessToken = currentAccessToken();

    Logger.v(CLASS_NAME, "currentUserId: " + currentUserID);
    Logger.v(CLASS_NAME, "currentUserAccessToken: " + maskSecret(currentUserAccessToken));

    if (ticket == null) {
      callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(PRODUCT, 3, "forcingMappingTicket is null!"));
      return;
    }

    final String providerName = ticket.idPCode;
    Logger.v(CLASS_NAME, "providerName: " + providerName);
    Logger.v(CLASS_NAME, "forcingMappingTicket: " + ticket);

    if (isLoginInProgress()) {
      Logger.e(CLASS_NAME, "Previous process is not finished. Try after that previous one is finished.");
      callback.onCallback(null, GamebaseError.newError(PRODUCT, 3010));
      return;
    }
    markLoginInProgress();

    AuthProviderConfiguration authProviderConfiguration = authProviderManager.getSettings(providerName);
    Logger.v(CLASS_NAME, "authProviderConfiguration: " + authProviderConfiguration);

    if (authProviderConfiguration == null) {
      Logger.d(CLASS_NAME, "Invalid provider initSettings");
      callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(PRODUCT, 3202, providerName));
      return;
    }

    final String thirdIdPCode = authProviderConfiguration.getThirdIdPCode();

    showLoading(loadingIndicator, activity);

    // The shared mapping callback updates the token; the anonymous wrapper below hides loading
    // before delegating, so the indicator closes on both outcomes.
    AuthMappingApi.AddMappingCallback addMappingCallback = createMappingCallback(providerName, thirdIdPCode, callback);

    mappingService.addMappingForcedByTicket(currentUserID, currentUserAccessToken, ticket, new AuthMappingApi.AddMappingCallback() {
      @Override
      public void onSuccess(AuthToken authToken) {
        hideLoading(loadingIndicator);
        addMappingCallback.onSuccess(authToken);
      }

      @Override
      public void onError(AuthToken authToken, GamebaseException exception) {
        hideLoading(loadingIndicator);
        addMappingCallback.onError(authToken, exception);
      }
    });
  }

  /**
   * Each wrapped callback clears the in-progress flag and records the exception before the
   * caller's callback runs.
   */
  private GamebaseCallback wrapCallbackWithAuthState(GamebaseCallback c) {
    return exception -> finishAuthOperation(c, exception);
  }

  private <T> GamebaseDataCallback<T> wrapDataCallback(GamebaseDataCallback<T> c) {
    return (data, exception) -> invokeDataCallback(c, data, exception);
  }

  /**
   * The flag is cleared before the user callback, so the caller can start another auth call from
   * inside its callback without hitting 3010.
   */
  private void finishAuthOperation(GamebaseCallback c, GamebaseException exception) {
    clearLoginInProgress();
    setLastAuthException(exception);

    if (exception != null) {
      Logger.w(CLASS_NAME, exception.toString());
    }

    if (c != null) {
      c.onCallback(exception);
    }
  }

  /**
   * Mirrors finishAuthOperation for data callbacks; a null c still clears state, so the guard
   * resets even when no caller callback was given.
   */
  private <T> void invokeDataCallback(GamebaseDataCallback<T> c, T data, GamebaseException exception) {
    clearLoginInProgress();
    setLastAuthException(exception);

    if (exception != null) {
      Logger.w(CLASS_NAME, exception.toString());
    }

    if (c != null) {
      c.onCallback(data, exception);
    }
  }

  /**
   * When the session is a guest one, the new provider becomes the last logged-in provider and the
   * whole token is replaced. Example: guest user maps a provider, so that provider is stored and
   * listeners are notified. For a non-guest session only the mapping list is copied.
   */
  private void onMappingAdded(String providerName, AuthToken authToken, String thirdIdPCode) {
    String lastLoggedInProviderName = lastLoggedInProvider;
    // Gamebase(Guest)가 Mapping인 경우
    if (!StringUtil.isEmptyOrNull(lastLoggedInProviderName) && lastLoggedInProviderName.equalsIgnoreCase("guest")) {
      applyLoginToken(providerName, authToken, thirdIdPCode);
    }

    // 현재 Token에 새로운 mapping정보만 추가
    getAuthTokenOrCreate().setAuthMappingList(authToken.getAuthMappingList());
  }

  /**
   * Order matters: the provider is stored, then the token is set and persisted, then listeners are
   * notified, so listeners reading the module state see the new session.
   */
  private void applyLoginToken(String providerName, AuthToken authToken, String thirdIdPCode) {
    setLastLoggedInProvider(providerName, thirdIdPCode);
    setAuthToken(authToken);
    notifyAuthListeners(authToken, providerName, thirdIdPCode);
  }

  private void applyGuestToken(String providerName, AuthToken authToken) {
    setLastLoggedInProvider(providerName, null);
    setAuthToken(authToken);
    notifyAuthListenersWithToken(authToken, providerName);
  }

  /**
   * Shared by the three mapping flows. On success the token is merged through onMappingAdded
   * before the caller's callback runs; on error the caller gets the server token and exception
   * unchanged.
   */
  private AuthMappingApi.AddMappingCallback createMappingCallback(String providerName, String thirdIdPCode, GamebaseDataCallback<AuthToken> callback) {
    return new AuthMappingApi.AddMappingCallback() {
      @Override
      public void onSuccess(AuthToken authToken) {
        onMappingAdded(providerName, authToken, thirdIdPCode);
        callback.onCallback(authToken, null);
      }

      @Override
      public void onError(AuthToken authToken, GamebaseException exception) {
        Logger.d(CLASS_NAME, "on AddMappingWithIdPCredential, exception.code=" + exception.getCode());
        callback.onCallback(authToken, exception);
      }
    };
  }

  /**
   * The provider name is always written, even when null. The third IdP code is written only when
   * non-empty, so setLastLoggedInProvider(null, null) resets the provider but keeps any stored
   * third code.
   */
  private void setLastLoggedInProvider(String providerName, String thirdIdPCode) {
    Logger.d(CLASS_NAME, "setLastLoggedInProvider(" + providerName + ", " + (thirdIdPCode == null ? "null" : thirdIdPCode) + ")");

    PreferencesUtil.PreferencesHelper.putString(KEY_LAST_LOGGED_IN_PROVIDER_NAME, providerName);

    if (!StringUtil.isEmptyOrNull(thirdIdPCode)) {
      PreferencesUtil.PreferencesHelper.putString(KEY_LAST_LOGGED_IN_THIRD_IDP_CODE, thirdIdPCode);
      lastLoggedInThirdIdPCode = thirdIdPCode;
    }

    lastLoggedInProvider = providerName;
  }

  /**
   * Clears the third IdP code in memory and preferences, then stores and persists an empty token
   * in place of the session.
   */
  private void clearAuthToken() {
    Logger.d(CLASS_NAME, "clearAuthToken()");

    clearThirdIdPCode();

    setAuthToken(null);
  }

  /**
   * clearAuthToken leaves authToken as a new empty AuthToken, so listeners receive that empty
   * object rather than null.
   */
  private void clearAuthTokenAndNotify() {
    clearAuthToken();
    notifyAuthListenersWithToken(authToken, null);
  }

  /**
   * The server's mapping list replaces the local one, then the removed provider is logged out
   * locally with no callback, so its result is not observed.
   */
  private void applyMappingRemoval(Activity activity, String providerName, AuthToken authToken) {
    getAuthTokenOrCreate().setAuthMappingList(authToken.getAuthMappingList());

    authProviderManager.logout(activity, providerName, null);
  }

  /**
   * authToken is never left null, and every call persists the resulting Gamebase token, so
   * in-memory and stored tokens change together.
   */
  private void setAuthToken(AuthToken authToken) {
    if (authToken != null) {
      this.authToken = authToken;
    } else {
      this.authToken = new AuthToken();
    }

    saveGamebaseToken(this.authToken.getGamebaseToken());
  }

  /**
   * Sends a forced mapping by key. Codes 110 and 101 are reported without touching the provider
   * session. Any other error logs out the provider and passes the exception to
   * SessionErrorHandler.handleLogoutError before the caller hears of it.
   */
  private void performProviderLogin(Activity activity, String providerName, String currentUserId, String currentUserAccessToken, String forcingMappingKey, AuthProviderConfiguration authProviderConfiguration, AuthProviderCredential authProviderCredential, GamebaseDataCallback<AuthToken> callback) {
    String thirdIdPCode = authProviderConfiguration.getThirdIdPCode();

    showLoadingWithOptions(loadingIndicator, activity, authProviderCredential.getMap());
    AuthMappingApi.AddMappingCallback addMappingCallback = createMappingCallback(providerName, thirdIdPCode, callback);

    mappingService.addMappingForcedByKey(currentUserId, currentUserAccessToken, forcingMappingKey, authProviderConfiguration, authProviderCredential, new AuthMappingApi.AddMappingCallback() {
      @Override
      public void onSuccess(AuthToken authToken) {
        hideLoading(loadingIndicator);
        addMappingCallback.onSuccess(authToken);
      }

      @Override
      public void onError(AuthToken authToken, GamebaseException exception) {
        hideLoading(loadingIndicator);
        // A null exception skips the logout and session handling and goes straight to the error
        // callback.
        if (exception != null) {
          int errorCode = exception.getCode();
          if (errorCode == 110 || errorCode == 101) {
            addMappingCallback.onError(authToken, exception);
            return;
          }

          if (authProviderManager != null) {
            authProviderManager.logout(activity, providerName, null);
          }

          SessionErrorHandler.handleLogoutError(exception);
        }

        addMappingCallback.onError(authToken, exception);
      }
    });
  }

  /**
   * Sends a normal mapping. Errors follow performProviderLogin, except that 3302 keeps the
   * provider signed in and arms logoutBeforeLogin, so the next mapping attempt logs out first.
   */
  private void performProviderMapping(Activity activity, String providerName, String currentUserId, String currentUserAccessToken, AuthProviderConfiguration authProviderConfiguration, AuthProviderCredential credential, GamebaseDataCallback<AuthToken> callback) {
    String thirdIdPCode = authProviderConfiguration.getThirdIdPCode();

    showLoadingWithOptions(loadingIndicator, activity, credential.getMap());

    AuthMappingApi.AddMappingCallback addMappingCallback = createMappingCallback(providerName, thirdIdPCode, callback);

    mappingService.addMapping(currentUserId, currentUserAccessToken, authProviderConfiguration, credential, new AuthMappingApi.AddMappingCallback() {
      @Override
      public void onSuccess(AuthToken authToken) {
        hideLoading(loadingIndicator);
        addMappingCallback.onSuccess(authToken);
      }

      @Override
      public void onError(AuthToken authToken, GamebaseException exception) {
        hideLoading(loadingIndicator);

        if (exception != null) {
          int errorCode = exception.getCode();

          if (errorCode == 110 || errorCode == 101) {
            addMappingCallback.onError(authToken, exception);
            return;
          } else if (errorCode == 3302) {
            // The next mapping attempt logs out of the provider first.
            setLogoutBeforeLogin(true);
          } else {
            if (authProviderManager != null) {
              authProviderManager.logout(activity, providerName, null);
            }
          }

          SessionErrorHandler.handleLogoutError(exception);
        }

        addMappingCallback.onError(authToken, exception);
      }
    });
  }

  /**
   * Server login with a provider credential. When the configuration has no third IdP code, the
   * stored one is cleared up front, so a later applyLoginToken with null leaves none behind.
   */
  private void loginWithIdPCredential(final Activity activity, AuthProviderConfiguration authProviderConfiguration, AuthProviderCredential authProviderCredential, GamebaseDataCallback<AuthToken> c) {
    final String providerName = authProviderConfiguration.getProviderName();
    final String thirdIdPCode = authProviderConfiguration.getThirdIdPCode();

    if (StringUtil.isEmptyOrNull(thirdIdPCode)) {
      clearThirdIdPCode();
    }

    final GamebaseDataCallback<AuthToken> callback = c;

    showLoadingWithOptions(loadingIndicator, activity, authProviderCredential.getMap());
    idpLoginService.requestIdpLogin(authProviderConfiguration, authProviderCredential, new AuthLoginApi.IdpLoginCallback() {
      @Override
      public void onSuccess(AuthToken authToken) {
        hideLoading(loadingIndicator);
        applyLoginToken(providerName, authToken, thirdIdPCode);

        // Extra params and sub code are persisted on success only; loginForLastLoggedIn reads them
        // back. A null value removes the stored entry, so a stale value from an earlier login is
        // not reused.
        try {
          if (authProviderCredential.getExtraParams() != null) {
            PreferencesUtil.PreferencesHelper.putMap("authExtraParams", authProviderCredential.getExtraParams());
          } else {
            PreferencesUtil.PreferencesHelper.remove("authExtraParams");
          }
        } catch (JSONException e) {
          Logger.e(CLASS_NAME, e.toString());
        }

        if (authProviderCredential.getSubCode() != null) {
          PreferencesUtil.PreferencesHelper.putString("gamebase_sub_code", authProviderCredential.getSubCode());
        } else {
          PreferencesUtil.PreferencesHelper.remove("gamebase_sub_code");
        }

        callback.onCallback(authToken, null);
      }

      @Override
      public void onFailure(AuthToken authToken, GamebaseException exception) {
        hideLoading(loadingIndicator);

        int errorCode = exception.getCode();
        Logger.d(CLASS_NAME, "loginWithIdPCredential.onFail, exception.code=" + errorCode);

        // Codes 110 and 101 return without logging out or clearing the token, leaving the session
        // as it was.
        if (errorCode == 110 || errorCode == 101) {
          callback.onCallback(authToken, exception);
          return;
        }

        // With an existing session and ignore_already_logged_in, the current session is kept and
        // the provider is logged out only when it differs from the last one. Otherwise the token
        // is cleared and the provider always logged out.
        boolean isIgnoreAlreadyLoggedInOption = isAlreadyLoggedInAndIgnored(authProviderCredential);

        if (isIgnoreAlreadyLoggedInOption) {
          String lastLoggedInProvider = Gamebase.getLastLoggedInProvider();
          if (!lastLoggedInProvider.equalsIgnoreCase(providerName)) {
            authProviderManager.logout(activity, providerName, null);
          }
        } else {
          clearAuthToken();

          authProviderManager.logout(activity, providerName, null);
        }

        // Error code 7 goes through handleBanOrCallback, which may show the ban dialog and then
        // reports with null data instead of the server token.
        if (exception.getCode() == 7) {
          handleBanOrCallback(activity, exception, callback);
        } else {
          callback.onCallback(authToken, exception);
        }
      }
    });
  }

  private static String loadLastLoggedInProviderName() {
    Logger.d(CLASS_NAME, "loadLastLoggedInProviderName()");

    return PreferencesUtil.PreferencesHelper.getString(KEY_LAST_LOGGED_IN_PROVIDER_NAME, null);
  }

  /**
   * Validates the stored code against the launching IdP keys, matched lowercase. Example: stored
   * "ABC" with "abc" among the keys returns "ABC"; otherwise the entry is removed, an error log is
   * reported, and null is returned. A null or empty map returns null but keeps the stored entry.
   */
  private static String loadLastLoggedInThirdIdPCode(Map<String, Object> providerConfiguration) {
    Logger.d(CLASS_NAME, "loadLastLoggedInThirdIdPCode()");

    String thirdIdPCode = PreferencesUtil.PreferencesHelper.getString(KEY_LAST_LOGGED_IN_THIRD_IDP_CODE, null);

    if (thirdIdPCode != null && providerConfiguration != null && !providerConfiguration.isEmpty()) {
      if (!providerConfiguration.containsKey(thirdIdPCode.toLowerCase(Locale.ROOT))) {
        PreferencesUtil.PreferencesHelper.remove(KEY_LAST_LOGGED_IN_THIRD_IDP_CODE);
        String errorMessage = "Invalid thirdIdPCode : " + thirdIdPCode;
        Logger.e(CLASS_NAME, errorMessage);
        GamebaseInternalReportKt.reportErrorLog(errorMessage);
        return null;
      }

      return thirdIdPCode;
    }

    return null;
  }

  private void clearThirdIdPCode() {
    PreferencesUtil.PreferencesHelper.remove(KEY_LAST_LOGGED_IN_THIRD_IDP_CODE);
    lastLoggedInThirdIdPCode = null;
  }

  /**
   * Only listeners that are ForegroundListener instances are called; other AuthListener
   * implementations in the set receive nothing from this method.
   */
  private void notifyAuthListeners(AuthToken authToken, String providerName, String thirdIdPCode) {
    for (AuthListener authListener : authListeners) {
      if (authListener instanceof ForegroundListener) {
        ForegroundListener foregroundListener = (ForegroundListener) authListener;
        foregroundListener.onAuthTokenUpdate(authToken, providerName, thirdIdPCode);
      }
    }
  }

  private void notifyAuthListenersWithToken(AuthToken authToken, String providerName) {
    notifyAuthListeners(authToken, providerName, null);
  }

  /**
   * markLoginInProgress and clearLoginInProgress route through the synchronized setter, so every
   * write and the isLoginInProgress read lock the same instance monitor.
   */
  private void markLoginInProgress() {
    setLoginInProgress(true);
  }

  private synchronized void setLoginInProgress(boolean value) {
    this.loginInProgress = value;
  }

  private synchronized boolean isLoginInProgress() {
    return this.loginInProgress;
  }

  private void clearLoginInProgress() {
    setLoginInProgress(false);
  }

  private void showLoading(LoadingIndicator loading, Activity activity) {
    showLoadingWithOptions(loading, activity, null);
  }

  /**
   * Loading is skipped only when the map has show_loading_animation set to false; a missing key,
   * null map or empty map shows it. The value must be a Boolean.
   */
  private void showLoadingWithOptions(LoadingIndicator loading, Activity activity, Map<String, Object> options) {
    if (options != null && options.isEmpty() == false) {
      if (options.containsKey("show_loading_animation") == true) {
        boolean show = (boolean) options.get("show_loading_animation");
        if (show == false) {
          return;
        }
      }
    }

    loading.show(activity);
  }

  private void hideLoading(LoadingIndicator loading) {
    loading.hide();
  }

  /**
   * With skip_idp_logout true the provider logout is skipped and the callback fires at once with
   * no error; otherwise every provider known to the manager is logged out.
   */
  private void logoutFromProviderIfNeeded(final Activity activity, Map<String, Object> options, final GamebaseCallback callback) {
    boolean skipProviderLogout = false;
    if (options != null && options.containsKey("skip_idp_logout") && (boolean) options.get("skip_idp_logout")) {
      skipProviderLogout = true;
    }

    if (!skipProviderLogout) {
      this.authProviderManager.logoutAllIdPs(activity, authProviderManager.getProviderNames(), callback);
    } else {
      callback.onCallback(null);
    }
  }

  /**
   * Withdraws from every provider name the manager knows; called only after the server withdrawal
   * succeeded.
   */
  private void withdrawFromProviders(Activity activity, GamebaseCallback callback) {
    authProviderManager.withdrawAllIdPs(activity, authProviderManager.getProviderNames(), callback);
  }

  /**
   * Returns null on success or the provider manager's error. On that error it returns before the
   * token, services and loading indicator are set, so they keep their earlier values, or stay null
   * on a first call.
   */
  public GamebaseException initialize(Context context, LaunchingInfo launchingInfo, boolean initializeOption, boolean banDialogEnabled) {
    Map<String, Object> idpInfo = launchingInfo.getIdpInfo();
    Map<String, Object> forceRemoteSettings;

    try {
      // Missing or unparseable force-remote settings are not an error; the manager is initialized
      // with null for them.
      forceRemoteSettings = JsonUtil.toMap(launchingInfo.getTcgbForceRemoteSettings().toJsonString());
    } catch (Exception e) {
      Logger.i(CLASS_NAME, "Launching does not have forceRemoteSettings information.");
      Logger.i(CLASS_NAME, e.toString());
      forceRemoteSettings = null;
    }

    authProviderManager = new AuthProviderManager();
    GamebaseException exception = authProviderManager.initialize(context, idpInfo, forceRemoteSettings, initializeOption);
    if (ErrorCheck.isError(exception)) {
      return exception;
    }

    // Resets the in-memory session and guard. The persisted Gamebase token stays, which is what
    // loginForLastLoggedInProvider falls back to.
    authToken = new AuthToken();
    lastLoggedInProvider = loadLastLoggedInProviderName();
    lastLoggedInThirdIdPCode = loadLastLoggedInThirdIdPCode(idpInfo);
    this.banDialogEnabled = banDialogEnabled;
    loginInProgress = false;
    loadingIndicator = new LoadingIndicator();

    GamebaseWebSocket webSocket = GamebaseWebSocket.getInstance();
    String serverApiVersion = GamebaseSystemInfo.getInstance().getServerApiVersion();
    String appId = GamebaseSystemInfo.getInstance().getAppId();

    idpLoginService = new AuthLoginClient(webSocket, serverApiVersion, appId);
    mappingService = new AuthMappingClient(webSocket, serverApiVersion, appId);
    logoutService = new AuthLogoutImpl(webSocket, serverApiVersion, appId);

    // One service handles both withdrawal kinds.
    AuthWithdraw withdrawService = new AuthWithdraw(webSocket, serverApiVersion, appId);
    withdrawalService = withdrawService;
    temporaryWithdrawalService = withdrawService;

    transferService = new AuthTransferImpl(webSocket, serverApiVersion, appId);
    return null;
  }

  /**
   * Activity results go to the provider manager for provider SDK flows and to the ban dialog
   * helper, each only when present.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (authProviderManager != null) {
      authProviderManager.onActivityResult(requestCode, resultCode, data);
    }

    if (banDialogHelper != null) {
      banDialogHelper.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Lazily creates an empty token, so callers never see null, even before initialize.
   */
  private AuthToken getAuthTokenOrCreate() {
    if (authToken == null) {
      authToken = new AuthToken();
    }

    return authToken;
  }

  /**
   * The logout result is deliberately unused: the deferred mapping runs whether or not the
   * provider logout succeeded.
   */
  private static void runDeferredAddMapping(Runnable next, GamebaseException result) {
    next.run();
  }

  private static void runDeferredAddMappingForcibly(Runnable next, GamebaseException result) {
    next.run();
  }

  /**
   * The dialog appears only when enabled at initialize and BanInfo can be built from the
   * exception. The callback then fires after the dialog finishes, always with null data.
   */
  private void handleBanOrCallback(Activity activity, GamebaseException exception, GamebaseDataCallback<AuthToken> callback) {
    BanInfo banInfo = BanInfo.from(exception);
    boolean showBanUi = banDialogEnabled && banDialogHelper != null && banInfo != null;
    if (showBanUi) {
      banDialogHelper.showBanDialog(activity, banInfo, () -> invokeCallbackWithError(callback, exception));
    } else {
      callback.onCallback(null, exception);
    }
  }

  /**
   * Gamebase.isSuccess decides the branch; on failure the exception is logged and passed on
   * unchanged.
   */
  private static void onCancelWithdrawalResult(GamebaseCallback c, GamebaseException exception) {
    if (Gamebase.isSuccess(exception)) {
      Logger.v(CLASS_NAME, "cancelTemporaryWithdrawal succeeded");
      c.onCallback(null);
    } else {
      Logger.w(CLASS_NAME, "cancelTemporaryWithdrawal failed : " + exception.toString());
      c.onCallback(exception);
    }
  }

  /**
   * On failure the callback gets null info rather than any partial info the service returned.
   */
  private static void onTemporaryWithdrawalResult(final GamebaseDataCallback<TemporaryWithdrawalInfo> callback, TemporaryWithdrawalInfo info, GamebaseException exception) {
    if (Gamebase.isSuccess(exception)) {
      Logger.v(CLASS_NAME, "requestTemporaryWithdrawal succeeded");
      callback.onCallback(info, null);
    } else {
      Logger.w(CLASS_NAME, "requestTemporaryWithdrawal failed : " + exception.toString());
      callback.onCallback(null, exception);
    }
  }

  /**
   * On success the local session is cleared and listeners are notified before the provider
   * withdrawal, and the caller gets success whatever the provider withdrawal returns. On failure
   * the caller is called before the logout error handler.
   */
  private void onWithdrawComplete(Activity activity, GamebaseCallback c, GamebaseException exception) {
    hideLoading(loadingIndicator);
    if (Gamebase.isSuccess(exception)) {
      clearAuthTokenAndNotify();
      withdrawFromProviders(activity, result -> invokeCallbackWithSuccess(c, result));
    } else {
      c.onCallback(exception);
      SessionErrorHandler.handleLogoutError(exception);
    }
  }

  /**
   * Codes 110 and 101 leave all state alone. With forceLogout false and an existing session with
   * the ignore option, the clear, reset and provider logout steps are skipped; otherwise the
   * server's two flags decide what is dropped and the provider is always logged out.
   */
  private void onLastLoggedInLoginFailed(Activity activity, String providerName, AuthToken authToken, GamebaseException exception, AuthProviderCredential credential, boolean forceLogout, boolean shouldClearAuthToken, boolean shouldResetLastLoggedInProvider, GamebaseDataCallback<AuthToken> callback) {
    int errorCode = exception.getCode();
    Logger.d(CLASS_NAME, "onLastLoggedInLoginFailed, exception.code=" + errorCode);

    if (errorCode == 110 || errorCode == 101) {
      callback.onCallback(authToken, exception);
      return;
    }
    if (forceLogout || !isAlreadyLoggedInAndIgnored(credential)) {
      Logger.d(CLASS_NAME, "shouldClearAuthToken: " + shouldClearAuthToken);
      if (shouldClearAuthToken) {
        Logger.d(CLASS_NAME, "Reset AuthToken to null.");
        clearAuthToken();
      }

      Logger.d(CLASS_NAME, "shouldResetLastLoggedInProvider: " + shouldResetLastLoggedInProvider);
      if (shouldResetLastLoggedInProvider) {
        Logger.d(CLASS_NAME, "Reset last logged in provider to null.");
        setLastLoggedInProvider(null, null);
      }

      Logger.d(CLASS_NAME, "Try to logout (" + providerName + ")");
      authProviderManager.logout(activity, providerName, null);
    }

    if (errorCode == 7) {
      handleBanOrCallback(activity, exception, callback);
    } else {
      callback.onCallback(authToken, exception);
    }
  }

  private static void invokeCallbackWithError(GamebaseDataCallback<AuthToken> callback, GamebaseException exception) {
    callback.onCallback(null, exception);
  }

  private static void invokeCallbackWithSuccess(GamebaseCallback callback, GamebaseException exception) {
    callback.onCallback(null);
  }

  /**
   * When options are non-empty, credential entries are merged into the caller's options map,
   * mutating it; credential values win on key clashes, and the merged map becomes the new
   * credential. Otherwise the provider's credential is used unchanged.
   */
  private void continueProviderLogin(String providerName, GamebaseDataCallback<AuthToken> callback, Map<String, Object> options, Activity activity, AuthProviderCredential credential, GamebaseException exception) {
    if (exception != null) {
      Logger.d(CLASS_NAME, "Login to provider " + providerName + " failed.");
      callback.onCallback(null, exception);
      return;
    }
    AuthProviderConfiguration authProviderConfiguration = authProviderManager.getSettings(providerName);
    if (options != null && !options.isEmpty() && credential != null) {
      options.putAll(credential.getMap());
      credential = new AuthProviderCredential(options);
    }
    loginWithIdPCredential(activity, authProviderConfiguration, credential, callback);
  }

  /**
   * Continuation for forced mapping by key. The provider login error ends the flow here; otherwise
   * the fresh credential goes to performProviderLogin.
   */
  private void continueIdPLogin(String providerName, GamebaseDataCallback<AuthToken> callback, Activity activity, String currentUserID, String currentUserAccessToken, String forcingMappingKey, AuthProviderCredential credential, GamebaseException exception) {
    if (exception != null) {
      Logger.d(CLASS_NAME, "Login to provider " + providerName + " failed.");
      callback.onCallback(null, exception);
      return;
    }
    AuthProviderConfiguration authProviderConfiguration = authProviderManager.getSettings(providerName);
    Logger.v(CLASS_NAME, "authProviderConfiguration: " + authProviderConfiguration);
    performProviderLogin(activity, providerName, currentUserID, currentUserAccessToken, forcingMappingKey, authProviderConfiguration, credential, callback);
  }

  /**
   * Continuation for addMapping: after provider login succeeds, performProviderMapping adds a
   * normal mapping with the new credential.
   */
  private void continueIdPMapping(String providerName, GamebaseDataCallback<AuthToken> callback, Activity activity, String currentUserID, String currentUserAccessToken, AuthProviderCredential credential, GamebaseException exception) {
    if (exception != null) {
      Logger.d(CLASS_NAME, "Login to provider " + providerName + " failed.");
      callback.onCallback(null, exception);
      return;
    }
    AuthProviderConfiguration authProviderConfiguration = authProviderManager.getSettings(providerName);
    performProviderMapping(activity, providerName, currentUserID, currentUserAccessToken, authProviderConfiguration, credential, callback);
  }

  private void setLastAuthException(GamebaseException exception) {
    Logger.d(CLASS_NAME, "setLastAuthException(" + (exception == null ? "null" : exception.toString()) + ")");
    lastAuthException = exception;
  }

  private GamebaseException getLastAuthException() {
    return lastAuthException;
  }

  /**
   * Parses the stored JSON when present; an empty or missing value yields a new AuthGamebaseToken
   * instead of null.
   */
  private static AuthGamebaseToken loadGamebaseToken() {
    Logger.d(CLASS_NAME, "loadGamebaseToken()");

    String gamebaseTokenFromPreferences = PreferencesUtil.PreferencesHelper.getString("auth_gamebase_token", null);
    Logger.i(CLASS_NAME, "Gamebase token from preference: " + maskSecret(gamebaseTokenFromPreferences));

    AuthGamebaseToken gamebaseToken;
    if (StringUtil.isEmptyOrNull(gamebaseTokenFromPreferences) == false) {
      gamebaseToken = ValueObject.fromJson(gamebaseTokenFromPreferences, AuthGamebaseToken.class);
    } else {
      gamebaseToken = new AuthGamebaseToken();
    }

    return gamebaseToken;
  }

  /**
   * Called by every setAuthToken, so the stored JSON always matches the in-memory token.
   */
  private static void saveGamebaseToken(AuthGamebaseToken gamebaseToken) {
    Logger.d(CLASS_NAME, "saveGamebaseToken()");

    PreferencesUtil.PreferencesHelper.putString("auth_gamebase_token", gamebaseToken.toJsonString());
  }

  // Keeps token values out of the log output.
  private static String maskSecret(String secret) {
    // Any non-null value becomes "****" and null becomes "null", so the log shows only whether a
    // token is present.
    return secret == null ? "null" : "****";
  }

  /**
   * The provider login uses loginInitSettings as options; its credential, or its error, flows to
   * continueIdPMapping.
   */
  private void prepareIdPLogin(Activity activity, String providerName, Map<String, Object> options, GamebaseDataCallback<AuthToken> callback, String currentUserID, String currentUserAccessToken) {
    authProviderManager.login(activity, providerName, options, (credential, exception) -> continueIdPMapping(providerName, callback, activity, currentUserID, currentUserAccessToken, credential, exception));
  }

  /**
   * The provider logout result is not read; the server logout runs with the user id and token
   * captured before the provider step.
   */
  private void logoutFromServer(String currentUserId, String currentUserAccessToken, Activity activity, GamebaseCallback callback, GamebaseException result) {
    logoutService.logout(currentUserId, currentUserAccessToken, exception -> onLogoutFinished(activity, callback, exception));
  }

  /**
   * A failed server logout is only logged: the local session is reset and the caller gets success
   * either way.
   */
  private void onLogoutFinished(Activity activity, GamebaseCallback callback, GamebaseException result) {
    if (!Gamebase.isSuccess(result)) {
      Logger.w(CLASS_NAME, result.toString());
    }
    resetLoginState(activity);
    callback.onCallback(null);
  }

  /**
   * Same shape as prepareIdPLogin, but continues into continueIdPLogin carrying the forcing
   * mapping key.
   */
  private void prepareAddMappingForcibly(Activity activity, String providerName, Map<String, Object> loginInitSettings, GamebaseDataCallback<AuthToken> callback, String currentUserID, String currentUserAccessToken, String mappingKey) {
    authProviderManager.login(activity, providerName, loginInitSettings, (credential, exception) -> continueIdPLogin(providerName, callback, activity, currentUserID, currentUserAccessToken, mappingKey, credential, exception));
  }

}
