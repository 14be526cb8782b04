/*
 * Immutable record of a user's push consent: for push itself, daytime ad messages and night ad
 * messages, each a final flag set once in the constructor.
 */
package com.pridalio.android.gamebase.base.push.data;

import com.pridalio.android.gamebase.base.ValueObject;

public class GamebasePushAgreement extends ValueObject {
    public final boolean pushEnabled;
    public final boolean adAgreement;
    public final boolean adAgreementNight;

    public GamebasePushAgreement(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight) {
        this.pushEnabled = pushEnabled;
        this.adAgreement = adAgreement;
        this.adAgreementNight = adAgreementNight;
    }
}
