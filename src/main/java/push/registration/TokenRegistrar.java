/*
 * Registers the device's push token with the push server in several asynchronous steps. register
 * reads the user id and current token from the push client. When the user id or the agreement is
 * missing, it first looks up the current token on the server to fill them in. It then asks the
 * provider for a token, builds and sends a registration request, and on success saves the token
 * and agreement and queries the new token's info. The fields storedToken, previousToken and
 * providerSettings are filled along the way and read by later steps, and every outcome reaches
 * resultCallback on the main thread through notifyResult.
 */
package push.registration;

import android.content.Context;
import android.text.TextUtils;

import com.cynovio.android.push.CynoVioPushException;

import eventlog.EventLevel;

import push.DeviceResultCallback;
import push.NotificationAgreement;
import push.PushConfig;
import push.PushInstance;
import push.PushResult;
import push.PushUser;
import push.TokenResultCallback;
import push.UserResultCallback;

import push.api.PushApiClient;
import push.api.RegistrationRequest;
import push.api.ResultCallback;
import push.api.TokenInfo;

import thread.MainThreadRunner;
import common.StringUtils;
import util.TimeZoneUtils;

import java.util.HashMap;
import java.util.Map;

import eventlog.EventLogger;

/**
 * A class to register a push token with the push server.
 */
public final class TokenRegistrar {

    private final Context context;
    private final PushInstance pushClient;
    private final UserResultCallback resultCallback;
    /**
     * Not final: it starts as the constructor argument and, if null, is filled from the server
     * user or the client before registration.
     */
    private NotificationAgreement providerSettings;
    private String previousToken;
    private String storedToken;
    private String tenantId;

    /**
     * Generate an instance.
     *
     * @param context        A Context of the application package implementing this class.
     * @param pushClient     Push client
     * @param providerSettings User's notification agreement setting
     * @param resultCallback Callback, Token information is notified as an argument when the operation is successful,
     *                       and reasons for the failure when it fails
     */
    public TokenRegistrar(final Context context, final PushInstance pushClient,
                          final NotificationAgreement providerSettings, final UserResultCallback resultCallback) {
        this.context = context;
        this.pushClient = pushClient;
        this.providerSettings = providerSettings;
        this.resultCallback = resultCallback;
    }

    /**
     * Handles the provider step and the server registration; all work after the provider call
     * happens inside tokenCallback, so this method returns before any result is known.
     */
    private void requestNewToken() {
        final TokenResultCallback tokenCallback = new TokenResultCallback() {
            @Override
            public void onResult(final PushResult result, final String token) {
                if (result.isFailure()) {
                    // A failed provider result is logged and passed on unchanged, keeping the
                    // provider's own code and message.
                    logError("GET_TOKEN", token,"Failed to get a token with a push provider", result.getMessage());
                    notifyResult(result, null);
                    return;
                }

                // A successful result with a null or empty token still counts as a failure,
                // reported as code 101.
                if (StringUtils.isEmpty(token)) {
                    logError("GET_TOKEN", token,"Failed to get a token with a push provider", result.getMessage());
                    notifyResult(new PushResult(101, "Token is null or empty"), null);
                    return;
                }

                final String deviceId = device.DeviceIdProvider.getDeviceId(context);

                String pushToken = token;
                // With a tenant the sent token gets a suffix, e.g. token "abc" and tenantId "t1"
                // give "abc#tenant=t1"; the locally saved token stays "abc".
                if (tenantId != null) {
                    pushToken = token + "#tenant=" + tenantId;
                }
                // If no user id came from the client or the server lookup, the device id is sent
                // as the uid.
                if (StringUtils.isEmpty(storedToken)) {
                    storedToken = deviceId;
                }

                // Agreement precedence: constructor argument, then the server user's agreement
                // from registerIfNeeded, then the client's saved agreement, then allAllowed.
                if (providerSettings == null) {
                    final NotificationAgreement setting = pushClient.getAgreement();
                    providerSettings = setting != null ? setting : NotificationAgreement.allAllowed();
                }

                final PushConfig config = pushClient.getConfig();
                final String language = config.getLanguage();
                final String providerType = pushClient.getProvider().getPushType();

                final RegistrationRequest.Builder builder = RegistrationRequest.builder(pushToken)
                                                                               .setAgreement(providerSettings)
                                                                               .setCountry(config.getCountry())
                                                                               .setLanguage(language)
                                                                               .setDeviceId(deviceId)
                                                                               .setPushType(providerType)
                                                                               .setTimezoneId(TimeZoneUtils.getTimeZoneId())
                                                                               .setUid(storedToken);

                // The old token is sent only when one existed and differs from the new token,
                // suffix included; "abc" followed by "abc" sends none and logs no refresh.
                if (!StringUtils.isEmpty(previousToken) && !pushToken.equals(previousToken)) {
                    logRefresh("REGISTER", pushToken, previousToken,"Refresh a token");

                    builder.setOldToken(previousToken);
                }

                final PushApiClient apiClient = new PushApiClient(context, config.getServiceZone());
                apiClient.register(config.getAppKey(), builder.build(), new ResultCallback<String>() {
                    @Override
                    public void onFailure(final CynoVioPushException exception) {
                        // Any registration failure becomes code 104 and, unlike the provider step,
                        // is not logged.
                        final PushResult result = new PushResult(104,
                                exception.getMessage(), exception);
                        notifyResult(result, null);
                    }

                    @Override
                    public void onSuccess(final String registeredToken) {
                        // The raw provider token, without the tenant suffix, is saved, while the
                        // info lookup below uses the token the server returned.
                        storage.PushStorage.getInstance(context).setToken(context, providerType, token);
                        storage.PushStorage.getInstance(context).setAgreement(context, providerType, providerSettings);

                        // Whatever the lookup yields, including its failure codes, becomes the
                        // final result of the registration.
                        fetchTokenInfo(registeredToken, new DeviceResultCallback() {

                            @Override
                            public void onResult(final PushResult result, final PushUser user) {
                                notifyResult(result, user);
                            }
                        });
                    }
                });
            }
        };

        pushClient.getProvider().requestToken(context, tokenCallback);
    }

    /**
     * The detail message goes into extras, and the event is attributed to storedToken as the user.
     */
    private void logError(final String command, final String pushToken, final String message,
                            final String detailMessage) {
        final Map<String, Object> extras = new HashMap<>();
        extras.put("detailMessage", detailMessage);
        EventLogger.log(context, EventLevel.ERROR, command, message, pushClient.getPushType(), storedToken, pushToken, extras, null);
    }

    /**
     * An empty token short-circuits with 105 without any network call; server code 40401 also maps
     * to 105 and any other failure to 104. The callback is called directly rather than posted, so
     * callers choose the thread.
     */
    private void fetchTokenInfo(final String token, final DeviceResultCallback callback) {
        if (TextUtils.isEmpty(token)) {
            callback.onResult(new PushResult(105, "Token has never been registered."), null);
            return;
        }

        final String providerType = pushClient.getPushType();
        final PushConfig config = pushClient.getConfig();

        final TokenInfo tokenInfo = new TokenInfo(token, providerType);
        final PushApiClient apiClient = new PushApiClient(context, config.getServiceZone());
        apiClient.query(config.getAppKey(), tokenInfo, new ResultCallback<PushUser>() {

            @Override
            public void onFailure(CynoVioPushException exception) {
                int failureCode = 104;
                if (exception.getCode() == 40401) {
                    failureCode = 105;
                }

                PushResult result = new PushResult(failureCode, exception.getMessage(), exception);
                callback.onResult(result, null);
            }

            @Override
            public void onSuccess(PushUser user) {
                callback.onResult(PushResult.successResult(), user);
            }
        });
    }

    /**
     * Posts to the main thread; a null resultCallback silently drops the result.
     */
    private void notifyResult(final PushResult result, final PushUser user) {
        MainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                if (resultCallback != null) {
                    resultCallback.onResult(result, user);
                }
            }
        });
    }

    /**
     * Looks up the previous token so a known server user can supply missing values. Code 105,
     * which also covers an empty previousToken, still continues to a new registration, while other
     * failures end the flow. Values are only filled where still empty or null.
     */
    private void registerIfNeeded() {
        fetchTokenInfo(previousToken, new DeviceResultCallback() {

            @Override
            public void onResult(final PushResult result, final PushUser user) {
                final boolean isFailed = result.isFailure();
                final boolean isTokenNotFound = result.getCode() == 105;
                if (isFailed && !isTokenNotFound) {
                    notifyResult(result, null);
                    return;
                }

                if (user != null) {
                    if (StringUtils.isEmpty(storedToken)) {
                        storedToken = user.getUserId();
                    }

                    if (providerSettings == null) {
                        providerSettings = user.getAgreement();
                    }
                }

                requestNewToken();
            }
        });
    }

    private void logRefresh(final String command, final String pushToken, final String beforePushToken, final String message) {
        EventLogger.logTokenRefresh(context, command, message, pushClient.getPushType(), storedToken, pushToken, beforePushToken);
    }

    /**
     * storedToken and previousToken are re-read from the client on each call, while
     * providerSettings keeps any value set earlier.
     */
    public void register() {
        storedToken = pushClient.getUserId();
        previousToken = pushClient.getPushToken();
        pushClient.getExtra();

        // The server lookup is skipped only when both a user id and an agreement are already
        // known.
        if (StringUtils.isEmpty(storedToken) || providerSettings == null) {
            registerIfNeeded();
        } else {
            requestNewToken();
        }
    }
}
