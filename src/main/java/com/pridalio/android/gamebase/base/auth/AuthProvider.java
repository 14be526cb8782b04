package com.pridalio.android.gamebase.base.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.gamebase.auth.AuthProviderConfiguration;
import app.gamebase.auth.AuthProviderCredential;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Contract for a login provider adapter: AuthProviderManager loads one per IdP, initializes it
 * with the IdP's configuration and asks it to log in, log out and withdraw through the callbacks
 * below.
 */
public interface AuthProvider {

    /**
     * onCancel carries the Intent the sign-in screen returned, when there is one.
     */
    public interface LoginCallback {
        void onSuccess(AuthProviderCredential credential, AuthProviderProfile profile);

        void onFailure(GamebaseException error);

        void onCancel(Intent i);
    }

    /**
     * Logout and withdraw share one shape: a cancel outcome separate from failure.
     */
    public interface LogoutCallback {
        void onSuccess();

        void onError(GamebaseException error);

        void onCancel();
    }

    public interface WithdrawCallback {
        void onSuccess();

        void onError(GamebaseException error);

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

    GamebaseException getInitializeError();

    String getUserId();

    String getAccessToken();

    AuthProviderProfile getProfile();

    void initialize(Context context, AuthProviderConfiguration configuration);

    void login(Activity activity, AuthProviderConfiguration configuration, LoginCallback callback);

    void logout(Activity activity, LogoutCallback callback);

    void withdraw(Activity activity, WithdrawCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
