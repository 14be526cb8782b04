/*
 * String keys for the entries of an AuthProviderCredential, so the code that fills a credential
 * and the code that reads it use the same names.
 */
package com.pridalio.android.gamebase.base.auth;

/**
 * The constant value for the AuthProviderCredential
 */
public class AuthProviderCredentialConstants {
    public static final String IGNORE_ALREADY_LOGGED_IN = "ignore_already_logged_in";

    public static final String ACCESS_TOKEN = "access_token";
    public static final String ACCESS_TOKEN_SECRET = "access_token_secret";
    public static final String AUTHORIZATION_CODE = "authorization_code";
    public static final String CODE_VERIFIER = "code_verifier";
    /**
     * Has the same value as SUB_CODE, so both constants refer to one and the same key.
     */
    public static final String LINE_CHANNEL_REGION = "sub_code";
    public static final String SHOW_LOADING_ANIMATION = "show_loading_animation";

    public static final String THIRD_IDP_CODE = "thirdIdPCode";
    public static final String MEMBER_ONE_TIME_SESSION = "member_one_time_session";

    public static final String SUB_CODE = "sub_code";
    public static final String EXTRA_PARAMS = "extra_params";
    public static final String GAMEBASE_ACCESS_TOKEN = "gamebase_access_token";
    public static final String PROVIDER_NAME = "provider_name";
}
