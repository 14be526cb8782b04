/*
 * Holds the details of a ban and hands them to a page in a WebView. When the page opens a
 * custom-scheme URL, shouldHandleCustomScheme reads the URL's callback query parameter and runs it
 * as a script call with all twelve stored strings as arguments. Each argument goes through quote,
 * which MaintenanceProtocol also uses. writeToParcel and CREATOR carry the same twelve values
 * through a Bundle, so both must use the same keys.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.scheme.CustomSchemeHandler;

public class BanDetailProtocol implements CustomSchemeHandler {

    public static final String TAG = "BanDetailProtocol";

    public static final String SCHEME = "gamebase";

    public static final String API_GET_BAN_INFO = "getBanInfo";

    /**
     * Rebuilds an instance from the Bundle written by writeToParcel, passing the values in
     * constructor order. A key that is absent reads back as null.
     */
    public static Parcelable.Creator<BanDetailProtocol> CREATOR = new Parcelable.Creator<BanDetailProtocol>() {
        @Override
        public BanDetailProtocol createFromParcel(Parcel source) {
            Bundle bundle = source.readBundle(BanDetailProtocol.class.getClassLoader());
            return new BanDetailProtocol(
                    bundle.getString("title"),
                    bundle.getString("description"),
                    bundle.getString("user_id_label"),
                    bundle.getString("user_id"),
                    bundle.getString("reason_label"),
                    bundle.getString("reason"),
                    bundle.getString("date_label"),
                    bundle.getString("date"),
                    bundle.getString("detail"),
                    bundle.getString("cs_url_replace_text"),
                    bundle.getString("cs_url"),
                    bundle.getString("cs_email")
            );
        }

        @Override
        public BanDetailProtocol[] newArray(int size) {
            return new BanDetailProtocol[size];
        }
    };

    /**
     * All fields are final and may be null. Their order matches the constructor parameters and the
     * callback arguments.
     */
    private final String title;

    private final String description;

    private final String userIdLabel;
    private final String userId;

    private final String reasonLabel;
    private final String reason;

    private final String dateLabel;
    private final String date;

    private final String detail;

    private final String csUrlReplaceText;
    private final String csUrl;

    private final String csEmail;

    /**
     * Receives the result of evaluateJavascript once the script has run, and logs it at debug
     * level next to the script that produced it.
     */
    private static void logJsResult(String javascript, String result) {
        Logger.d(TAG, "evaluateJavascript(" + javascript + ", " + result + ")");
    }

    public BanDetailProtocol(String title, String description,
                             String userIdLabel, String userId,
                             String reasonLabel, String reason,
                             String dateLabel, String date,
                             String detail,
                             String csUrlReplaceText, String csUrl,
                             String csEmail) {
        this.title = title;
        this.description = description;
        this.userIdLabel = userIdLabel;
        this.userId = userId;
        this.reasonLabel = reasonLabel;
        this.reason = reason;
        this.dateLabel = dateLabel;
        this.date = date;
        this.detail = detail;
        this.csUrlReplaceText = csUrlReplaceText;
        this.csUrl = csUrl;
        this.csEmail = csEmail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity targetActivity,
                                            WebView targetWebView,
                                            final String url) {
        Uri uri = Uri.parse(url);
        String callbackParam = uri.getQueryParameter("callback");
        // An empty or absent callback only produces a warning here. It does not return.
        if (TextUtils.isEmpty(callbackParam)) {
            Logger.w(TAG, "BanInfo callback parameter is empty.");
        }

        // The null check keeps the matcher from being given null. A name that fails CALLBACK_NAME
        // stops the method before any script is built.
        if (callbackParam != null && !CALLBACK_NAME.matcher(callbackParam).matches()) {
            Logger.w(TAG, "BanInfo callback parameter is not a name.");
            return true;
        }

        // With callback=show, the script is javascript:show("…", "…", …), with the twelve quoted
        // values in field order, from title to csEmail.
        final String successJavascript = "javascript:" + callbackParam + "(" +
                quote(title) + ", " +
                quote(description) + ", " +
                quote(userIdLabel) + ", " +
                quote(userId) + ", " +
                quote(reasonLabel) + ", " +
                quote(reason) + ", " +
                quote(dateLabel) + ", " +
                quote(date) + ", " +
                quote(detail) + ", " +
                quote(csUrlReplaceText) + ", " +
                quote(csUrl) + ", " +
                quote(csEmail) +
                ")";
        Logger.d(TAG, "call " + successJavascript);

        // evaluateJavascript runs asynchronously, so logJsResult fires later. Both shown paths
        // return true.
        targetWebView.evaluateJavascript(successJavascript, (result) -> logJsResult(successJavascript, result));
        return true;
    }

    /**
     * The value as a script string literal: quotes (single ones too), backslashes and line breaks
     * are escaped, so the text stays one argument.
     */
    static String quote(String value) {
        // String.valueOf turns a null field into the text null, so the page receives a quoted
        // string rather than a script null.
        return JsonUtil.toJson(String.valueOf(value));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The keys must stay identical to those read in CREATOR, or those values come back as
        // null.
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("description", description);
        bundle.putString("user_id_label", userIdLabel);
        bundle.putString("user_id", userId);
        bundle.putString("reason_label", reasonLabel);
        bundle.putString("reason", reason);
        bundle.putString("date_label", dateLabel);
        bundle.putString("date", date);
        bundle.putString("detail", detail);
        bundle.putString("cs_url_replace_text", csUrlReplaceText);
        bundle.putString("cs_url", csUrl);
        bundle.putString("cs_email", csEmail);
        dest.writeBundle(bundle);
    }
}
