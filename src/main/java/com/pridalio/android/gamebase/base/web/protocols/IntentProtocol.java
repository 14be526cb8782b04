/*
 * Opens intent: URLs from a WebView as Android intents, and falls back to the store page when the
 * target package has no launcher activity. The URL is parsed into an Intent, narrowed by
 * restrictToBrowsable, then started from the given activity. Parse and start failures are logged
 * and reported as false, so the caller can treat the URL as not handled. The class keeps no state,
 * so parcelling writes nothing and the creator builds a fresh instance.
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

public class IntentProtocol implements CustomSchemeHandler {
    private static final String TAG = "IntentProtocol";

    public static final String SCHEME = "intent";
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
                restrictToBrowsable(intent);

                if (activity.getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
                    activity.startActivity(intent);
                } else {
                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    intent1.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                    activity.startActivity(intent1);
                }

                return true;
            } catch (URISyntaxException e) {
                Logger.i(TAG, "Intent parse error.", e);
            } catch (ActivityNotFoundException e) {
                Logger.i(TAG, "No activity found for intent.", e);
            }
        }

        return false;
    }

    /**
     * Adding CATEGORY_BROWSABLE and clearing the explicit component and selector makes Android
     * resolve the intent only by its action and data, and only among activities that accept
     * browsable links.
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

    /**
     * Nothing is written because the object has no fields; createFromParcel likewise ignores the
     * parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }


    public static Parcelable.Creator<IntentProtocol> CREATOR =
            new Parcelable.Creator<IntentProtocol>() {

                @Override
                public IntentProtocol createFromParcel(Parcel source) {
                    return new IntentProtocol();
                }

                @Override
                public IntentProtocol[] newArray(int size) {
                    return new IntentProtocol[size];
                }
            };
}
