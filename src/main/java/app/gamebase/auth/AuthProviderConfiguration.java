package app.gamebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.validation.ArgumentChecks;

import localization.LocalizedStrings;

import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Auth provider configuration.
 */
public final class AuthProviderConfiguration {

    /**
     * The keys below index the values map or the nested sdk map. Each getter looks only at the key
     * it was written for.
     */
    public static final String gamebaseTag = "GAMEBASE";

    public static final String additionalInfoKey = "user.additionalInfo";

    public static final String launchingIdpKey = "launching.app.idP";

    public static final String remoteSettingsKey = "launching.tcgbClient.remoteSettings";

    public static final String sdkKey = "sdk";

    public static final String appNameKey = "appName";

    public static final String deviceLanguageCodeKey = "deviceLanguageCode";

    public static final String displayLanguageCodeKey = "displayLanguageCode";

    public static final String zoneTypeKey = "zoneType";

    public final static String debugModeKey = "isDebugMode";

    public final static String guestAccessTokenKey = "guestAccessToken";

    public static final String sandboxKey = "isSandbox";

    public static final String gbidClientIdKey = "gbidClientId";

    public final static String gamebaseLoginUrlKey = "gamebaseLoginUrl";

    public final static String thirdIdPCodeKey = "thirdIdPCode";

    public final static String thirdAuthProviderKey = "thirdAuthProvider";

    public final static String thirdAuthProviderConfigurationKey = "thirdAuthProviderConfiguration";

    public final static String tokenKindKey = "tokenKind";

    /**
     * The Provider name.
     */
    @NonNull
    private final String providerName;

    /**
     * The Values.
     */
    @NonNull
    private final Map<String, Object> values;

    /**
     * Instantiates a new Auth provider configuration.
     *
     * @param providerName     the provider name
     * @param sdkConfig        the sdk configuration
     * @param launchingIdp     the launching idp
     * @param tcgbClientConfig the tcgb client configuration
     */
    public AuthProviderConfiguration(
            @NonNull String providerName,
            @Nullable Map<String, Object> sdkConfig,
            @Nullable Map<String, Object> launchingIdp,
            @Nullable Map<String, Object> tcgbClientConfig) {
        // An empty or null provider name fails here, before any field is set. Null config maps are
        // skipped, so their key stays absent and the matching getters return null, false or an
        // empty map.
        ArgumentChecks.assertNotNullOrEmpty(providerName, "providerName");
        this.providerName = providerName;
        this.values = new HashMap<>();
        setSdkConfig(sdkConfig);
        setLaunchingIdp(launchingIdp);
        setRemoteSettings(tcgbClientConfig);

    }

    /**
     * Gets provider name.
     *
     * @return the provider name
     */
    @NonNull
    public String getProviderName() {
        return providerName;
    }

    /**
     * Gets service id.
     *
     * @return the service id
     */
    @Nullable
    public String getServiceId() {
        // This returns null when launching info is absent or is not a Map. A serviceId that is
        // present but not a String throws ClassCastException.
        if (values.get(AuthProviderConfiguration.launchingIdpKey) != null && values.get(AuthProviderConfiguration.launchingIdpKey) instanceof Map) {
            Map<String, Object> launchingInfo = (Map<String, Object>)values.get(AuthProviderConfiguration.launchingIdpKey);
            Object value = launchingInfo.get(AuthProviderConfiguration.AuthApp.ServerIdP.KEY_SERVICE_ID);
            if (value != null) {
                return (String)value;
            }
        }
        return null;
    }

    /**
     * Gets call back url.
     *
     * @return the call back url
     */
    @Nullable
    public String getCallbackUrl() {
        // This returns null when launching info is absent or is not a Map. A non-String
        // callbackUrl throws ClassCastException.
        if (values.get(AuthProviderConfiguration.launchingIdpKey) != null && values.get(AuthProviderConfiguration.launchingIdpKey) instanceof Map) {
            Map<String, Object> launchingInfo = (Map<String, Object>)values.get(AuthProviderConfiguration.launchingIdpKey);
            Object value = launchingInfo.get(AuthProviderConfiguration.AuthApp.ServerIdP.KEY_CALLBACK_URL);
            if (value != null) {
                return (String)value;
            }
        }
        return null;
    }

    /**
     * Gets client id.
     *
     * @return the client id
     */
    @Nullable
    public String getClientId() {
        // This returns null when launching info is absent or is not a Map. A non-String clientId
        // throws ClassCastException.
        if (values.get(AuthProviderConfiguration.launchingIdpKey) != null && values.get(AuthProviderConfiguration.launchingIdpKey) instanceof Map) {
            Map<String, Object> launchingInfo = (Map<String, Object>)values.get(AuthProviderConfiguration.launchingIdpKey);
            Object value = launchingInfo.get(AuthProviderConfiguration.AuthApp.ServerIdP.KEY_CLIENT_ID);
            if (value != null) {
                return (String)value;
            }
        }
        return null;
    }

    /**
     * Gets client secret.
     *
     * @return the client secret
     */
    @Nullable
    public String getClientSecret() {
        // This returns null when launching info is absent or is not a Map. A non-String
        // clientSecret throws ClassCastException.
        if (values.get(AuthProviderConfiguration.launchingIdpKey) != null && values.get(AuthProviderConfiguration.launchingIdpKey) instanceof Map) {
            Map<String, Object> launchingInfo = (Map<String, Object>)values.get(AuthProviderConfiguration.launchingIdpKey);
            Object value = launchingInfo.get(AuthProviderConfiguration.AuthApp.ServerIdP.KEY_CLIENT_SECRET);
            if (value != null) {
                return (String)value;
            }
        }
        return null;
    }

    /**
     * Gets channel client ids map.
     *
     * @return the channel client ids map
     */
    public Map<String, String> getChannelClientIds() {
        // The result is never null. It is empty when there is no launching info, no channels key,
        // or a null channel list.
        Map<String, Object> launchingIdp = getLaunchingIdp();

        Map<String, String> channels = new HashMap<>();

        if (launchingIdp != null && launchingIdp.containsKey(AuthProviderConfiguration.AuthApp.ServerIdP.KEY_CHANNELS)) {
            // The cast is unchecked. A value that is not a List throws ClassCastException here,
            // and an element that is not a Map fails in the loop.
            List<Map> channelList = (List<Map>)launchingIdp.get(AuthProviderConfiguration.AuthApp.ServerIdP.KEY_CHANNELS);

            if (channelList == null) {
                return channels;
            }

            for (Map channel : channelList) {
                String region = (String)channel.get(AuthProviderConfiguration.AuthApp.ServerIdP.CHANNEL_KEY_REGION);
                String clientId = (String)channel.get(AuthProviderConfiguration.AuthApp.ServerIdP.CHANNEL_KEY_CLIENT_ID);

                // Entries without both a region and a clientId are dropped. A repeated region
                // keeps the last clientId, so [{region:a,clientId:x},{region:a,clientId:y}] gives
                // {a=y}.
                if (!StringUtil.isEmptyOrNull(region) && !StringUtil.isEmptyOrNull(clientId)) {
                    channels.put(region, clientId);
                }
            }
        }

        return channels;
    }

    /**
     * Gets webview title.
     *
     * @return the webview title
     */
    @Nullable
    public String getWebViewTitle() {
        // The title is returned as stored. Unlike the colour getters, it is not converted.
        Map<String, Object> config = getLoginWebViewConfig();
        if (config == null) {
            return null;
        }
        return (String)config.get(AuthProviderConfiguration.AuthApp.ServerIdP.KEY_WEBVIEW_TITLE);
    }

    /**
     * Gets webview title bg color.
     *
     * @return the webview title bg color
     */
    @Nullable
    public String getWebViewTitleBgColor() {
        Map<String, Object> config = getLoginWebViewConfig();
        if (config == null) {
            return null;
        }

        // Server colours arrive as RRGGBB or RRGGBBAA and are reordered into the Android format by
        // convertColor.
        return convertColor((String)config.get(AuthProviderConfiguration.AuthApp.ServerIdP.KEY_WEBVIEW_TITLE_BG_COLOR));
    }

    /**
     * Gets webview title text color.
     *
     * @return the webview title text color
     */
    @Nullable
    public String getWebViewTitleTextColor() {
        Map<String, Object> config = getLoginWebViewConfig();
        if (config == null) {
            return null;
        }
        return convertColor((String)config.get(AuthProviderConfiguration.AuthApp.ServerIdP.KEY_WEBVIEW_TITLE_TEXT_COLOR));
    }

    /**
     * Gets additional.
     *
     * @return the additional
     */
    @NonNull
    public Map<String, Object> getAdditional() {

        // This getter never returns null. When launching info is missing, an empty map is
        // returned.
        if (values.get(AuthProviderConfiguration.launchingIdpKey) == null || !(values.get(AuthProviderConfiguration.launchingIdpKey) instanceof Map)) {
            return new HashMap<>();
        }
        Map<String, Object> launchingIdp = (Map<String, Object>)values.get(AuthProviderConfiguration.launchingIdpKey);
        // "additional" holds a JSON string, not a map, so it is parsed again on every call. A
        // non-String value throws ClassCastException outside the try.
        String additional = (String)launchingIdp.get(AuthProviderConfiguration.AuthApp.ServerIdP.KEY_ADDITIONAL);

        try {
            final Map<String, Object> additionalMap = JsonUtil.toMap(additional);
            if (additionalMap == null) {
                return new HashMap<>();
            }

            return additionalMap;
        } catch (NullPointerException ignored) {

        } catch (JSONException ja) {
            Logger.w("AuthProviderConfiguration", "[" + getProviderName() + "]: Launching Idp Console Additional Information is invalid.");
            Logger.w("AuthProviderConfiguration", ja.toString());
        } catch (Exception e) {
            Logger.w("AuthProviderConfiguration", "[" + getProviderName() + "]: Unexpected exception from getting additional information.");
            Logger.w("AuthProviderConfiguration", e.toString());
        }

        return new HashMap<>();
    }

    /**
     * Gets config map.
     *
     * @return the config map
     */
    @NonNull
    public Map<String, Object> getConfigMap() {
        // This returns the internal map itself. Changes made through it change this configuration.
        return values;
    }

    /**
     * Gets log settings.
     *
     * @return the log settings
     */
    @Nullable
    public Map<String, Object> getLogSettings() {
        // The result is the "log" entry of the remote settings. It is null when the remote
        // settings or the entry are missing.
        if (values.get(AuthProviderConfiguration.remoteSettingsKey) != null && values.get(AuthProviderConfiguration.remoteSettingsKey) instanceof Map) {
            Map<String, Object> remoteSettings = (Map<String, Object>)values.get(AuthProviderConfiguration.remoteSettingsKey);
            if (remoteSettings == null) {
                return null;
            }
            return (Map<String, Object>)remoteSettings.get(AuthProviderConfiguration.AuthApp.TcgbClient.KEY_LOG);
        }

        return null;
    }

    /**
     * Gets token kind.
     *
     * @return the token kind
     */
    @Nullable
    public String getTokenKind() {
        // These plain casts assume the types stored through putValue. Any other type under the key
        // throws ClassCastException.
        return (String)values.get(AuthProviderConfiguration.tokenKindKey);
    }

    /**
     * Gets third auth provider.
     *
     * @return the third auth provider
     */
    @Nullable
    public AuthProvider getThirdAuthProvider() {
        return (AuthProvider)values.get(AuthProviderConfiguration.thirdAuthProviderKey);
    }

    /**
     * Gets third auth provider configuration.
     *
     * @return the third auth provider configuration
     */
    @Nullable
    public AuthProviderConfiguration getThirdAuthProviderConfiguration() {
        return (AuthProviderConfiguration)values.get(AuthProviderConfiguration.thirdAuthProviderConfigurationKey);
    }

    /**
     * Gets third id p code.
     *
     * @return the third id p code
     */
    @Nullable
    public String getThirdIdPCode() {
        return (String)values.get(AuthProviderConfiguration.thirdIdPCodeKey);
    }

    /**
     * Gets remote settings.
     *
     * @return the remote settings
     */
    @Nullable
    public Map<String, Object> getRemoteSettings() {
        // Unlike the sdk getters, there is no instanceof check here. A non-Map stored under this
        // key through putValue throws ClassCastException.
        Map<String, Object> remoteSettings = (Map<String, Object>) values.get(AuthProviderConfiguration.remoteSettingsKey);
        return remoteSettings;
    }

    /**
     * Gets sdk config.
     *
     * @return the sdk config
     */
    @Nullable
    public Map<String, Object> getSdkConfig() {
        Map<String, Object> sdkConfig = (Map<String, Object>) values.get(AuthProviderConfiguration.sdkKey);
        return sdkConfig;
    }

    @Nullable
    public Map<String, Object> getAdditionalInfo() {
        Map<String, Object> additionalInfo = (Map<String, Object>) values.get(AuthProviderConfiguration.additionalInfoKey);
        return additionalInfo;
    }

    /**
     * Gets login url.
     *
     * @return the login url
     */
    @Nullable
    public String getLoginUrl() {
        // The sdk getters return null when the sdk map is absent. A non-String value under the
        // requested key throws ClassCastException.
        if (values.get(AuthProviderConfiguration.sdkKey) != null && values.get(AuthProviderConfiguration.sdkKey) instanceof Map) {
            Map<String, Object> sdkConfig = (Map<String, Object>)values.get(AuthProviderConfiguration.sdkKey);
            return (String)sdkConfig.get(AuthProviderConfiguration.gamebaseLoginUrlKey);
        }

        return null;
    }

    /**
     * Gets zone type.
     *
     * @return the zone type
     */
    @Nullable
    public String getZoneType() {
        if (values.get(AuthProviderConfiguration.sdkKey) != null && values.get(AuthProviderConfiguration.sdkKey) instanceof Map) {
            Map<String, Object> sdkConfig = (Map<String, Object>)values.get(AuthProviderConfiguration.sdkKey);
            return (String)sdkConfig.get(AuthProviderConfiguration.zoneTypeKey);
        }

        return null;
    }

    /**
     * Gets guest access token.
     *
     * @return the guest access token
     */
    @Nullable
    public String getGuestAccessToken() {
        if (values.get(AuthProviderConfiguration.sdkKey) != null && values.get(AuthProviderConfiguration.sdkKey) instanceof Map) {
            Map<String, Object> sdkConfig = (Map<String, Object>)values.get(AuthProviderConfiguration.sdkKey);
            return (String)sdkConfig.get(AuthProviderConfiguration.guestAccessTokenKey);
        }

        return null;
    }

    /**
     * Gets device language code.
     *
     * @return the device language code
     */
    @Nullable
    public String getDeviceLanguageCode() {
        if (values.get(AuthProviderConfiguration.sdkKey) != null && values.get(AuthProviderConfiguration.sdkKey) instanceof Map) {
            Map<String, Object> sdkConfig = (Map<String, Object>)values.get(AuthProviderConfiguration.sdkKey);
            return (String)sdkConfig.get(AuthProviderConfiguration.deviceLanguageCodeKey);
        }

        return null;
    }

    /**
     * Gets display language code.
     *
     * @return the display language code
     */
    @Nullable
    public String getDisplayLanguageCode() {
        if (values.get(AuthProviderConfiguration.sdkKey) != null && values.get(AuthProviderConfiguration.sdkKey) instanceof Map) {
            Map<String, Object> sdkConfig = (Map<String, Object>)values.get(AuthProviderConfiguration.sdkKey);
            return (String)sdkConfig.get(AuthProviderConfiguration.displayLanguageCodeKey);
        }

        return null;
    }

    /**
     * Gets app name.
     *
     * @return the app name
     */
    @Nullable
    public String getAppName() {
        if (values.get(AuthProviderConfiguration.sdkKey) != null && values.get(AuthProviderConfiguration.sdkKey) instanceof Map) {
            Map<String, Object> sdkConfig = (Map<String, Object>)values.get(AuthProviderConfiguration.sdkKey);
            return (String)sdkConfig.get(AuthProviderConfiguration.appNameKey);
        }

        return null;
    }

    /**
     * Gets gbid client id.
     *
     * @return the gbid client id
     */
    @Nullable
    public String getGbidClientId() {
        if (values.get(AuthProviderConfiguration.sdkKey) != null && values.get(AuthProviderConfiguration.sdkKey) instanceof Map) {
            Map<String, Object> sdkConfig = (Map<String, Object>)values.get(AuthProviderConfiguration.sdkKey);
            return (String)sdkConfig.get(AuthProviderConfiguration.gbidClientIdKey);
        }

        return null;
    }

    /**
     * Is debug mode boolean.
     *
     * @return the boolean
     */
    public boolean isDebugMode() {
        // instanceof also rejects null. Only a stored Boolean true yields true, so a String "true"
        // gives false.
        if (!(values.get(AuthProviderConfiguration.sdkKey) instanceof Map)) {
            // sdkConfig does not exist
            return false;
        }

        Map<String, Object> sdkConfig = (Map<String, Object>)values.get(AuthProviderConfiguration.sdkKey);

        if (!(sdkConfig.get(AuthProviderConfiguration.debugModeKey) instanceof Boolean)) {
            // debugMode does not exist
            return false;
        }

        return (Boolean)sdkConfig.get(AuthProviderConfiguration.debugModeKey);
    }

    /**
     * Is sandbox boolean.
     *
     * @return the boolean
     */
    public boolean isSandbox() {
        // As with isDebugMode, only a Boolean true stored under isSandbox returns true.
        if (!(values.get(AuthProviderConfiguration.sdkKey) instanceof Map)) {
            // sdkConfig does not exist
            return false;
        }

        Map<String, Object> sdkConfig = (Map<String, Object>)values.get(AuthProviderConfiguration.sdkKey);

        if (!(sdkConfig.get(AuthProviderConfiguration.sandboxKey) instanceof Boolean)) {
            // sandbox does not exist
            return false;
        }

        return (Boolean)sdkConfig.get(AuthProviderConfiguration.sandboxKey);
    }

    /**
     * Gets the additional info merged with the launching idp additional values, which take precedence.
     *
     * @return the merged map
     */
    @NonNull
    public Map<String, Object> getAllInfoWithAdditionalOverride() {
        // Keys from "additional" overwrite keys from additionalInfo. With additionalInfo {a=1} and
        // additional {a=2}, the result holds a=2.
        Map<String, Object> additionalMap = getAdditional();
        Map<String, Object> launchingEntryMap = getAdditionalInfo();

        Map<String, Object> intermediateLaunchingInfo;
        if (launchingEntryMap != null) {
            intermediateLaunchingInfo = new HashMap<>(launchingEntryMap);
        } else {
            intermediateLaunchingInfo = new HashMap<>();
        }

        // This copy is a new map, so neither source map is changed.
        intermediateLaunchingInfo.putAll(additionalMap);

        return intermediateLaunchingInfo;
    }

    /**
     * Gets the launching idp additional values merged with the additional info, which takes precedence.
     *
     * @return the merged map
     */
    @NonNull
    public Map<String, Object> getMergedInfo() {
        // The precedence is the reverse of getAllInfoWithAdditionalOverride. With the same inputs
        // {a=1} and {a=2}, this gives a=1.
        Map<String, Object> additional = getAdditional();
        Map<String, Object> additionalInfo = getAdditionalInfo();

        final Map<String, Object> intermediateAuthProviderInfo = new HashMap<>(additional);

        if (additionalInfo != null) {
            intermediateAuthProviderInfo.putAll(additionalInfo);
        }

        return intermediateAuthProviderInfo;
    }

    /**
     * Set value.
     *
     * @param key   the key
     * @param value the value
     * @param <T>   the type parameter
     */
    public <T> void putValue(@NonNull String key, @Nullable T value) {
        // A null value is ignored rather than stored, so putValue cannot clear a key. Use
        // removeValue for that.
        if (value == null || key == null || key.isEmpty()) {
            return;
        }

        values.put(key, value);
    }

    /**
     * Remove value.
     *
     * @param key the key
     */
    public void removeValue(@NonNull String key) {
        if (key == null || key.isEmpty()) {
            return;
        }

        values.remove(key);
    }

    /**
     * Sets additional info.
     *
     * @param additionalInfo the launching info
     */
    public void setAdditionalInfo(@Nullable Map<String, Object> additionalInfo) {
        // Only this setter removes its key on null. The other setters ignore null and keep the
        // earlier value.
        if (additionalInfo == null) {
            values.remove(AuthProviderConfiguration.additionalInfoKey);
            return;
        }

        // The map is stored by reference, so later changes by the caller show through the getters.
        values.put(AuthProviderConfiguration.additionalInfoKey, (Map<String, Object>) additionalInfo);
    }

    /**
     * Sets sdk config.
     *
     * @param sdkConfig the sdk config
     */
    public void setSdkConfig(@Nullable Map<String, Object> sdkConfig) {
        if (sdkConfig == null) {
            return;
        }

        values.put(AuthProviderConfiguration.sdkKey, (Map<String, Object>) sdkConfig);
    }

    /**
     * Sets remote settings.
     *
     * @param remoteSettings the remote settings
     */
    public void setRemoteSettings(@Nullable Map<String, Object> remoteSettings) {
        if (remoteSettings == null) {
            return;
        }

        values.put(AuthProviderConfiguration.remoteSettingsKey, (Map<String, Object>) remoteSettings);
    }

    /**
     * Sets launching idp.
     *
     * @param idp the idp
     */
    public void setLaunchingIdp(@Nullable Map<String, Object> idp) {
        if (idp == null) {
            return;
        }

        values.put(AuthProviderConfiguration.launchingIdpKey, (Map<String, Object>) idp);
    }

    /**
     * Get the configured localized string container.
     *
     * @return configured LocalizedStringContainer.
     */
    public LocalizedStrings getLocalizedStringContainer() {
        // This fails the not-null check when setLocalizedStringContainer was never called.
        ArgumentChecks.assertNotNull(values.get(AuthProviderConfiguration.AuthApp.KEY_LOCALIZED_STRING_CONTAINER), AuthProviderConfiguration.AuthApp.KEY_LOCALIZED_STRING_CONTAINER);
        return (LocalizedStrings)values.get(AuthProviderConfiguration.AuthApp.KEY_LOCALIZED_STRING_CONTAINER);
    }

    /**
     * Set LocalizedStringContainer to this configuration.
     *
     * @param localizedStrings LocalizedStringContainer from server configuration.
     */
    public void setLocalizedStringContainer(@NonNull LocalizedStrings localizedStrings) {
        // The container shares the values map with the config data, so it also appears in
        // getConfigMap and toString.
        values.put(AuthProviderConfiguration.AuthApp.KEY_LOCALIZED_STRING_CONTAINER, localizedStrings);
    }

    /**
     * Gets launching idp.
     *
     * @return the launching idp
     */
    @Nullable
    public Map<String, Object> getLaunchingIdp() {
        return (Map<String, Object>) values.get(AuthProviderConfiguration.launchingIdpKey);
    }

    /**
     * Gets webview config.
     *
     * @return the webview config
     */
    @Nullable
    private Map<String, Object> getLoginWebViewConfig() {
        if (values.get(AuthProviderConfiguration.launchingIdpKey) != null && values.get(AuthProviderConfiguration.launchingIdpKey) instanceof Map) {
            Map<String, Object> launchingInfoMap = (Map<String, Object>)values.get(AuthProviderConfiguration.launchingIdpKey);
            return (Map<String, Object>)launchingInfoMap.get(AuthProviderConfiguration.AuthApp.ServerIdP.KEY_LOGIN_WEBVIEW);
        }
        return null;
    }

    /**
     * Returns the configuration values as a JSON string.
     *
     * @return the JSON string, null if the values can't be converted
     */
    @Override
    public String toString() {
        try {
            // On a JSONException this returns null instead of throwing.
            return ((JSONObject) JsonUtil.toJSONObject(values)).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A method for converting the color format provided by GamebaseServer to the Android Color format.
     * When a color value comes with alpha from the server, the alpha is moved to the front.
     * <p>
     * GamebaseServer/Admin Console : RRGGBB, RRGGBBAA
     * Android : AARRGGBB
     *
     * @param originColor the color of hex data included in GamebaseServer.
     * @return the color include Android
     */
    @Nullable
    private String convertColor(@Nullable final String originColor) {
        if (originColor == null) {
            return null;
        }

        // Every '#' is removed, not only a leading one, before the length is checked.
        final String removeSharpColor = originColor.replace("#", "");
        String colorWithAlpha;

        // Six characters get an opaque alpha. For example, "#112233" becomes "#FF112233".
        if (removeSharpColor.length() == 6) {
            colorWithAlpha = "#FF" + removeSharpColor;
        } else if (removeSharpColor.length() == 8) {
            final String color = removeSharpColor.substring(0, 6);
            final String alpha = removeSharpColor.substring(6, 8);
            colorWithAlpha = "#" + alpha + color;
        } else {
            Logger.w("AuthProviderConfiguration", "Can't convert server color(" + originColor + ") to Android Color.");
            colorWithAlpha = originColor;
        }

        return colorWithAlpha;
    }

    /**
     * The constants.
     */
    public static class AuthApp {

        /**
         * Localized string container key.
         */
        final static String KEY_LOCALIZED_STRING_CONTAINER = "language.localizedstringcontainer";

        /**
         * The type Server id p.
         */
        public static class ServerIdP {

            /**
             * Privatize ServerIdP constructor
             */
            private ServerIdP() {
            }

            /**
             * The constant KEY_SERVICE_ID.
             */
            static final String KEY_SERVICE_ID = "serviceId";

            /**
             * The constant KEY_CALLBACK_URL.
             */
            static final String KEY_CALLBACK_URL = "callbackUrl";

            /**
             * The constant KEY_CLIENT_ID.
             */
            static final String KEY_CLIENT_ID = "clientId";

            /**
             * The constant KEY_CLIENT_SECRET.
             */
            static final String KEY_CLIENT_SECRET = "clientSecret";

            /**
             * The constant KEY_ADDITIONAL.
             */
            static final String KEY_ADDITIONAL = "additional";

            /**
             * The constant KEY_LOGIN_WEBVIEW.
             */
            static final String KEY_LOGIN_WEBVIEW = "loginWebView";

            /**
             * Login web view config
             */
            static final String KEY_WEBVIEW_TITLE = "title";
            static final String KEY_WEBVIEW_TITLE_BG_COLOR = "titleBgColor";
            static final String KEY_WEBVIEW_TITLE_TEXT_COLOR = "titleTextColor";

            /**
             * The constant KEY_CHANNELS.
             */
            static final String KEY_CHANNELS = "channels";

            /**
             * These keys are read inside each element of the channels list, not from the launching
             * info itself.
             */
            static final String CHANNEL_KEY_CLIENT_ID = "clientId";
            static final String CHANNEL_KEY_REGION = "region";

        }

        /**
         * The type Tcgb client.
         */
        public static class TcgbClient {

            /**
             * The constant KEY_LOG.
             */
            static final String KEY_LOG = "log";

        }
    }
}
