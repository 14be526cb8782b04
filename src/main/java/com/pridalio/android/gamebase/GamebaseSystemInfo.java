/*
 * Keeps one process-wide store of app, device, network and locale facts for the SDK, filled by
 * initialize() and setConfiguration() and read lazily by getters. Some values (country code,
 * device key, guest UUID, zone type) are worked out on first read and then cached in fields, with
 * device key and guest UUID also saved to preferences. Changing the store code notifies the
 * registered EventCallback listeners with either a changed result or a wrong-code result.
 * initialize() must run before any getter that uses the application context or the language
 * object.
 */
package com.pridalio.android.gamebase;

import app.validation.ZoneUtil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoStoreCodeChangedResult;
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoWrongChangedStoreCode;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.PatternSyntaxException;

import app.util.AppInfo;
import app.util.DeviceInfo;
import util.LocaleUtils;
import app.util.Utility;

import app.callback.EventCallback;

import server.ServerUrls;

public final class GamebaseSystemInfo {
    private static final String TAG = "GamebaseSystemInfo";

    /**
     * Holder class: the JVM builds INSTANCE only when getInstance() first touches it, and class
     * initialization is thread-safe, so no locking is needed.
     */
    private static class InstanceHolder {
        private static final GamebaseSystemInfo INSTANCE = new GamebaseSystemInfo();
    }

    public static GamebaseSystemInfo getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private Context applicationContext;
    private GamebaseConfiguration configuration;

    private String appId, storeCode, appVersion, deviceKey, countryCode, guestUuid, serverApiVersion, zoneType;
    private String gameEngine;
    private boolean debugMode = false;
    private GamebaseLanguage gamebaseLanguage;
    /**
     * A copy-on-write set: iteration runs over a snapshot, so a callback may add or remove
     * listeners without a ConcurrentModificationException, and an equal listener is stored only
     * once.
     */
    private CopyOnWriteArraySet<EventCallback> onSystemInfoListeners = new CopyOnWriteArraySet<>();

    /**
     * Calls every registered listener in turn on the caller's thread, passing the same result
     * object; an exception from one listener stops the remaining ones.
     */
    private <T> void notifyListeners(T result) {
        for (EventCallback eventCallback : onSystemInfoListeners) {
            eventCallback.onEvent(result);
        }
    }

    private void notifyStoreCodeChanged(String previousStoreCode, String storeCode) {
        notifyListeners(new GamebaseSystemInfoStoreCodeChangedResult(previousStoreCode, storeCode));
    }

    /**
     * True only when the launching info gives a non-empty IAP id for this store code; any
     * exception along the chain is logged and treated as false.
     */
    private boolean hasIapAppId(String storeCode) {
        try {
            String storeAppId = LaunchingModule.getInstance().getLaunchingInfo().getIapId(storeCode);
            return storeAppId != null && !storeAppId.isEmpty();
        } catch (Exception e) {
            Logger.w(TAG, "[Exception] Store app id in IAP Console is not valid : " + e.getMessage());
            return false;
        }
    }

    private void notifyWrongStoreCode(String previousStoreCode, String storeCode) {
        notifyListeners(new GamebaseSystemInfoWrongChangedStoreCode(previousStoreCode, storeCode));
    }


    public void addOnSystemInfoListener(final EventCallback eventCallback) {
        onSystemInfoListeners.add(eventCallback);
    }

    void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    /**
     * Cuts the token after "Capabilities: " up to the next space and splits it on "&"; e.g. "[
     * Transports: WIFI Capabilities: INTERNET&VALIDATED LinkUp..." gives {"INTERNET","VALIDATED"}.
     * If the marker is absent, index [1] throws and an empty array is returned.
     */
    String[] parseCapabilities(final String capabilities) {
        try {
            String capabilityString = capabilities.split("Capabilities: ")[1].split(" ")[0];
            String[] parsedValues = capabilityString.split("&");
            return parsedValues;
        } catch (PatternSyntaxException | IndexOutOfBoundsException e) {
            return new String[0];
        }
    }

    void setAppId(final String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return AppInfo.getAppName(applicationContext);
    }

    public String getAppVersion() {
        return appVersion;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public String getCarrierCode() {
        return DeviceInfo.getSimOperator2(applicationContext);
    }

    public String getCarrierName() {
        return DeviceInfo.getNetworkOperatorName2(applicationContext);
    }

    public GamebaseConfiguration getConfiguration() {
        return configuration;
    }

    public String getConfigurationLanguageCode() {
        return configuration.getDisplayLanguageCode();
    }

    /**
     * Computed once and cached: SIM country first, then the locale country, then "ZZ", uppercased
     * with Locale.ROOT so the result does not depend on the device locale. Nothing resets the
     * field, so later SIM or locale changes are not picked up.
     */
    public String getCountryCode() {
        if (countryCode == null || countryCode.isEmpty()) {
            String countryCodeFromSim = DeviceInfo.getSimCountryIso2(applicationContext);
            Logger.v(TAG, "Country code from SIM: " + countryCodeFromSim);

            if (countryCodeFromSim == null || countryCodeFromSim.isEmpty()) {
                countryCodeFromSim = LocaleUtils.getCountryCode();
                Logger.v(TAG, "Country code from locale: " + countryCodeFromSim);
            }

            if (countryCodeFromSim == null || countryCodeFromSim.isEmpty()) {
                countryCodeFromSim = "ZZ";
            }

            countryCode = countryCodeFromSim.toUpperCase(Locale.ROOT);
        }

        Logger.v(TAG, "Country code: " + countryCode);
        return countryCode;
    }

    /**
     * Unlike getCountryCode(), reads the locale on every call and never caches or consults the
     * SIM.
     */
    public String getCountryCodeOfDevice() {
        String countryCode = LocaleUtils.getCountryCode();
        if (countryCode == null || countryCode.isEmpty()) {
            countryCode = "ZZ";
        }

        return countryCode.toUpperCase(Locale.ROOT);
    }

    public String getCountryCodeOfUSIM() {
        String countryCode = DeviceInfo.getSimCountryIso2(applicationContext);

        if (countryCode == null || countryCode.isEmpty()) {
            countryCode = "ZZ";
        }

        return countryCode.toUpperCase(Locale.ROOT);
    }

    /**
     * Lookup order is the cached field, then the "device_key" preference, then the Android ID,
     * then a random UUID. The value is written back to preferences only when it was newly
     * generated, so later calls and later launches return the same key.
     */
    public String getDeviceKey() {
        if (deviceKey == null) {
            deviceKey = PreferencesUtil.PreferencesHelper.getString("device_key", null);
            Logger.i(TAG, "Load device key from preferences: " + deviceKey);

            if (deviceKey == null) {
                deviceKey = DeviceInfo.getAndroidId(applicationContext);
                Logger.i(TAG, "generate by android id device key: " + deviceKey);

                if (deviceKey == null) {
                    deviceKey = Utility.generateUuid();
                    Logger.i(TAG, "generate by UUID device key: " + deviceKey);
                }

                PreferencesUtil.PreferencesHelper.putString("device_key", deviceKey);
            }
        }

        Logger.i(TAG, "device key: " + deviceKey);
        return deviceKey;
    }

    public String getDeviceLanguageCode() {
        return LocaleUtils.getLanguageCode();
    }

    public String getDeviceModel() {
        return DeviceInfo.getDeviceModel();
    }

    /**
     * Dereferences gamebaseLanguage directly, so it needs initialize() first, whereas
     * getGamebaseLanguage() falls back to a new object.
     */
    public String getDisplayLanguageCode() {
        return gamebaseLanguage.getDisplayLanguageCode();
    }

    public String getGameEngine() {
        return gameEngine;
    }

    public GamebaseLanguage getGamebaseLanguage() {
        // Before initialize() this logs an error and returns a fresh GamebaseLanguage each call;
        // the fallback is not stored.
        GamebaseLanguage language = gamebaseLanguage;
        if (language == null) {
            Logger.e(TAG, "Initialize Gamebase First");
            language = new GamebaseLanguage();
        }

        return language;
    }

    /**
     * Same load-or-create pattern as the device key: preference "guest_uuid", else a new UUID that
     * is saved at once.
     */
    public String getGuestUUID() {
        if (guestUuid == null) {
            guestUuid = PreferencesUtil.PreferencesHelper.getString("guest_uuid", null);
            Logger.i(TAG, "Load guest UUID from preferences: " + guestUuid);

            if (guestUuid == null) {
                guestUuid = Utility.generateUuid();
                Logger.i(TAG, "generate guest UUID: " + guestUuid);
                PreferencesUtil.PreferencesHelper.putString("guest_uuid", guestUuid);
            }
        }

        Logger.i(TAG, "guest UUID: " + guestUuid);
        return guestUuid;
    }

    public String getOsCode() {
        return "Android";
    }

    public String getOsCodeForGamebaseServer() {
        return "AOS";
    }

    public String[] getNetworkCapabilities() {
        // The service lookup happens before the SDK check, so applicationContext must already be
        // set even on old versions.
        ConnectivityManager networkManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetwork() exists only from API 23 (M), so older devices get an empty array.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new String[0];
        }

        NetworkCapabilities networkCapabilities = networkManager.getNetworkCapabilities(networkManager.getActiveNetwork());

        if (networkCapabilities == null) {
            return new String[0];
        }

        return parseCapabilities(networkCapabilities.toString());
    }

    @Nullable
    public String getNetworkName() {
        return NetworkManager.getNetworkTypeName(applicationContext);
    }

    public String getNetworkOperatorName() {
        return DeviceInfo.getNetworkOperatorName2(applicationContext);
    }

    public String getOsVersion() {
        return DeviceInfo.getOsVersion();
    }

    public String getSDKVersion() {
        return "2.65.0";
    }

    public String getServerApiVersion() {
        return serverApiVersion;
    }

    /**
     * Maps "alpha" and "beta" to their URL sets; "real" and any other value fall through to the
     * real URLs. Arrays.asList returns a fixed-size view backed by the ServerUrls array, not a
     * copy.
     */
    public List<String> getServerUrlList() {
        String zoneType = getZoneType();
        String[] serverUrlList;
        switch (zoneType) {
            case "alpha":
                serverUrlList = ServerUrls.alphaUrls;
                break;
            case "beta":
                serverUrlList = ServerUrls.betaUrls;
                break;
            case "real":
            default:
                serverUrlList = ServerUrls.realUrls;
                break;
        }

        return Arrays.asList(serverUrlList);
    }

    public String getStoreCode() {
        return storeCode;
    }

    /**
     * Null or empty becomes "real", and so does any value ZoneUtil.isCurrentClassName rejects; the
     * replacement is written back to the field, so the check is repeated on each call.
     */
    public String getZoneType() {
        if (zoneType == null || zoneType.isEmpty()) {
            zoneType = "real";
        }

        if (!ZoneUtil.isCurrentClassName(zoneType)) {
            zoneType = "real";
        }

        return zoneType;
    }

    void setAppVersion(final String version) {
        this.appVersion = version;
    }

    void setGameEngine(final String engine) {
        this.gameEngine = engine;
    }

    public void initialize(final Context context, final GamebaseLanguage language) {
        applicationContext = context;
        gamebaseLanguage = language;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    void setServerApiVersion(final String serverApiVersion) {
        this.serverApiVersion = serverApiVersion;
    }

    /**
     * A code equal to the current one ignoring case (e.g. "GG" then "gg") returns without
     * notifying. Otherwise a non-empty code is accepted if the core is not yet initialized, or if
     * the IAP console has an id for it; acceptance stores it and sends a changed result. Every
     * other case, including null and "", leaves the field untouched, logs a warning and sends a
     * wrong-code result with null passed as the text "null".
     */
    protected void setStoreCode(final String storeCode) {
        String previousStoreCode = this.storeCode;
        if (previousStoreCode != null && previousStoreCode.equalsIgnoreCase(storeCode)) {
            return;
        }

        if (storeCode != null && !storeCode.equalsIgnoreCase("")
                && (false == GamebaseCore.getInstance().isInitialized() || hasIapAppId(storeCode))) {
            this.storeCode = storeCode;
            notifyStoreCodeChanged(previousStoreCode, storeCode);
            return;
        }

        Logger.w(TAG, "Set store code to '" + (storeCode == null ? "null" : storeCode) + "'." +
                " But there is no information in TOAST IAP Console.");

        notifyWrongStoreCode(previousStoreCode, storeCode == null ? "null" : storeCode);
    }

    void setZoneType(final String zoneType) {
        this.zoneType = zoneType;
    }

    public void removeAllOnSystemInfoListener() {
        onSystemInfoListeners.clear();
    }

    public void removeOnSystemInfoListener(EventCallback onSystemInfoListener) {
        onSystemInfoListeners.remove(onSystemInfoListener);
    }

    /**
     * Store code is applied last, so listeners it notifies already see the new app id, version,
     * zone type, engine and API version.
     */
    public void setConfiguration(GamebaseConfiguration gamebaseConfiguration) {
        this.configuration = gamebaseConfiguration;
        setAppId(gamebaseConfiguration.getAppId());
        setAppVersion(gamebaseConfiguration.getAppVersion());
        setZoneType(gamebaseConfiguration.getZoneType());
        setGameEngine(gamebaseConfiguration.getGameEngine());
        setServerApiVersion(gamebaseConfiguration.getServerApiVersion());
        setStoreCode(gamebaseConfiguration.getStoreCode());
    }

    private GamebaseSystemInfo() {
    }

}
