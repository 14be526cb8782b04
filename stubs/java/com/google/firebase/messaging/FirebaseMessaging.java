package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * Stand-in for Firebase Cloud Messaging's token source (firebase-messaging is not served here).
 * It mints a registration token on this device, keeps it until deleteToken(), and, like the real
 * service, fails with SERVICE_NOT_AVAILABLE while the device has no network.
 */
public class FirebaseMessaging {
    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    /**
     * Stand-in for the app-wide instance (the real one finds the app through FirebaseApp); the
     * token lives in the app's preferences, so every instance sees the same one.
     */
    public static FirebaseMessaging getInstance(Context context) {
        return new FirebaseMessaging(context.getApplicationContext());
    }

    public Task<String> getToken() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
        SharedPreferences preferences = preferences();
        String token = preferences.getString("token", null);
        if (token == null) {
            // A 32-byte random value as 64 hex digits made on the device, unlike Firebase, whose
            // tokens are issued by its servers.
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                builder.append(String.format("%02x", b));
            }
            token = builder.toString();
            preferences.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }

    public Task<Void> deleteToken() {
        preferences().edit().remove("token").apply();
        return Tasks.forResult(null);
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("firebase.messaging.standin", Context.MODE_PRIVATE);
    }
}
