package com.pridalio.android.gamebase.error.data;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;

/**
 * What a required-update popup shows: the message, the store page to install from and the page
 * with the update's details. A launching error carries it as the JSON extra "updateInfo".
 */
public class UpdateInfo extends ValueObject {
    /**
     * The extra's name on the exception; it must match the name the launching error uses.
     */
    private static final String ERROR_KEY = "updateInfo";

    public String message;
    public String installUrl;
    public String detailUrl;

    /**
     * marketUrl becomes installUrl and forceUpdateDetailUrl becomes detailUrl, matching
     * LaunchingInfo.getMarketUrl and getForceUpdateDetailUrl.
     */
    public static UpdateInfo from(String message, String marketUrl, String forceUpdateDetailUrl) {
        UpdateInfo info = new UpdateInfo();
        info.message = message;
        info.installUrl = marketUrl;
        info.detailUrl = forceUpdateDetailUrl;
        return info;
    }

    /** Null when the exception carries no update info (or carries it unreadable). */
    public static UpdateInfo from(GamebaseException exception) {
        if (exception == null) {
            return null;
        }
        try {
            // An empty string counts as absent, just like a missing extra.
            String json = exception.getExtraString(ERROR_KEY);
            return json == null || json.isEmpty() ? null : fromJson(json, UpdateInfo.class);
        } catch (Exception ignore) {
            return null;
        }
    }
}
