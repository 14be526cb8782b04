package com.pridalio.android.gamebase.base.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.protocols.IntentProtocol;
import com.pridalio.android.gamebase.base.web.protocols.MarketProtocol;
import com.pridalio.android.gamebase.scheme.CustomSchemeHandler;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A interceptor class to handle {@link WebView} url request.
 *
 */
public class WebProtocolHandler implements Parcelable, CustomSchemeHandler {

    private final static String TAG = "WebProtocolHandler";

    private final Map<String, CustomSchemeHandler> mWebProtocolList = new ConcurrentHashMap<>();

    /**
     * Registered with an empty authority, so these handlers match their scheme whatever the
     * authority is.
     */
    public WebProtocolHandler() {
        setProtocol(IntentProtocol.SCHEME, IntentProtocol.EMPTY_AUTHORITY, new IntentProtocol());
        setProtocol(MarketProtocol.SCHEME, MarketProtocol.EMPTY_AUTHORITY, new MarketProtocol());
    }

    // Registers the handler, replacing any existing one for the same key.
    public void setProtocol(String scheme, String host, CustomSchemeHandler protocolHandler) {
        // Create key based on passed parameters.
        String key = makeKey(scheme, host);

        mWebProtocolList.put(key, protocolHandler);
    }

    // Deletes the registered processor.
    public void removeProtocol(String scheme, String host) {
        // Create key based on passed parameters.
        String key = makeKey(scheme, host);

        // Deleted whether it's there or not.
        mWebProtocolList.remove(key);
    }

    public String makeKey(String scheme, String authority) {
        // A missing authority is treated as an empty string.
        if (authority == null) {
            authority = "";
        }

        return (scheme + "://" + authority).toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView view, String url) {
        Logger.d(TAG, "shouldHandleCustomScheme()");

        // Null or an empty string is not handled.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // Parse uri.
        Uri uri = Uri.parse(url);
        // A scheme-only registration is tried first, so it wins over a scheme-plus-authority one
        // for the same scheme.
        String key = makeKey(uri.getScheme(), null);

        // If no handler is registered for the scheme alone, look up scheme and authority.
        CustomSchemeHandler protocolHandler = mWebProtocolList.get(key);
        if (protocolHandler == null) {
            key = makeKey(uri.getScheme(), uri.getAuthority());
            protocolHandler = mWebProtocolList.get(key);
        }

        Logger.v(TAG, "key: " + key);

        // Whether it is processed or not.
        if (protocolHandler != null) {
            return protocolHandler.shouldHandleCustomScheme(activity, view, url);
        } else {
            Logger.v(TAG, "Not found protocol");
            return false;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each handler is written under its own key, so every registered handler must itself be
        // parcelable.
        Set<String> keys = mWebProtocolList.keySet();
        Bundle bundle = new Bundle();

        for (String key : keys) {
            bundle.putParcelable(key, mWebProtocolList.get(key));
        }

        dest.writeBundle(bundle);
    }

    /**
     * Adds to the current entries instead of clearing them. A key already present is overwritten.
     */
    public void readFromParcel(Parcel source) {
        Bundle bundle = source.readBundle(WebProtocolHandler.class.getClassLoader());
        for (String key : bundle.keySet()) {
            mWebProtocolList.put(key, (CustomSchemeHandler)bundle.getParcelable(key));
        }
    }

    public static Parcelable.Creator<WebProtocolHandler> CREATOR =
            new Parcelable.Creator<WebProtocolHandler>() {

                @Override
                public WebProtocolHandler createFromParcel(Parcel source) {
                    // The constructor has already registered the defaults, so entries read from
                    // the parcel override them by key.
                    WebProtocolHandler handler = new WebProtocolHandler();
                    handler.readFromParcel(source);
                    return handler;
                }

                @Override
                public WebProtocolHandler[] newArray(int size) {
                    return new WebProtocolHandler[size];
                }
            };

}
