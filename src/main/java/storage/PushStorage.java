/*
 * Keeps the push library's settings and the per-push-type registration state in one private
 * SharedPreferences file, reached through a single process-wide instance. Each setter opens its
 * own editor and ends with apply(), so the disk write happens in the background and each call
 * commits on its own. Getters read the in-memory preferences, so a value just applied is visible
 * to them at once. Tokens are kept under "token." plus the push type, and agreements as three
 * boolean keys under "agreement." plus the push type, so each push type's state stays separate.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import core.ServiceZone;
import push.NotificationAgreement;

/**
 * The push library's persistent store (app key, service zone, country and language settings,
 * user id, and the registered token and agreement of each push type). Registration saves the
 * token and agreement here and unregistration clears the token.
 */
public final class PushStorage {
    /**
     * Created lazily by getInstance and never replaced, so the first caller decides which Context
     * backs the store for the rest of the process.
     */
    private static PushStorage instance;

    private final SharedPreferences preferences;

    private PushStorage(Context context) {
        // Every instance reads and writes this one file; MODE_PRIVATE limits access to the app
        // itself.
        this.preferences = context.getSharedPreferences("cynovio.push", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two first calls cannot build two instances; once the instance exists, later
     * calls ignore the context they pass.
     */
    public static synchronized PushStorage getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of a possibly short-lived one. The context
            // that was passed in is used only when getApplicationContext returns null.
            Context appContext = context.getApplicationContext();
            instance = new PushStorage(appContext != null ? appContext : context);
        }
        return instance;
    }

    public String getToken(Context context, String pushType) {
        // Null when no token was stored for this push type, or after setToken with a null token
        // removed it.
        return preferences.getString("token." + pushType, null);
    }

    /**
     * A null token removes the stored one.
     */
    public void setToken(Context context, String pushType, String token) {
        if (token == null) {
            preferences.edit().remove("token." + pushType).apply();
        } else {
            preferences.edit().putString("token." + pushType, token).apply();
        }
    }

    /**
     * The stored agreement of the push type, or null when none was stored.
     */
    public NotificationAgreement getAgreement(Context context, String pushType) {
        String key = "agreement." + pushType;
        // The notification key alone marks a stored agreement, because setAgreement always writes
        // all three keys together; the false defaults below never apply to a stored agreement.
        if (!preferences.contains(key + ".notification")) {
            return null;
        }
        return NotificationAgreement.builder(preferences.getBoolean(key + ".notification", false))
                .setAdvertisementAllowed(preferences.getBoolean(key + ".advertisement", false))
                .setNightAdvertisementAllowed(preferences.getBoolean(key + ".nightAdvertisement", false))
                .build();
    }

    /**
     * All three flags go through one editor and one apply, so a reader never sees only some of
     * them. A null agreement throws NullPointerException on the first getter.
     */
    public void setAgreement(Context context, String pushType, NotificationAgreement agreement) {
        String key = "agreement." + pushType;
        preferences.edit()
                .putBoolean(key + ".notification", agreement.isNotificationAllowed())
                .putBoolean(key + ".advertisement", agreement.isAdvertisementAllowed())
                .putBoolean(key + ".nightAdvertisement", agreement.isNightAdvertisementAllowed())
                .apply();
    }

    public void setUserId(String userId) {
        preferences.edit().putString("userId", userId).apply();
    }

    public void setAppKey(String appKey) {
        preferences.edit().putString("appKey", appKey).apply();
    }

    public String getAppKey() {
        return preferences.getString("appKey", null);
    }

    public void setServiceZone(ServiceZone serviceZone) {
        // Stored by enum name, so getServiceZone returns that name as a String rather than the
        // enum.
        preferences.edit().putString("serviceZone", serviceZone.name()).apply();
    }

    public String getServiceZone() {
        return preferences.getString("serviceZone", null);
    }

    public void setCountry(String country) {
        preferences.edit().putString("appSecret", country).apply();
    }

    public void setLanguage(String language) {
        preferences.edit().putString("senderId", language).apply();
    }
}
