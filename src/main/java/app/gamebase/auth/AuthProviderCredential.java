package app.gamebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The type Auth provider credential.
 */
public class AuthProviderCredential {

    /**
     * The Values.
     */
    @NonNull
    private final Map<String, Object> values;

    /**
     * Creates an instance from a copy of the given values. The provider name is converted to small letters.
     *
     * @param values the values
     */
    public AuthProviderCredential(@Nullable final Map<String, Object> values) {
        // The map is copied, so changes the caller makes to its own map afterwards do not reach
        // this credential.
        if (values != null) {
            final Map<String, Object> valuesClone = new HashMap<>(values);
            // Convert to small letters
            if (values.get("provider_name") != null) {
                // Locale.ROOT keeps the lowercasing the same on every device locale; under a
                // Turkish locale, for example, "I" would not map to "i". A non-String
                // provider_name throws ClassCastException.
                valuesClone.put("provider_name", ((String)(values.get("provider_name"))).toLowerCase(
                        Locale.ROOT));
            }
            this.values = valuesClone;
        } else {
            this.values = new HashMap<>();
        }
    }

    /**
     * AuthProviderCredential constructor with provider name.
     * @param providerName Provider name. The provider name is case insensitive and will be converted to small letters.
     * @param accessToken Access token. Default value is null. You don't have to specify this value.
     * @param accessTokenSecret Access token secret. Default value is null. You don't have to specify this value.
     * @param authorizationCode Authorization code. Default value is null. You don't have to specify this value.
     */
    private AuthProviderCredential(@NonNull String providerName, @Nullable String accessToken, @Nullable String accessTokenSecret, @Nullable String authorizationCode) {
        // Null tokens are stored as explicit entries. containsKey therefore returns true for these
        // keys even when the value is null.
        this.values = new HashMap<>();
        values.put("provider_name", providerName.toLowerCase(Locale.ROOT));
        values.put("access_token", accessToken);
        values.put("access_token_secret", accessTokenSecret);
        values.put("authorization_code", authorizationCode);
    }

    /**
     * AuthProviderCredential constructor from AccessToken and AccessTokenSecret
     * @param providerName Provider name. The provider name is case insensitive and will be converted to small letters.
     * @param accessToken Access token
     * @param accessTokenSecret Access token secret
     */
    public AuthProviderCredential(@NonNull String providerName, @NonNull String accessToken, @NonNull String accessTokenSecret) {
        this(providerName, accessToken, accessTokenSecret, null);
    }

    /**
     * AuthProviderCredential constructor from providerName and authorization code.
     * @param providerName provider name.
     * @param authorizationCode Authorization code.
     */
    public AuthProviderCredential(@NonNull String providerName, @NonNull String authorizationCode) {
        this(providerName, null, null, authorizationCode);
    }

    /**
     * Get AccessToken.
     * @return Access token. It can be null.
     */
    @Nullable
    public String getAccessToken() {
        return (String)values.get("access_token");
    }

    /**
     * Get IdToken.
     * @return Id token. It can be null.
     */
    @Nullable
    public String getIdToken() {
        return (String)values.get("id_token");
    }

    /**
     * Get AccessTokenSecret.
     * @return Access token secret. It can be null.
     */
    @Nullable
    public String getAccessTokenSecret() {
        return (String)values.get("access_token_secret");
    }

    /**
     * Get AuthorizationCode.
     * @return Authorization code. It can be null.
     */
    @Nullable
    public String getAuthorizationCode() {
        return (String)values.get("authorization_code");
    }

    /**
     * Get code verifier.
     *
     * @return the code verifier
     */
    @Nullable
    public String getCodeVerifier() {
        return (String)values.get("code_verifier");
    }

    /**
     * Get extra parameters.
     *
     * @return the extra params
     */
    public Map<String, Object> getExtraParams() {
        // The cast is unchecked. A non-Map stored under extra_params throws ClassCastException.
        return (Map)values.get("extra_params");
    }

    /**
     * Get ProviderName.
     * @return Provider name
     */
    @Nullable
    public String getProviderName() {
        if (!values.containsKey("provider_name")) {
            return null;
        }

        // Lowercasing is repeated here because getMap exposes the live map, which callers may
        // change after construction.
        return ((String)values.get("provider_name")).toLowerCase(Locale.ROOT);
    }

    /**
     * Get Sub code.
     *
     * @return the sub code
     */
    public String getSubCode() {
        return (String)values.get("sub_code");
    }

    /**
     * Get member one time session
     *
     * @return the member one time session
     */
    public String getMemberOneTimeSession() {
        return (String)values.get("member_one_time_session");
    }

    /**
     * Get Map of the credential.
     * @return Map of the credential.
     */
    @NonNull
    public Map<String, Object> getMap() {
        // This returns the internal map, not a copy. Writes to it change this credential.
        return values;
    }

    /**
     * Returns a string representation of the object.
     * In general, the toString method returns a string that "textually represents" this object.
     * The result should be a concise but informative representation that is easy for a person to read.
     * @return A string representation of the object
     */
    @NonNull
    @Override
    public String toString() {
        return values.toString();
    }

    /**
     * Returns true if this map contains a mapping for the specified key.
     * @param key The key whose presence in this map is to be tested
     * @return true if this map contains a mapping for the specified key
     */
    public boolean containsKey(@NonNull String key) {
        return values.containsKey(key);
    }

    /**
     * Returns the value to which the specified key is mapped, or null if this map contains no mapping for the key.
     * @param key the key whose associated value is to be returned
     * @return the value to which the specified key is mapped, or null if this map contains no mapping for the key
     */
    @Nullable
    public Object get(@NonNull String key) {
        return values.get(key);
    }
}
