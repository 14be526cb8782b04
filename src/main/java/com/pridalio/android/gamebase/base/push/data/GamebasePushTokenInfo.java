/*
 * Immutable record of a registered push token with its context: provider type, token, user, device
 * country, timezone, registration time as text, language and the push agreement in force. All
 * eight fields are final and set in one constructor with no checks, so any of them may be null.
 */
package com.pridalio.android.gamebase.base.push.data;

import com.pridalio.android.gamebase.base.ValueObject;

public class GamebasePushTokenInfo extends ValueObject {
    public final String pushType;
    public final String token;
    public final String userId;
    public final String deviceCountryCode;
    public final String timezone;
    public final String registeredDateTime;
    public final String languageCode;
    public final GamebasePushAgreement agreement;

    public GamebasePushTokenInfo(String pushType, String token, String userId, String deviceCountryCode, String timezone, String registeredDateTime, String languageCode, GamebasePushAgreement agreement) {
        this.pushType = pushType;
        this.token = token;
        this.userId = userId;
        this.deviceCountryCode = deviceCountryCode;
        this.timezone = timezone;
        this.registeredDateTime = registeredDateTime;
        this.languageCode = languageCode;
        this.agreement = agreement;
    }
}
