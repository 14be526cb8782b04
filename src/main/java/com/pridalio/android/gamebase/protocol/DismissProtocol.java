/*
 * Custom scheme handler that closes the web view whenever it fires. It implements the parcel
 * methods but holds no state, so writeToParcel writes nothing and CREATOR builds a fresh instance
 * from any parcel.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.scheme.CustomSchemeHandler;

public class DismissProtocol implements CustomSchemeHandler {

    public static final String SCHEME = "gamebase";

    public static final String ACTION_DISMISS = "dismiss";

    /**
     * Needed by Parcelable to recreate instances; newArray only allocates an array of nulls of the
     * given size.
     */
    public static Parcelable.Creator<DismissProtocol> CREATOR = new Parcelable.Creator<DismissProtocol>() {
        @Override
        public DismissProtocol createFromParcel(Parcel source) {
            return new DismissProtocol();
        }

        @Override
        public DismissProtocol[] newArray(int size) {
            return new DismissProtocol[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The url is not inspected. The web view on targetActivity is closed and true is returned, so
     * the scheme counts as handled.
     */
    @Override
    public boolean shouldHandleCustomScheme(Activity targetActivity,
                                            WebView targetWebView,
                                            final String url) {
        Gamebase.WebView.closeWebView(targetActivity);
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
