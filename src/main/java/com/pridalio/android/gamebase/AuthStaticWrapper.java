/*
 * Static entry points for account operations: token and provider lookups, login and logout,
 * withdrawal, account transfer and IdP mapping. Each one checks its arguments and SDK state, then
 * hands the work to the auth manager held by the GamebaseCore singleton. Most operations run in
 * one order: reject a null Activity or required argument, cache the Activity on the core, check
 * initialization, and, for login and mapping, fetch the launching status and stop unless its code
 * passes isHttpSuccess; only then is the auth manager called. Results go to the caller's callback
 * first and then to the core's internal report when one exists. Synchronous getters return null
 * instead of failing when the SDK is not initialized.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.util.StringUtil;

import app.gamebase.auth.AuthProviderCredential;

/**
 * Holds no state of its own. Every method reads the shared GamebaseCore instance when it runs, so
 * the auth manager, cached Activity and internal report it uses are whatever the core holds at
 * that moment. Inside asynchronous callbacks the report is looked up again rather than captured at
 * entry; the logout path is the exception.
 */
public final class AuthStaticWrapper {

    /**
     * Synchronous read of the current access token from the auth manager. When the SDK is not
     * initialized it logs a warning and returns null, which a caller cannot tell apart from a null
     * token returned by the auth manager itself.
     */
    @GamebaseCore.NeedInitialized
    @GamebaseCore.NeedLoggedIn
    public static String getAccessToken() {
        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "getAccessToken() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }

        return GamebaseCore.getInstance().getAuthManager().currentAccessToken();
    }

    /**
     * Withdraws the logged-in account. A null Activity and an uninitialized SDK each end the call
     * early, with the error sent to the callback and then to reportWithdraw. Otherwise the auth
     * manager's result is forwarded the same way: callback first, report second.
     */
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NeedInitialized
    @GamebaseCore.NeedLoggedIn
    public static void withdraw(final Activity activity, final GamebaseCallback gamebaseCallback) {

        // The null check comes before setActivity, so a null Activity is never cached on the core.
        // Error code 3 with an appended message is the code this class uses for every rejected
        // argument.
        if (activity == null) {
            String errorMessage = "withdraw() : activity is null";
            Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage);
            GamebaseException gbException = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, errorMessage);

            if (gamebaseCallback != null) {
                gamebaseCallback.onCallback(gbException);
            }
            // Reporting is skipped whenever the core has no internal report object, and every
            // report call in this class is guarded the same way.
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportWithdraw(gbException);
            }
            return;
        }

        // The Activity is cached before the initialization check, so it stays stored on the core
        // even when the call then fails as uninitialized.
        GamebaseCore.getInstance().setActivity(activity);

        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "withdraw() : Gamebase is not initialized. Please initialize Gamebase first.");

            // Error code 1 is what every asynchronous method here returns through its callback
            // when the SDK is not initialized. Unlike the argument errors, it carries no appended
            // message.
            GamebaseException gbException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);
            if (gamebaseCallback != null) {
                gamebaseCallback.onCallback(gbException);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportWithdraw(gbException);
            }
            return;
        }

        // The wrapper callback relays the same exception object, null or not, to both the caller
        // and the report, so the report sees exactly the outcome the caller saw.
        GamebaseCore.getInstance().getAuthManager().withdraw(activity, new GamebaseCallback() {
            @Override
            public void onCallback(GamebaseException exception) {
                if (gamebaseCallback != null) {
                    gamebaseCallback.onCallback(exception);
                }
                if (GamebaseCore.getInstance().getInternalReport() != null) {
                    GamebaseCore.getInstance().getInternalReport().reportWithdraw(exception);
                }
            }
        });
    }

    /**
     * Requests a temporary withdrawal and passes back the TemporaryWithdrawalInfo from the auth
     * manager. No Activity is needed, so initialization is the only precondition checked here; on
     * that failure the data argument is null.
     */
    @GamebaseCore.NeedInitialized
    @GamebaseCore.NeedLoggedIn
    public static void requestTemporaryWithdrawal(final GamebaseDataCallback<TemporaryWithdrawalInfo> gamebaseDataCallback) {

        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "requestTemporaryWithdrawal() : Gamebase is not initialized. Please initialize Gamebase first.");

            GamebaseException gbException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);
            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportRequestTemporaryWithdrawal(gbException);
            }
            return;
        }

        // Only the exception goes to reportRequestTemporaryWithdrawal; the withdrawal data is
        // delivered to the caller alone.
        GamebaseCore.getInstance().getAuthManager().requestTemporaryWithdrawal(new GamebaseDataCallback<TemporaryWithdrawalInfo>() {
            @Override
            public void onCallback(TemporaryWithdrawalInfo data, GamebaseException exception) {
                if (gamebaseDataCallback != null) {
                    gamebaseDataCallback.onCallback(data, exception);
                }
                if (GamebaseCore.getInstance().getInternalReport() != null) {
                    GamebaseCore.getInstance().getInternalReport().reportRequestTemporaryWithdrawal(exception);
                }
            }
        });
    }

    /**
     * Cancels a pending temporary withdrawal with the same shape as requestTemporaryWithdrawal:
     * one initialization check, then the auth manager's result sent to the caller and then to
     * reportCancelTemporaryWithdrawal.
     */
    @GamebaseCore.NeedInitialized
    @GamebaseCore.NeedLoggedIn
    public static void cancelTemporaryWithdrawal(final GamebaseCallback gamebaseCallback) {

        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "cancelTemporaryWithdrawal() : Gamebase is not initialized. Please initialize Gamebase first.");

            GamebaseException gbException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);
            if (gamebaseCallback != null) {
                gamebaseCallback.onCallback(gbException);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportCancelTemporaryWithdrawal(gbException);
            }
            return;
        }

        GamebaseCore.getInstance().getAuthManager().cancelTemporaryWithdrawal(new GamebaseCallback() {
            @Override
            public void onCallback(GamebaseException exception) {
                if (gamebaseCallback != null) {
                    gamebaseCallback.onCallback(exception);
                }
                if (GamebaseCore.getInstance().getInternalReport() != null) {
                    GamebaseCore.getInstance().getInternalReport().reportCancelTemporaryWithdrawal(exception);
                }
            }
        });
    }

    /**
     * Looks up a provider's access token through getProviderSetting. A null name, an empty name
     * and an uninitialized SDK all return null without calling the auth manager, so null covers
     * several different situations.
     */
    @GamebaseCore.NeedInitialized
    @GamebaseCore.NeedLoggedIn
    static String getAuthProviderAccessToken(final String providerName) {

        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "getAuthProviderAccessToken() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }

        if (providerName == null || providerName.isEmpty()) {
            return null;
        }

        // Locale.ROOT keeps the lowering independent of the device language. Under a Turkish
        // default locale, "FACEBOOK".toLowerCase() would yield a dotless ı, whereas with ROOT it
        // becomes "facebook", which is the form the lookup receives.
        return GamebaseCore.getInstance().getAuthManager().getProviderSetting(providerName.toLowerCase(Locale.ROOT));
    }

    /**
     * Returns the profile the auth manager holds for a provider, under the same rules as
     * getAuthProviderAccessToken. It returns null for an uninitialized SDK, a null name or an
     * empty name, and lowers the name with Locale.ROOT before the lookup.
     */
    @GamebaseCore.NeedInitialized
    @GamebaseCore.NeedLoggedIn
    static AuthProviderProfile getAuthProviderProfile(final String providerName) {

        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "getAuthProviderProfile() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }

        if (providerName == null || providerName.isEmpty()) {
            return null;
        }

        return GamebaseCore.getInstance().getAuthManager().getAuthProviderProfile(providerName.toLowerCase(Locale.ROOT));
    }

    /**
     * Returns the value getProviderConfigValue gives for the provider name lowered with
     * Locale.ROOT, or null when the SDK is not initialized.
     */
    @GamebaseCore.NeedInitialized
    @GamebaseCore.NeedLoggedIn
    static String getAuthProviderUserId(final String providerName) {

        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "getAuthProviderUserID() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }

        // Only null is rejected here. Unlike the two getters above, an empty name goes on to the
        // auth manager as an empty string.
        if (providerName == null) {
            return null;
        }

        return GamebaseCore.getInstance().getAuthManager().getProviderConfigValue(providerName.toLowerCase(Locale.ROOT));
    }

    /**
     * Returns the user ID from the auth manager, or null when the SDK is not initialized.
     */
    @GamebaseCore.NeedInitialized
    @GamebaseCore.NeedLoggedIn
    static String getUserId() {
        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "getUserID() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }

        return GamebaseCore.getInstance().getAuthManager().getUserId();
    }

    /**
     * Returns the key list of the auth manager's mapping info. A null from this method means
     * either that the SDK is not initialized or that the auth manager itself returned null.
     */
    @GamebaseCore.NeedInitialized
    @GamebaseCore.NeedLoggedIn
    static List<String> getAuthMappingList() {
        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "getAuthMappingList() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }

        return GamebaseCore.getInstance().getAuthManager().getAuthMappingInfoKeyList();
    }

    /**
     * Issues a transfer account through askTransferAccountAsGuest. On the uninitialized path, both
     * the callback and reportIssueTransfer receive null data with the error. After that, both
     * receive whatever data and exception the auth manager delivers.
     */
    @GamebaseCore.NeedInitialized
    @GamebaseCore.NeedLoggedIn
    static void issueTransferAccount(final GamebaseDataCallback<TransferAccountInfo> gamebaseDataCallback) {

        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "issueTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.");

            GamebaseException gbException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);
            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportIssueTransfer(null, gbException);
            }
            return;
        }

        GamebaseCore.getInstance().getAuthManager().askTransferAccountAsGuest(new GamebaseDataCallback<TransferAccountInfo>() {
            @Override
            public void onCallback(TransferAccountInfo data, GamebaseException exception) {
                if (gamebaseDataCallback != null) {
                    gamebaseDataCallback.onCallback(data, exception);
                }
                if (GamebaseCore.getInstance().getInternalReport() != null) {
                    GamebaseCore.getInstance().getInternalReport().reportIssueTransfer(data, exception);
                }
            }
        });
    }

    /**
     * Queries the transfer account through askTransferAccount, not the guest variant used by
     * issueTransferAccount. Data and exception are forwarded to the caller and then to
     * reportQueryTransfer.
     */
    @GamebaseCore.NeedInitialized
    @GamebaseCore.NeedLoggedIn
    public static void queryTransferAccount(final GamebaseDataCallback<TransferAccountInfo> gamebaseDataCallback) {

        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "queryTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.");

            GamebaseException gbException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);
            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportQueryTransfer(null, gbException);
            }
            return;
        }

        GamebaseCore.getInstance().getAuthManager().askTransferAccount(new GamebaseDataCallback<TransferAccountInfo>() {
            @Override
            public void onCallback(TransferAccountInfo data, GamebaseException exception) {
                if (gamebaseDataCallback != null) {
                    gamebaseDataCallback.onCallback(data, exception);
                }
                if (GamebaseCore.getInstance().getInternalReport() != null) {
                    GamebaseCore.getInstance().getInternalReport().reportQueryTransfer(data, exception);
                }
            }
        });
    }

    /**
     * Renews the transfer account from a TransferAccountRenewConfiguration. Initialization is
     * checked before the null configuration, so when both problems are present the caller gets
     * error code 1, not 3.
     */
    @GamebaseCore.NeedInitialized
    static void renewTransferAccount(TransferAccountRenewConfiguration renewConfiguration, final GamebaseDataCallback<TransferAccountInfo> gamebaseDataCallback) {

        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "renewTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.");

            GamebaseException gbException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);
            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                // The report receives the configuration even on this early path, where it may
                // still be null.
                GamebaseCore.getInstance().getInternalReport().reportRenewTransfer(renewConfiguration, null, gbException);
            }
            return;
        }

        if (renewConfiguration == null) {
            String errorMessage = "renewTransferAccount() : 'TransferAccountRenewConfiguration' is null";
            Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage);
            GamebaseException gbException = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, errorMessage);

            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportRenewTransfer(renewConfiguration, null, gbException);
            }
            return;
        }

        // renewConfiguration is never reassigned, so it is effectively final and the anonymous
        // callback can capture it. The callback reports it alongside the renewed data.
        GamebaseCore.getInstance().getAuthManager().renewTransferAccount(renewConfiguration, new GamebaseDataCallback<TransferAccountInfo>() {
            @Override
            public void onCallback(TransferAccountInfo data, GamebaseException exception) {
                if (gamebaseDataCallback != null) {
                    gamebaseDataCallback.onCallback(data, exception);
                }
                if (GamebaseCore.getInstance().getInternalReport() != null) {
                    GamebaseCore.getInstance().getInternalReport().reportRenewTransfer(renewConfiguration, data, exception);
                }
            }
        });
    }

    /**
     * Moves an account by a transfer key and returns the resulting AuthToken. Neither idPCode nor
     * transferKey is checked here; both reach the auth manager as given. The token and exception
     * go to the caller and then to reportTransferAccount, with the caller's idPCode.
     */
    @GamebaseCore.NeedInitialized
    static void transferAccountWithIdPLogin(final String idPCode, final String transferKey, final GamebaseDataCallback<AuthToken> gamebaseDataCallback) {

        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "transferAccountWithIdPLogin() : Gamebase is not initialized. Please initialize Gamebase first.");

            GamebaseException gbException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);
            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportTransferAccount(idPCode, null, gbException);
            }
            return;
        }

        GamebaseCore.getInstance().getAuthManager().transferAccount(idPCode, transferKey, new GamebaseDataCallback<AuthToken>() {
            @Override
            public void onCallback(AuthToken authToken, GamebaseException exception) {
                if (gamebaseDataCallback != null) {
                    gamebaseDataCallback.onCallback(authToken, exception);
                }
                if (GamebaseCore.getInstance().getInternalReport() != null) {
                    GamebaseCore.getInstance().getInternalReport().reportTransferAccount(idPCode, authToken, exception);
                }
            }
        });
    }

    /**
     * Synchronous read of the provider the auth manager remembers from the last login; null when
     * the SDK is not initialized.
     */
    @GamebaseCore.NeedInitialized
    static String getLastLoggedInProvider() {
        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "getLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }

        return GamebaseCore.getInstance().getAuthManager().getLastLoggedInProvider();
    }

    /**
     * Returns the auth manager's BanInfo, or null when the SDK is not initialized.
     */
    @GamebaseCore.NeedInitialized
    static BanInfo getBanInfo() {
        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "getBanInfo() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }

        return GamebaseCore.getInstance().getAuthManager().getBanInfo();
    }


    /***************************************************************************************************/
    /* Login / Logout Start
    /***************************************************************************************************/

    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NeedInitialized
    public static void loginForLastLoggedInProvider(final Activity activity, final Map<String, Object> configuration, final GamebaseDataCallback<AuthToken> gamebaseDataCallback) {

        // Logs in again with the provider remembered from a previous login. A null Activity sends
        // its error to the callback only, because the report flag and report parameters are
        // computed after this check.
        if (activity == null) {
            String errorMessage = "loginForLastLoggedInProvider() : activity is null";
            Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage);
            GamebaseException gbException = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, errorMessage);

            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }

            return;
        }
        GamebaseCore.getInstance().setActivity(activity);

        // hasReport is fixed once, before any outcome. With no report object, or with a last
        // provider that is null or empty, none of the later paths reports. For example, with no
        // stored provider, a failed call reaches the callback but never reportLastProviderLogin.
        boolean hasReport = (GamebaseCore.getInstance().getInternalReport() != null && !StringUtil.isEmptyOrNull(Gamebase.getLastLoggedInProvider()));
        // The name is captured at entry, so every report from this call carries the provider seen
        // before the login ran.
        String lastLoggedInProviderForReport = Gamebase.getLastLoggedInProvider();
        // The report parameters come only from stored values via buildLoginParams. Unlike login,
        // this method does not merge the caller's configuration map into them.
        final Map<String, Object> reportConfiguration = buildLoginParams();

        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "loginForLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException gbException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);

            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }
            if (hasReport) {
                GamebaseCore.getInstance().getInternalReport().reportLastProviderLogin(lastLoggedInProviderForReport, reportConfiguration, gbException);
            }

            return;
        }

        // This path reads the launching status already cached on the core instead of requesting a
        // fresh one. A null status skips the check entirely and lets the login proceed.
        final LaunchingStatus launchingStatus = GamebaseCore.getInstance().getLaunchingStatus();
        if (launchingStatus != null && !GamebaseCore.isHttpSuccess(launchingStatus.getCode())) {
            // A status whose code fails isHttpSuccess becomes the cause of a Launching error 3701,
            // which keeps the original code and message for the caller.
            GamebaseException gbException = GamebaseError.newError("Launching", 3701, new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));

            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }
            if (hasReport) {
                GamebaseCore.getInstance().getInternalReport().reportLastProviderLogin(lastLoggedInProviderForReport, reportConfiguration, gbException);
            }
            return;
        }

        // The callback forwards to the caller, then reports with the provider name and parameters
        // captured at entry rather than values read after the login.
        GamebaseCore.getInstance().getAuthManager().loginForLastLoggedInProvider(activity, configuration, new GamebaseDataCallback<AuthToken>() {
            @Override
            public void onCallback(AuthToken authToken, GamebaseException exception) {
                if (gamebaseDataCallback != null) {
                    gamebaseDataCallback.onCallback(authToken, exception);
                }
                if (hasReport) {
                    GamebaseCore.getInstance().getInternalReport().reportLastProviderLogin(lastLoggedInProviderForReport, reportConfiguration, exception);
                }
            }
        });
    }

    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NeedInitialized
    public static void login(final Activity activity, final String idPCode, final Map<String, Object> configuration, final GamebaseDataCallback<AuthToken> gamebaseDataCallback) {

        // Logs in with a named IdP. A null Activity sends its error to the callback only, before
        // any report parameters exist. Later failures and the final result are also reported
        // through reportLogin.
        if (activity == null) {
            String errorMessage = "login() : activity is null";
            Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage);
            GamebaseException gbException = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, errorMessage);

            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }

            return;
        }

        GamebaseCore.getInstance().setActivity(activity);

        // On a key collision, the caller's value overwrites the stored one. With a stored
        // provider_name of "guest" and a configuration holding provider_name "google", the
        // reported map carries "google" plus any stored sub_code, thirdIdPCode and extra_params.
        final Map<String, Object> reportConfiguration = buildLoginParams();
        if (configuration != null) {
            reportConfiguration.putAll(configuration);
        }

        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "login() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException gbException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);

            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportLogin(idPCode, reportConfiguration, gbException);
            }

            return;
        }

        // Each call requests the launching status anew, and the IdP flow starts only inside this
        // callback, after that request completes.
        GamebaseCore.getInstance().requestLaunchingStatus(new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(final LaunchingStatus launchingStatus, final GamebaseException launchingException) {
                // A failure fetching the status is passed unchanged to the caller and to the
                // report.
                if (launchingException != null) {
                    if (gamebaseDataCallback != null) {
                        gamebaseDataCallback.onCallback(null, launchingException);
                    }
                    if (GamebaseCore.getInstance().getInternalReport() != null) {
                        GamebaseCore.getInstance().getInternalReport().reportLogin(idPCode, reportConfiguration, launchingException);
                    }
                    return;
                }

                // When no exception arrived, the status code decides: a code rejected by
                // isHttpSuccess becomes Launching error 3701, with the status as its cause.
                if (!GamebaseCore.isHttpSuccess(launchingStatus.getCode())) {
                    GamebaseException gbException = GamebaseError.newError("Launching", 3701,
                            new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));

                    if (gamebaseDataCallback != null) {
                        gamebaseDataCallback.onCallback(null, gbException);
                    }
                    if (GamebaseCore.getInstance().getInternalReport() != null) {
                        GamebaseCore.getInstance().getInternalReport().reportLogin(idPCode, reportConfiguration, gbException);
                    }
                    return;
                }

                // The IdP code is lowered with Locale.ROOT before it reaches the auth manager, so
                // "Google" and "GOOGLE" both log in as "google". The reports keep the caller's
                // original spelling.
                String adjustedIdPCode = idPCode.toLowerCase(Locale.ROOT);
                GamebaseCore.getInstance().getAuthManager().login(activity, adjustedIdPCode, configuration, new GamebaseDataCallback<AuthToken>() {
                    @Override
                    public void onCallback(AuthToken authToken, GamebaseException exception) {
                        if (gamebaseDataCallback != null) {
                            gamebaseDataCallback.onCallback(authToken, exception);
                        }
                        // The report parameters are rebuilt after the login attempt.
                        Map<String, Object> resultConfiguration = buildLoginParams();
                        if (GamebaseCore.getInstance().getInternalReport() != null) {
                            // Unlike the earlier failure paths, this report carries only stored
                            // values and none of the caller's configuration keys.
                            GamebaseCore.getInstance().getInternalReport().reportLogin(idPCode, resultConfiguration, exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * Logs in with a caller-supplied credential map. All validation and launching checks live in
     * internalLogin, and this wrapper is the callback it receives. So every outcome there,
     * including a null Activity, also reaches reportLoginCredential with the original map.
     */
    public static void loginWithCredentials(final Activity activity, final Map<String, Object> credentialInfo, final GamebaseDataCallback<AuthToken> gamebaseDataCallback) {
        internalLogin(activity, credentialInfo, new GamebaseDataCallback<AuthToken>() {
            @Override
            public void onCallback(AuthToken authToken, GamebaseException exception) {
                if (gamebaseDataCallback != null) {
                    gamebaseDataCallback.onCallback(authToken, exception);
                }
                if (GamebaseCore.getInstance().getInternalReport() != null) {
                    GamebaseCore.getInstance().getInternalReport().reportLoginCredential(credentialInfo, exception);
                }
            }
        });
    }

    /**
     * Logs out through logoutWithReport with no credential map. The report object is read from the
     * core at this point and reused in the asynchronous callback, not looked up again.
     */
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NeedInitialized
    @GamebaseCore.NeedLoggedIn
    public static void logout(final Activity activity, final GamebaseCallback gamebaseCallback) {
        logoutWithReport(activity, null, GamebaseCore.getInstance().getInternalReport(), gamebaseCallback);
    }

    /**
     * Same as logout, but passes the caller's credential map to the auth manager and to every
     * reportLogout call.
     */
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NeedInitialized
    @GamebaseCore.NeedLoggedIn
    public static void logoutWithCredentials(final Activity activity, final Map<String, Object> credentialInfo, final GamebaseCallback gamebaseCallback) {
        logoutWithReport(activity, credentialInfo, GamebaseCore.getInstance().getInternalReport(), gamebaseCallback);
    }

    /**
     * Rejects a null Activity, caches a non-null one, then hands off to requestLogout. Because the
     * report is a parameter, a caller can pass null to skip reporting for that call.
     */
    static void logoutWithReport(final Activity activity, final Map<String, Object> credentialInfo, final GamebaseInternalReport report, final GamebaseCallback gamebaseCallback) {
        if (activity == null) {
            String errorMessage = "logout() : activity is null";
            Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage);
            GamebaseException gbException = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, errorMessage);

            if (gamebaseCallback != null) {
                gamebaseCallback.onCallback(gbException);
            }
            if (report != null) {
                report.reportLogout(gbException, credentialInfo);
            }
            return;
        }

        GamebaseCore.getInstance().setActivity(activity);

        requestLogout(activity, credentialInfo, report, gamebaseCallback);
    }

    /**
     * Logs out without checking or caching the Activity; logoutWithReport does both before calling
     * it. This method checks initialization, then forwards the auth manager's result to the
     * callback and then to the given report.
     */
    public static void requestLogout(final Activity activity, final Map<String, Object> credentialInfo, final GamebaseInternalReport report, final GamebaseCallback gamebaseCallback) {
        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "logout() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException gbException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);

            if (gamebaseCallback != null) {
                gamebaseCallback.onCallback(gbException);
            }
            if (report != null) {
                report.reportLogout(gbException, credentialInfo);
            }
            return;
        }

        GamebaseCore.getInstance().getAuthManager().logout(activity, credentialInfo, new GamebaseCallback() {
            @Override
            public void onCallback(GamebaseException exception) {
                if (gamebaseCallback != null) {
                    gamebaseCallback.onCallback(exception);
                }
                if (report != null) {
                    report.reportLogout(exception, credentialInfo);
                }
            }
        });
    }

    /**
     * Builds the parameter map attached to login reports from state stored outside this call. Each
     * key is added only when its value is non-null, so the map may be empty. Example: a stored
     * last provider "guest" and sub code "a1", with no third-party code or extras, give
     * {provider_name=guest, sub_code=a1}.
     */
    private static Map<String, Object> buildLoginParams() {
        // A new HashMap is created on each call, so login can putAll into it without touching any
        // shared map.
        Map<String, Object> loginParams = new HashMap<String, Object>();

        String lastLoggedInProvider = Gamebase.getLastLoggedInProvider();
        if (lastLoggedInProvider != null) {
            loginParams.put("provider_name", lastLoggedInProvider);
        }

        // Both login entry points call this before checking initialization. The auth manager is
        // therefore null-checked here, and thirdIdPCode is simply omitted when it is absent.
        AuthModule authManager = GamebaseCore.getInstance().getAuthManager();
        if (authManager != null) {
            String idPCode = authManager.getLastThirdIdPCode();
            if (idPCode != null) {
                loginParams.put("thirdIdPCode", idPCode);
            }
        }

        String subCode = null;
        // Any exception from the preferences read is caught and treated as no stored value. A
        // failing store then only drops sub_code from the report and does not interrupt the login
        // flow.
        try {
            subCode = PreferencesUtil.PreferencesHelper.getString("gamebase_sub_code", null);
        } catch (Exception e) {
            subCode = null;
        }
        if (subCode != null) {
            loginParams.put("sub_code", subCode);
        }

        Map<String, Object> extraParams = null;
        // The extra parameters are nested as one map under extra_params rather than merged into
        // the top level. Read failures are treated as absent, as with sub_code.
        try {
            extraParams = PreferencesUtil.PreferencesHelper.getMap("authExtraParams");
        } catch (Exception e) {
            extraParams = null;
        }
        if (extraParams != null) {
            loginParams.put("extra_params", extraParams);
        }

        return loginParams;
    }

    /**
     * 로그인의 모든 Callback을 처리하는 내부 로직.
     *
     * @param activity             Android Activity 객체
     * @param credentialInfo       IdP 인증 정보를 나타내는 Map 객체
     * @param gamebaseDataCallback 로그인 작업의 최종 결과를 전달받습니다. 세부 내용은 {@link GamebaseDataCallback} 객체를 참고.
     */
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NeedInitialized
    private static void internalLogin(final Activity activity, final Map<String, Object> credentialInfo, final GamebaseDataCallback<AuthToken> gamebaseDataCallback) {

        // No report is sent on any path of this method. Its callers that report,
        // loginWithCredentials and changeLogin, do so from the callback they pass in.
        if (activity == null) {
            String LoginErrorMessage = "internalLogin() : activity is null";
            Logger.w("GamebaseCoreAuthStaticWrapper", LoginErrorMessage);
            GamebaseException gbException = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, LoginErrorMessage);

            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }

            return;
        }

        GamebaseCore.getInstance().setActivity(activity);

        // The credential object is built from the raw map before the initialization check, and the
        // same instance is later given to loginWithCredential.
        final AuthProviderCredential configuration = new AuthProviderCredential(credentialInfo);

        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "internalLogin() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException gbException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);

            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }

            return;
        }

        // As in login, the status is requested fresh each time, and credential login starts only
        // after a status code passes isHttpSuccess.
        GamebaseCore.getInstance().requestLaunchingStatus(new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus launchingStatus, GamebaseException launchingException) {
                if (launchingException != null) {
                    if (gamebaseDataCallback != null) {
                        gamebaseDataCallback.onCallback(null, launchingException);
                    }

                    return;
                }

                if (!GamebaseCore.isHttpSuccess(launchingStatus.getCode())) {
                    GamebaseException gbException = GamebaseError.newError("Launching", 3701, new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));

                    if (gamebaseDataCallback != null) {
                        gamebaseDataCallback.onCallback(null, gbException);
                    }

                    return;
                }

                // The auth manager's token and exception pass straight through to the given
                // callback.
                GamebaseCore.getInstance().getAuthManager().loginWithCredential(activity, configuration, new GamebaseDataCallback<AuthToken>() {
                    @Override
                    public void onCallback(AuthToken authToken, GamebaseException exception) {
                        if (gamebaseDataCallback != null) {
                            gamebaseDataCallback.onCallback(authToken, exception);
                        }
                    }
                });
            }
        });
    }

    /***************************************************************************************************/
    /* Login / Logout End
    /***************************************************************************************************/


    /***************************************************************************************************/
    /* AddMapping Start
    /***************************************************************************************************/

    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NeedInitialized
    @GamebaseCore.NeedLoggedIn
    public static void addMapping(final Activity activity, final String idPCode, final Map<String, Object> configuration, final GamebaseDataCallback<AuthToken> gamebaseDataCallback) {

        // Links another IdP account to the logged-in user. A null Activity or a null IdP code
        // fails before the Activity is cached. Those failures and all later outcomes go to the
        // caller and then to reportMappingIdp with the caller's arguments.
        if (activity == null) {
            String errorMessage = "addMapping() : activity is null";
            Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage);
            GamebaseException gbException = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, errorMessage);

            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }

            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportMappingIdp(idPCode, configuration, gbException);
            }

            return;
        }

        // Only null is rejected. Unlike login, the code is not lowered, so a mixed-case name
        // reaches addMapping exactly as given.
        if (idPCode == null) {
            String errorMessage = "addMapping() : providerName is null";
            Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage);
            GamebaseException gbException = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, errorMessage);

            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }

            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportMappingIdp(idPCode, configuration, gbException);
            }

            return;
        }

        GamebaseCore.getInstance().setActivity(activity);

        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMapping() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException gbException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);

            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }

            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportMappingIdp(idPCode, configuration, gbException);
            }

            return;
        }

        // Mapping waits on a fresh launching status request, as login does. A failed request or a
        // rejected status code stops the call before the auth manager is reached.
        GamebaseCore.getInstance().requestLaunchingStatus(new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(final LaunchingStatus launchingStatus, final GamebaseException launchingException) {
                if (launchingException != null) {
                    if (gamebaseDataCallback != null) {
                        gamebaseDataCallback.onCallback(null, launchingException);
                    }

                    if (GamebaseCore.getInstance().getInternalReport() != null) {
                        GamebaseCore.getInstance().getInternalReport().reportMappingIdp(idPCode, configuration, launchingException);
                    }

                    return;
                }

                if (!GamebaseCore.isHttpSuccess(launchingStatus.getCode())) {
                    GamebaseException gbException = GamebaseError.newError("Launching", 3701,
                            new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));

                    if (gamebaseDataCallback != null) {
                        gamebaseDataCallback.onCallback(null, gbException);
                    }
                    if (GamebaseCore.getInstance().getInternalReport() != null) {
                        GamebaseCore.getInstance().getInternalReport().reportMappingIdp(idPCode, configuration, gbException);
                    }

                    return;
                }

                GamebaseCore.getInstance().getAuthManager().addMapping(activity, idPCode, configuration, new GamebaseDataCallback<AuthToken>() {
                    @Override
                    public void onCallback(AuthToken authToken, GamebaseException exception) {
                        if (gamebaseDataCallback != null) {
                            gamebaseDataCallback.onCallback(authToken, exception);
                        }
                        if (GamebaseCore.getInstance().getInternalReport() != null) {
                            GamebaseCore.getInstance().getInternalReport().reportMappingIdp(idPCode, configuration, exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * Credential variant of addMapping. On its two argument-error paths the report receives an
     * empty map, so a null credential map never reaches reportMappingCredential.
     */
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NeedInitialized
    @GamebaseCore.NeedLoggedIn
    public static void addMappingWithCredentials(final Activity activity, final Map<String, Object> credentialInfo, final GamebaseDataCallback<AuthToken> gamebaseDataCallback) {

        if (activity == null) {
            String errorMessage = "addMapping() : activity is null";
            Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage);
            GamebaseException gbException = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, errorMessage);

            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }

            if (GamebaseCore.getInstance().getInternalReport() != null) {
                // An empty map is reported here even when credentialInfo itself is non-null,
                // because the Activity check failed first.
                Map<String, Object> invalidCredentialInfo = new HashMap<String, Object>();
                GamebaseCore.getInstance().getInternalReport().reportMappingCredential(invalidCredentialInfo, gbException);
            }

            return;
        }

        if (credentialInfo == null) {
            String errorMessage = "addMapping() : credentialInfo is null";
            Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage);
            GamebaseException gbException = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, errorMessage);

            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }

            if (GamebaseCore.getInstance().getInternalReport() != null) {
                Map<String, Object> invalidCredentialInfo = new HashMap<String, Object>();
                GamebaseCore.getInstance().getInternalReport().reportMappingCredential(invalidCredentialInfo, gbException);
            }

            return;
        }

        GamebaseCore.getInstance().setActivity(activity);

        // From here on, the report receives the caller's own credential map.
        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMapping() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException gbException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);

            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }

            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportMappingCredential(credentialInfo, gbException);
            }

            return;
        }

        GamebaseCore.getInstance().requestLaunchingStatus(new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(final LaunchingStatus launchingStatus, final GamebaseException launchingException) {
                if (launchingException != null) {
                    if (gamebaseDataCallback != null) {
                        gamebaseDataCallback.onCallback(null, launchingException);
                    }

                    if (GamebaseCore.getInstance().getInternalReport() != null) {
                        GamebaseCore.getInstance().getInternalReport().reportMappingCredential(credentialInfo, launchingException);
                    }

                    return;
                }

                if (!GamebaseCore.isHttpSuccess(launchingStatus.getCode())) {
                    GamebaseException gbException = GamebaseError.newError("Launching", 3701,
                            new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));

                    if (gamebaseDataCallback != null) {
                        gamebaseDataCallback.onCallback(null, gbException);
                    }
                    if (GamebaseCore.getInstance().getInternalReport() != null) {
                        GamebaseCore.getInstance().getInternalReport().reportMappingCredential(credentialInfo, gbException);
                    }

                    return;
                }

                // The credential object is created only after every check passes, so no failure
                // path ever builds one.
                AuthProviderCredential configuration = new AuthProviderCredential(credentialInfo);

                GamebaseCore.getInstance().getAuthManager().addMappingWithCredential(activity, configuration, new GamebaseDataCallback<AuthToken>() {
                    @Override
                    public void onCallback(AuthToken authToken, GamebaseException exception) {
                        if (gamebaseDataCallback != null) {
                            gamebaseDataCallback.onCallback(authToken, exception);
                        }
                        if (GamebaseCore.getInstance().getInternalReport() != null) {
                            GamebaseCore.getInstance().getInternalReport().reportMappingCredential(credentialInfo, exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * Forced mapping from a ForcingMappingTicket. The two argument errors go to the callback only;
     * reportMappingForcibly is used from the initialization check onward.
     */
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NeedInitialized
    @GamebaseCore.NeedLoggedIn
    public static void addMappingForcibly(final Activity activity, final ForcingMappingTicket forcingMappingTicket, final GamebaseDataCallback<AuthToken> gamebaseDataCallback) {

        if (activity == null) {
            String errorMessage = "addMappingForcibly() : activity is null";
            Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage);
            GamebaseException gbException = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, errorMessage);

            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }

            return;
        }

        if (forcingMappingTicket == null) {
            String errorMessage = "addMappingForcibly() : forcingMappingTicket is null";
            Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage);
            GamebaseException gbException = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, errorMessage);

            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }

            return;
        }

        GamebaseCore.getInstance().setActivity(activity);

        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException gbException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);

            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportMappingForcibly(forcingMappingTicket, gbException);
            }

            return;
        }

        GamebaseCore.getInstance().requestLaunchingStatus(new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(final LaunchingStatus launchingStatus, final GamebaseException launchingException) {
                if (launchingException != null) {
                    if (gamebaseDataCallback != null) {
                        gamebaseDataCallback.onCallback(null, launchingException);
                    }
                    if (GamebaseCore.getInstance().getInternalReport() != null) {
                        GamebaseCore.getInstance().getInternalReport().reportMappingForcibly(forcingMappingTicket, launchingException);
                    }
                    return;
                }

                if (!GamebaseCore.isHttpSuccess(launchingStatus.getCode())) {
                    GamebaseException gbException = GamebaseError.newError("Launching", 3701,
                            new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));

                    if (gamebaseDataCallback != null) {
                        gamebaseDataCallback.onCallback(null, gbException);
                    }
                    if (GamebaseCore.getInstance().getInternalReport() != null) {
                        GamebaseCore.getInstance().getInternalReport().reportMappingForcibly(forcingMappingTicket, gbException);
                    }

                    return;
                }

                // The wrapper is built before the call so the auth manager gets a single callback
                // that both forwards to the caller and reports with the original ticket.
                final GamebaseDataCallback<AuthToken> callback = new GamebaseDataCallback<AuthToken>() {
                    @Override
                    public void onCallback(AuthToken authToken, GamebaseException exception) {
                        if (gamebaseDataCallback != null) {
                            gamebaseDataCallback.onCallback(authToken, exception);
                        }
                        if (GamebaseCore.getInstance().getInternalReport() != null) {
                            GamebaseCore.getInstance().getInternalReport().reportMappingForcibly(forcingMappingTicket, exception);
                        }
                    }
                };

                GamebaseCore.getInstance().getAuthManager().addMappingForciblyWithTicket(activity, forcingMappingTicket, callback);
            }
        });
    }

    /**
     * Forced mapping from a separate IdP code and forcing key. Activity, IdP code and key are
     * checked for null in that order, and the first one missing decides the message; none of these
     * three paths reports.
     */
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NeedInitialized
    @GamebaseCore.NeedLoggedIn
    public static void addMappingForcibly(final Activity activity, final String idPCode, final String forcingMappingKey, final Map<String, Object> configuration, final GamebaseDataCallback<AuthToken> gamebaseDataCallback) {

        if (activity == null) {
            String errorMessage = "addMappingForcibly() : activity is null";
            Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage);
            GamebaseException gbException = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, errorMessage);

            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }

            return;
        }

        if (idPCode == null) {
            String errorMessage = "addMappingForcibly() : providerName is null";
            Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage);
            GamebaseException gbException = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, errorMessage);

            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }

            return;
        }

        if (forcingMappingKey == null) {
            String errorMessage = "addMappingForcibly() : forcingMappingKey is null";
            Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage);
            GamebaseException gbException = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, errorMessage);

            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }

            return;
        }

        GamebaseCore.getInstance().setActivity(activity);

        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException gbException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);

            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                // From here on, every outcome reports the key, the IdP code and the configuration.
                // The configuration may be null, since it is never checked.
                GamebaseCore.getInstance().getInternalReport().reportMappingForciblyWithFields(forcingMappingKey, idPCode, configuration, gbException);
            }

            return;
        }

        GamebaseCore.getInstance().requestLaunchingStatus(new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(final LaunchingStatus launchingStatus, final GamebaseException launchingException) {
                if (launchingException != null) {
                    if (gamebaseDataCallback != null) {
                        gamebaseDataCallback.onCallback(null, launchingException);
                    }
                    if (GamebaseCore.getInstance().getInternalReport() != null) {
                        GamebaseCore.getInstance().getInternalReport().reportMappingForciblyWithFields(forcingMappingKey, idPCode, configuration, launchingException);
                    }
                    return;
                }

                if (!GamebaseCore.isHttpSuccess(launchingStatus.getCode())) {
                    GamebaseException gbException = GamebaseError.newError("Launching", 3701,
                            new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));

                    if (gamebaseDataCallback != null) {
                        gamebaseDataCallback.onCallback(null, gbException);
                    }
                    if (GamebaseCore.getInstance().getInternalReport() != null) {
                        GamebaseCore.getInstance().getInternalReport().reportMappingForciblyWithFields(forcingMappingKey, idPCode, configuration, gbException);
                    }

                    return;
                }

                final GamebaseDataCallback<AuthToken> callback = new GamebaseDataCallback<AuthToken>() {
                    @Override
                    public void onCallback(AuthToken authToken, GamebaseException exception) {
                        if (gamebaseDataCallback != null) {
                            gamebaseDataCallback.onCallback(authToken, exception);
                        }
                        if (GamebaseCore.getInstance().getInternalReport() != null) {
                            GamebaseCore.getInstance().getInternalReport().reportMappingForciblyWithFields(forcingMappingKey, idPCode, configuration, exception);
                        }
                    }
                };

                // As in addMapping, the IdP code reaches the auth manager without lowering.
                GamebaseCore.getInstance().getAuthManager().addMappingForcibly(activity, idPCode, forcingMappingKey, configuration, callback);
            }
        });
    }

    /**
     * Credential variant of forced mapping. It checks the Activity, the credential map and the
     * forcing key for null in that order without reporting. Every later outcome is reported
     * through reportMappingForciblyWithCredential.
     */
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NeedInitialized
    @GamebaseCore.NeedLoggedIn
    public static void addMappingForciblyWithCredentials(final Activity activity, final Map<String, Object> credentialInfo, final String forcingMappingKey, final GamebaseDataCallback<AuthToken> gamebaseDataCallback) {

        if (activity == null) {
            String errorMessage = "addMappingForcibly() : activity is null";
            Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage);
            GamebaseException gbException = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, errorMessage);

            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }

            return;
        }

        if (credentialInfo == null) {
            String errorMessage = "addMappingForcibly() : credentialInfo is null";
            Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage);
            GamebaseException gbException = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, errorMessage);

            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }

            return;
        }

        if (forcingMappingKey == null) {
            String errorMessage = "addMappingForcibly() : forcingMappingKey is null";
            Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage);
            GamebaseException gbException = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, errorMessage);

            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }

            return;
        }

        GamebaseCore.getInstance().setActivity(activity);

        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException gbException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);

            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportMappingForciblyWithCredential(forcingMappingKey, credentialInfo, gbException);
            }

            return;
        }

        GamebaseCore.getInstance().requestLaunchingStatus(new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(final LaunchingStatus launchingStatus, final GamebaseException launchingException) {
                if (launchingException != null) {
                    if (gamebaseDataCallback != null) {
                        gamebaseDataCallback.onCallback(null, launchingException);
                    }
                    if (GamebaseCore.getInstance().getInternalReport() != null) {
                        GamebaseCore.getInstance().getInternalReport().reportMappingForciblyWithCredential(forcingMappingKey, credentialInfo, launchingException);
                    }
                    return;
                }

                if (!GamebaseCore.isHttpSuccess(launchingStatus.getCode())) {
                    GamebaseException gbException = GamebaseError.newError("Launching", 3701,
                            new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));

                    if (gamebaseDataCallback != null) {
                        gamebaseDataCallback.onCallback(null, gbException);
                    }
                    if (GamebaseCore.getInstance().getInternalReport() != null) {
                        GamebaseCore.getInstance().getInternalReport().reportMappingForciblyWithCredential(forcingMappingKey, credentialInfo, gbException);
                    }

                    return;
                }

                // Built after the launching check, so no credential object exists on the failure
                // paths. The report receives the raw map, not this object.
                AuthProviderCredential configuration = new AuthProviderCredential(credentialInfo);

                final GamebaseDataCallback<AuthToken> callback = new GamebaseDataCallback<AuthToken>() {
                    @Override
                    public void onCallback(AuthToken authToken, GamebaseException exception) {
                        if (gamebaseDataCallback != null) {
                            gamebaseDataCallback.onCallback(authToken, exception);
                        }
                        if (GamebaseCore.getInstance().getInternalReport() != null) {
                            GamebaseCore.getInstance().getInternalReport().reportMappingForciblyWithCredential(forcingMappingKey, credentialInfo, exception);
                        }
                    }
                };

                GamebaseCore.getInstance().getAuthManager().addMappingForciblyWithCredential(activity, configuration, forcingMappingKey, callback);
            }
        });
    }

    /**
     * Removes the mapping for one IdP. It is the only mapping call with no report on any path, and
     * the IdP code is neither null-checked nor lowered here.
     */
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NeedInitialized
    @GamebaseCore.NeedLoggedIn
    public static void removeMapping(final Activity activity, final String idPCode, final GamebaseCallback gamebaseCallback) {

        if (activity == null) {
            String errorMessage = "removeMapping() : activity is null";
            Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage);
            GamebaseException gbException = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, errorMessage);

            if (gamebaseCallback != null) {
                gamebaseCallback.onCallback(gbException);
            }

            return;
        }

        GamebaseCore.getInstance().setActivity(activity);

        // Neither this failure nor the launching failures below are reported; each reaches the
        // callback only.
        if (!GamebaseCore.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "removeMapping() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException gbException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1);

            if (gamebaseCallback != null) {
                gamebaseCallback.onCallback(gbException);
            }

            return;
        }

        GamebaseCore.getInstance().requestLaunchingStatus(new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(final LaunchingStatus launchingStatus, final GamebaseException launchingException) {
                if (launchingException != null) {
                    if (gamebaseCallback != null) {
                        gamebaseCallback.onCallback(launchingException);
                    }

                    return;
                }

                if (!GamebaseCore.isHttpSuccess(launchingStatus.getCode())) {
                    GamebaseException gbException = GamebaseError.newError("Launching", 3701,
                            new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));

                    if (gamebaseCallback != null) {
                        gamebaseCallback.onCallback(gbException);
                    }

                    return;
                }

                // The caller's callback is given straight to the auth manager, so its result
                // reaches the caller unwrapped.
                GamebaseCore.getInstance().getAuthManager().removeMapping(activity, idPCode, gamebaseCallback);
            }
        });
    }

    /**
     * Switches the session to the account named in a ForcingMappingTicket by running a credential
     * login through internalLogin. internalLogin performs the Activity, initialization and
     * launching checks.
     */
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NeedInitialized
    public static void changeLogin(final Activity activity, final ForcingMappingTicket forcingMappingTicket, final GamebaseDataCallback<AuthToken> gamebaseDataCallback) {
        // Only the ticket is checked here. A null Activity is left to internalLogin, whose error
        // still reaches reportChangeLogin through the wrapper below.
        if (forcingMappingTicket == null) {
            String LoginErrorMessage = "changeLogin() : 'forcingMappingTicket' is null";
            Logger.w("GamebaseCoreAuthStaticWrapper", LoginErrorMessage);
            GamebaseException gbException = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, LoginErrorMessage);

            // On this path the report is sent before the callback, the reverse of every other path
            // in this class. It receives an empty credential map and the null ticket.
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                Map<String, Object> invalidCredentialInfo = new HashMap<String, Object>();
                GamebaseCore.getInstance().getInternalReport().reportChangeLogin(invalidCredentialInfo, forcingMappingTicket, gbException);
            }
            if (gamebaseDataCallback != null) {
                gamebaseDataCallback.onCallback(null, gbException);
            }

            return;
        }

        // The map holds the ticket's IdP code under provider_name, its access token under
        // gamebase_access_token, and ignore_already_logged_in as Boolean true. The same map
        // instance goes to internalLogin and to the report.
        final Map<String, Object> credentialInfo = new HashMap<String, Object>();
        credentialInfo.put("provider_name", forcingMappingTicket.idPCode);
        credentialInfo.put("gamebase_access_token", forcingMappingTicket.accessToken);
        credentialInfo.put("ignore_already_logged_in", true);

        internalLogin(activity, credentialInfo, new GamebaseDataCallback<AuthToken>() {
            @Override
            public void onCallback(AuthToken authToken, GamebaseException exception) {
                if (gamebaseDataCallback != null) {
                    gamebaseDataCallback.onCallback(authToken, exception);
                }
                if (GamebaseCore.getInstance().getInternalReport() != null) {
                    GamebaseCore.getInstance().getInternalReport().reportChangeLogin(credentialInfo, forcingMappingTicket, exception);
                }
            }
        });
    }

    /***************************************************************************************************/
    /* Add Mapping End
     /***************************************************************************************************/
}
