package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Why and until when a user is banned, as the gateway sends it with a banned-member error (the
 * "ban" entry of the response's errorExtras, which ApiResponse copies into the exception's extras).
 */
public class BanInfo extends ValueObject {
    public String userId;
    public String banType;
    /**
     * Both dates are epoch milliseconds, shown through java.util.Date. An endDate of 0 or less
     * means the dialog shows no end date.
     */
    public long beginDate;
    public long endDate;
    public String message;
    public String csInfo;
    public String csUrl;

    /** Null unless the exception is a banned-member error that carries the ban entry. */
    public static BanInfo from(GamebaseException exception) {
        // A null exception or any other error code gives null.
        if (exception == null || exception.getCode() != GamebaseError.BANNED_MEMBER) {
            return null;
        }
        String json = exception.getExtraString("ban");
        // A missing or empty ban extra gives null rather than an empty BanInfo.
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return ValueObject.fromJson(json, BanInfo.class);
        } catch (Exception e) {
            return null;
        }
    }
}
