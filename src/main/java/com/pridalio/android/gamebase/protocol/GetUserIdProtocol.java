/*
 * Answers a page's custom-scheme request by calling the page's named callback with the current
 * user ID from Gamebase.getUserID(), wrapped in double quotes and run through loadUrl. The class
 * holds no state, so writeToParcel writes nothing and CREATOR just builds a new instance.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.scheme.CustomSchemeHandler;

public class GetUserIdProtocol implements CustomSchemeHandler {

    public static final String SCHEME = "gamebase";

    public static final String API_GET_USER_ID = "getuserid";

    public static Parcelable.Creator<GetUserIdProtocol> CREATOR = new Parcelable.Creator<GetUserIdProtocol>() {
        @Override
        public GetUserIdProtocol createFromParcel(Parcel source) {
            return new GetUserIdProtocol();
        }

        @Override
        public GetUserIdProtocol[] newArray(int size) {
            return new GetUserIdProtocol[size];
        }
    };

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
        // The call is made only when callback is non-empty and matches CALLBACK_NAME. For example,
        // callback=onId runs javascript:onId("<id>"). Otherwise nothing runs, but true is still
        // returned.
        if (!TextUtils.isEmpty(callbackParam) && CALLBACK_NAME.matcher(callbackParam).matches()) {
            final String javascript = "javascript:" + callbackParam + "(" + "\"" + Gamebase.getUserID() + "\"" + ")";
            targetWebView.loadUrl(javascript);
        }
        return true;
    }

    /**
     * Empty to match CREATOR, which reads nothing from the Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
