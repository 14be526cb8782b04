/*
 * Opens a store URL for a result and reports its return through one stored callback. openMarket2
 * stores the callback and request code, then starts an ACTION_VIEW intent. handleActivityResult
 * fires the callback when the matching result arrives. A failed launch fires it at once, and also
 * shows a toast when no app can handle the URL.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;

/**
 * 스토어 UI 표시 담당
 * 
 */
final class MarketOpener {

    public interface MarketCallback {
        void onFinished();
    }

    private MarketCallback callback;
  private int requestCode;

  public MarketOpener() {}

    public void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results with other request codes are ignored, because LaunchingStatusPopup forwards
        // every result here.
        if (requestCode != this.requestCode) {
      return;
    }
        Logger.d("MarketOpener",
                "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ')');

        onMarketClosed();
  }

    private void onMarketClosed() {
        Logger.d("MarketOpener", "Closed");
        // Clearing the callback makes the close fire once, even if a result follows a failed
        // launch.
        if (callback != null) {
            callback.onFinished();
            callback = null;
  }
    }

    public void showMarketNotExistToast(final Activity activity) {
        final String message = GamebaseSystemInfo.getInstance()
                .getGamebaseLanguage()
                .getLocalizedStringValue("android_launching_market_app_not_exist_message");
        SimpleToast.showToast(activity.getApplicationContext(), message, Toast.LENGTH_LONG);
  }

    void openMarket2(final Activity activity, final String marketUrl, final MarketCallback closeCallback,
                    final int requestCode) {
        Logger.d("MarketOpener", "openMarket(" + marketUrl + ")");
        this.callback = closeCallback;
        this.requestCode = requestCode;

        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(marketUrl));

            activity.startActivityForResult(intent, this.requestCode);
        } catch (final ActivityNotFoundException e) {
            Logger.w("MarketOpener", "openMarket(" + marketUrl + ") occur the exception");
            Logger.w("MarketOpener", e.getMessage());
            Logger.w("MarketOpener", "This device may do not have the market application.");

            showMarketNotExistToast(activity);
            onMarketClosed();
        } catch (final Exception e) {
            Logger.w("MarketOpener", "openMarket(" + marketUrl + ") occur the exception");
            Logger.w("MarketOpener", e.getMessage());
            onMarketClosed();
        }
  }
}
