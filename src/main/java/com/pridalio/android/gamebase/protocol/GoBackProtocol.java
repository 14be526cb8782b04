/*
 * Custom scheme handler that moves the web view back one page in its history. Like the dismiss
 * handler it has no fields, so the parcel methods write and read nothing.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.scheme.CustomSchemeHandler;

public class GoBackProtocol implements CustomSchemeHandler {

    public static final String SCHEME = "gamebase";

    public static final String API_GO_BACK = "goback";

    public static Parcelable.Creator<GoBackProtocol> CREATOR = new Parcelable.Creator<GoBackProtocol>() {
        @Override
        public GoBackProtocol createFromParcel(Parcel source) {
            return new GoBackProtocol();
        }

        @Override
        public GoBackProtocol[] newArray(int size) {
            return new GoBackProtocol[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity activity,
                                            WebView targetWebView,
                                            String url) {
        // If there is no back history nothing happens, yet true is still returned, so the URL
        // counts as handled either way.
        if (targetWebView.canGoBack()) {
            // Any page load still in progress is stopped before stepping back.
            targetWebView.stopLoading();
            targetWebView.goBack();
        }
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
