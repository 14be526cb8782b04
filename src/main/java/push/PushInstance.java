/*
 * Keeps a static registry of push instances keyed by app key, at most one per key, and creates
 * them only after checking the push type and config. Each instance wraps a provider chosen by push
 * type, the shared PushStorage and a per-instance user id. It hands token queries, agreement
 * registration and unregistration to the registration classes, passing itself along. Stored token
 * and agreement are read back from PushStorage by push type. Creating an instance for an app key
 * that is already registered replaces the old entry unless that entry is marked default.
 */
package push;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import common.StringUtils;
import push.registration.TokenInfoQuery;
import push.registration.TokenRegistrar;
import push.registration.TokenUnregistrar;
import storage.PushStorage;

public class PushInstance {
    private static final String TAG = "CynoVioPushInstance";
    /**
     * Guarded by the class lock: getInstance and create are static synchronized, so lookups and
     * replacements never interleave.
     */
    private static final Map<String, PushInstance> instances = new HashMap<>();

    private final Context context;
    private PushMarker extra;
    private final PushConfig config;
    private final PushStorage manager;
    private final PushProvider pushProvider;
    private String userId;
    private boolean defaultInstance;

    private PushInstance(String pushType, PushConfig pushConfig) {
        Context context = pushConfig.getContext();

        // Prefers the application context, since the instance lives in a static map and should not
        // hold an Activity; falls back to the given context when getApplicationContext returns
        // null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = PushStorage.getInstance(this.context);
        this.pushProvider = PushProviderFactory.create(this.context, pushType);
        this.config = pushConfig;
    }

    /**
     * Returns null when no instance was created for this app key.
     */
    public static synchronized PushInstance getInstance(String appKey) {
        return instances.get(appKey);
    }

    public static synchronized PushInstance create(String pushType, PushConfig config) {
        validatePushType(pushType);
        validateConfig(config);

        // Check if there is a push instance with appKey
        final String appKey = config.getAppKey();
        // A duplicate key only logs a warning and is then overwritten below, unless the existing
        // instance is the default; PushManager.initialize clears the default flag on its old
        // instance before calling create, so that path can replace it.
        if (instances.containsKey(appKey)) {
            PushLog.warning(TAG, "ToastPushInstance of the same AppKey already exists!");
            PushInstance existsInstance = instances.get(appKey);
            // Not allowed to replace default instance
            if (existsInstance != null && existsInstance.isDefault()) {
                throw new IllegalStateException("Default ToastPushInstance cannot be reinitialized. Please use \"ToastPush#initialize\"");
            }
        }

        PushInstance instance = new PushInstance(pushType, config);
        instances.put(appKey, instance);

        return instance;
    }

    private static void validatePushType(String pushType) {
        // Only the exact strings FCM and ADM pass; a null pushType throws NullPointerException
        // here rather than IllegalStateException.
        if (!pushType.equals("FCM") && !pushType.equals("ADM")) {
            throw new IllegalStateException("Invalid push type.");
        }
    }

    private static void validateConfig(PushConfig config) {
        // PushConfig.Builder.build fills an empty country and language from defaults but leaves an
        // empty app key as is, which this check rejects.
        if (StringUtils.isEmpty(config.getAppKey())
                || StringUtils.isEmpty(config.getCountry())
                || StringUtils.isEmpty(config.getLanguage())) {
            PushLog.info(TAG, "Invalid configuration.");
            throw new IllegalStateException("Invalid configuration.");
        }
    }

    public PushConfig getConfig() {
        return config;
    }

    public NotificationAgreement getAgreement() {
        // Looked up in storage by push type only; the app key takes no part in the lookup.
        return this.manager.getAgreement(this.context, pushProvider.getPushType());
    }

    public String getPushToken() {
        return this.manager.getToken(this.context, pushProvider.getPushType());
    }

    public String getPushType() {
        return pushProvider.getPushType();
    }

    public PushProvider getProvider() {
        return pushProvider;
    }

    public PushMarker getExtra() {
        return extra;
    }

    public String getUserId() {
        return this.userId;
    }

    public boolean isDefault() {
        return this.defaultInstance;
    }

    /**
     * Package-private; PushManager sets it true on the instance it creates and false on the
     * default instance it replaces.
     */
    void setDefault(boolean defaultInstance) {
        this.defaultInstance = defaultInstance;
    }

    public void requestDeviceToken(@NonNull Context context, @Nullable DeviceResultCallback callback) {
        new TokenInfoQuery(context, this, callback).query();
    }

    public void updateAgreement(@NonNull Context context, @NonNull NotificationAgreement agreement, @Nullable UserResultCallback callback) {
        new TokenRegistrar(context, this, agreement, callback).register();
    }

    public void setUserId(@Nullable String newUserId) {
        this.userId = newUserId;
    }

    public void deregister(@NonNull Context context, @Nullable final StringResultCallback callback) {
        // Wraps the caller's callback so a successful unregistration first clears the stored token
        // for this push type, then forwards the same result and string unchanged.
        new TokenUnregistrar(context, this, new StringResultCallback() {
            @Override
            public void onResult(@NonNull PushResult result, @Nullable String push) {
                if (result.isSuccess()) {
                    manager.setToken(context, getPushType(), null);
                }
                // The callback is nullable.
                if (callback != null) {
                    callback.onResult(result, push);
                }
            }
        }).unregister();
    }
}
