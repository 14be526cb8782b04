/*
 * Holds the details of a maintenance period and passes them to a page's named callback when the
 * page opens a custom-scheme URL. shouldHandleCustomScheme turns the stored epoch-millisecond
 * begin and end values into date and time strings for the display language. It then quotes them
 * with BanDetailProtocol.quote and sends them along with the message, detail text and hideDate
 * flag. The string dates, time zone and page type code travel only through the Parcel and are
 * never sent to the page. writeToParcel and CREATOR share one set of Bundle keys.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.scheme.CustomSchemeHandler;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import app.util.StringUtil;

public class MaintenanceProtocol implements CustomSchemeHandler {

    public static final String TAG = "MaintenanceProtocol";

    public static final String SCHEME = "gamebase";

    public static final String API_GET_MAINTENANCE_INFO = "getMaintenanceInfo";

    private final String message;

    private final String detailMessage;

    private final String beginDate;

    private final String endDate;

    private final String timeZone;

    /**
     * Milliseconds since the epoch, wrapped in java.util.Date when formatted, unlike the string
     * forms above them.
     */
    private final long localBeginDate;

    private final long localEndDate;

    private final String pageTypeCode;

    private final boolean hideDate;

    /**
     * Reads the Bundle written by writeToParcel. A missing string key reads back as null, a
     * missing long as 0 and a missing boolean as false.
     */
    public static Parcelable.Creator<MaintenanceProtocol> CREATOR = new Parcelable.Creator<MaintenanceProtocol>() {
        @Override
        public MaintenanceProtocol createFromParcel(Parcel source) {
            Bundle bundle = source.readBundle(MaintenanceProtocol.class.getClassLoader());
            return new MaintenanceProtocol(
                    bundle.getString("message"),
                    bundle.getString("detail_message"),
                    bundle.getString("begin_date"),
                    bundle.getString("end_date"),
                    bundle.getString("time_zone"),
                    bundle.getLong("local_begin_date"),
                    bundle.getLong("local_end_date"),
                    bundle.getString("page_type_code"),
                    bundle.getBoolean("hide_date")
            );
        }

        @Override
        public MaintenanceProtocol[] newArray(int size) {
            return new MaintenanceProtocol[size];
        }
    };

    /**
     * Used as the evaluateJavascript result callback, so every script result is logged at error
     * level, including a normal one.
     */
    private static void logError(String result) {
        Logger.e(TAG, result);
    }

    public MaintenanceProtocol(String message, String detailMessage,
                               String beginDate, String endDate, String timeZone,
                               long localBeginDate, long localEndDate,
                               String pageTypeCode, boolean hideDate) {
        this.message = message;
        this.detailMessage = detailMessage;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.timeZone = timeZone;
        this.localBeginDate = localBeginDate;
        this.localEndDate = localEndDate;
        this.pageTypeCode = pageTypeCode;
        this.hideDate = hideDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity targetActivity, WebView targetWebView, String url) {
        Uri uri = Uri.parse(url);
        String callbackParam = uri.getQueryParameter("callback");

        // Starts from the device default locale. A non-empty display language code from
        // GamebaseSystemInfo replaces it, and any exception while reading that code leaves the
        // default in place.
        Locale locale = Locale.getDefault();
        try {
            GamebaseSystemInfo systemInfo = GamebaseSystemInfo.getInstance();
            String languageCode = systemInfo.getDisplayLanguageCode();
            if (!StringUtil.isEmpty(languageCode)) {
                locale = new Locale(languageCode);
            }
        } catch (Exception e) { }

        Date beginDate = new Date(localBeginDate);
        Date endDate = new Date(localEndDate);

        // MEDIUM style for the date and LONG style for the time. Each of the two instants gives
        // one date string and one time string, so four strings in all.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.LONG, locale);

        final String beginDateTime = dateFormat.format(beginDate);
        final String beginTimeString = timeFormat.format(beginDate);
        final String endDateTime = dateFormat.format(endDate);
        final String endTimeString = timeFormat.format(endDate);

        // The formatting above runs before these checks, so it happens even when the method
        // returns early here. Both early exits return true, as does the normal path.
        if (TextUtils.isEmpty(callbackParam)) {
            Logger.w(TAG, "Maintenance callback parameter is empty.");
            return true;
        }

        if (!CALLBACK_NAME.matcher(callbackParam).matches()) {
            Logger.w(TAG, "Maintenance callback parameter is not a name.");
            return true;
        }

        // Argument order is the message, begin date, begin time, end date, end time, detail
        // message, an empty string and hideDate. hideDate is appended unquoted, so the page
        // receives the boolean true or false rather than text.
        final String successJavascript = "javascript:" + callbackParam + "(" +
                BanDetailProtocol.quote(message) + ", " +
                BanDetailProtocol.quote(beginDateTime) + ", " +
                BanDetailProtocol.quote(beginTimeString) + ", " +
                BanDetailProtocol.quote(endDateTime) + ", " +
                BanDetailProtocol.quote(endTimeString) + ", " +
                BanDetailProtocol.quote(detailMessage) + ", " +
                "\"\", " +
                hideDate +
                ")";
        Logger.d(TAG, "call " + successJavascript);

        targetWebView.evaluateJavascript(successJavascript, MaintenanceProtocol::logError);

        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stores every field, including the ones never sent to the page, so a recreated instance
        // is complete.
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("detail_message", detailMessage);
        bundle.putString("begin_date", beginDate);
        bundle.putString("end_date", endDate);
        bundle.putString("time_zone", timeZone);
        bundle.putLong("local_begin_date", localBeginDate);
        bundle.putLong("local_end_date", localEndDate);
        bundle.putString("page_type_code", pageTypeCode);
        bundle.putBoolean("hide_date", hideDate);
        dest.writeBundle(bundle);
    }
}
