package com.pridalio.android.gamebase.base.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.gamebase.auth.AuthProviderConfiguration;
import app.gamebase.auth.AuthProviderCredential;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Contract for a login provider adapter. login takes no callback, unlike linkAccount, logout and
 * withdraw.
 */
public interface AuthProvider {

    /**
     * onIntentRequired hands an Intent back to the caller instead of finishing with success or
     * failure.
     */
    public interface LoginCallback {
        void onSuccess(AuthProviderCredential credential, AuthProviderProfile profile);

        void onFailure(GamebaseException error);

        void onIntentRequired(Intent i);
    }

    /**
     * Logout and withdraw share one shape: a cancel outcome separate from failure.
     */
    public interface LogoutCallback {
        void onSuccess();

        void onFailure(GamebaseException error);

        void onCancel();
    }

    public interface WithdrawCallback {
        void onSuccess();

        void onFailure(GamebaseException error);

        void onCancel();
    }

    /**
     * Provider identifiers are lowercase strings.
     */
    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";
    public static final String LINE = "line";
    public static final String TWITTER = "twitter";
    public static final String APPLEID = "appleid";
    public static final String GUEST = "guest";
    public static final String NAVER = "naver";
    public static final String HANGAME = "hangame";
    public static final String KAKAOGAME = "kakaogame";
    public static final String WEIBO = "weibo";

    String getProviderName();

    String getAdapterVersion();

    boolean isLoggedIn();

    GamebaseException getError();

    String getUserId();

    String getAccessToken();

    AuthProviderProfile getProfile();

    void login(Context context, AuthProviderConfiguration configuration);

    void linkAccount(Activity activity, AuthProviderConfiguration configuration, LoginCallback callback);

    void logout(Activity activity, LogoutCallback callback);

    void withdraw(Activity activity, WithdrawCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
