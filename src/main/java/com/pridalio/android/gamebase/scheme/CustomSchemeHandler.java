package com.pridalio.android.gamebase.scheme;

import android.app.Activity;
import android.os.Parcelable;
import android.webkit.WebView;

import java.util.regex.Pattern;

/**
 * Extends Parcelable so handlers can be written into WebProtocolHandler's parcel bundle and
 * restored from it.
 */
public interface CustomSchemeHandler extends Parcelable {

    /**
     * The form a page's callback name may take in the script a handler runs (names, dots and
     * bracketed keys, such as window.cb['x']); anything else is not run.
     */
    Pattern CALLBACK_NAME = Pattern.compile("[\\w$.\\[\\]']+");

    /**
     * Check whether the input url protocol corresponds.
     *
     * @param activity activity This activity
     * @param view this webview
     * @param url url Requested url
     * @return Whether protocol processing is complete.
     */
    boolean shouldHandleCustomScheme(Activity activity, WebView view, String url);
}
