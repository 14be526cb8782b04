/*
 * Opens market: URLs from a WebView in whichever app handles them. The URL is turned into a view
 * intent, narrowed by restrictToBrowsable and started from the given activity. The method returns
 * true only once startActivity succeeds. The class is stateless, so parcelling writes nothing and
 * the creator returns a new instance.
 */
package com.pridalio.android.gamebase.base.web.protocols;

import app.validation.ArgumentChecks;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.scheme.CustomSchemeHandler;

import java.net.URISyntaxException;

public class MarketProtocol implements CustomSchemeHandler {
    private static final String TAG = "MarketProtocol";

    public static final String SCHEME = "market";
    public static final String EMPTY_AUTHORITY = "";

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView view, String url) {
        Logger.d(TAG, "shouldHandleCustomScheme(" + url + ")");

        ArgumentChecks.assertNotNullOrEmpty(url, "url");

        // Parse the url as a uri
        Uri uri = Uri.parse(url);

        // Handles only URLs that match the SCHEME.
        if (uri != null && uri.getScheme().equalsIgnoreCase(SCHEME)) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    restrictToBrowsable(intent);
                    activity.startActivity(intent);
                    return true;
                }
            } catch (URISyntaxException e) {
                Logger.i(TAG, "Intent parse error.", e);
            } catch (ActivityNotFoundException e) {
                Logger.i(TAG, "No activity found to handle the intent.", e);
            }
        }

        // Returns false for other schemes, when parsing fails, or when no app handles the URL.
        return false;
    }

    /**
     * Same narrowing as in IntentProtocol: the browsable category is added and the explicit
     * component and selector are cleared, so only activities that accept browsable links can
     * receive the intent.
     */
    private static void restrictToBrowsable(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }


    public static Parcelable.Creator<MarketProtocol> CREATOR =
            new Parcelable.Creator<MarketProtocol>() {

                @Override
                public MarketProtocol createFromParcel(Parcel source) {
                    return new MarketProtocol();
                }

                @Override
                public MarketProtocol[] newArray(int size) {
                    return new MarketProtocol[size];
                }
            };
}
