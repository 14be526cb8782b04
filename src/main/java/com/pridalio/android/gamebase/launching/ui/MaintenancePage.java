/*
 * Shows the maintenance detail screen and reports its closing through a stored callback. show2
 * saves the callback and request code. For URL page types it then opens the maintenance URL in an
 * external viewer; otherwise it opens the in-app web view on a configured or bundled page and
 * passes the maintenance data through a web protocol handler. Both screens are started for a
 * result, and handleActivityResult fires the saved callback once when the matching result arrives.
 * Only one pending screen is tracked, so a second show2 replaces the first callback.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.options.WebViewOptions;
import com.pridalio.android.gamebase.launching.data.LaunchingMaintenanceInfo;
import com.pridalio.android.gamebase.protocol.MaintenanceProtocol;
import com.pridalio.android.gamebase.webview.WebViewActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * 점검 UI 표시 담당
 * 
 */
final class MaintenancePage {

  /**
   * Reads the manifest meta-data key "com.gamebase.maintenance.detail.url" once, at construction.
   * If the package lookup fails or the key is absent, detailUrl stays null.
   */
  private static class DetailUrlReader {
    private String detailUrl;

    public DetailUrlReader(final Context context) {
      try {
        final PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
          final ApplicationInfo applicationInfo =
              packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
          final Bundle metaData = applicationInfo.metaData;
          if (metaData != null) {
            this.detailUrl = metaData.getString("com.gamebase.maintenance.detail.url");
          }
        }
      } catch (final PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }

    /**
     * Returns false for both null and empty values, so an empty meta-data value falls back to the
     * asset pages.
     */
    public boolean hasDetailUrl() {
            return !TextUtils.isEmpty(detailUrl);
    }

    public String getDetailUrl() {
      return this.detailUrl;
    }
  }

    public interface MaintenanceCallback {
        void onFinished();
    }

    /**
     * Set by show2 and compared against incoming results. Until the first show2 it is 0, but a
     * result that matches then finds no callback and does nothing.
     */
    private int requestCode;
    private MaintenanceCallback callback;

    public void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode != this.requestCode) {
      return;
    }
        Logger.d("MaintenancePage",
                "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ')');

        onMaintenancePopupClosed();
  }

    /**
     * The callback is cleared after it fires, so a repeated result cannot end the flow twice.
     */
    private void onMaintenancePopupClosed() {
        Logger.d("MaintenancePage", "Closed popup");
        if (callback != null) {
            callback.onFinished();
            callback = null;
  }
    }

    /**
     * Tests for an asset by opening it: success means it exists, and an IOException means it does
     * not. The stream is closed in finally, and showLog only decides whether failures print stack
     * traces.
     */
    private boolean assetExists(final Context context, final String path, boolean showLog) {
    boolean isExist = false;
    final AssetManager assetManager = context.getResources().getAssets();
    InputStream inputStream = null;

    try {
        inputStream = assetManager.open(path);
      if (inputStream != null) {
        isExist = true;
      }
    } catch (final IOException exception) {
            if (showLog) {
          exception.printStackTrace();
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (final Exception exception) {
                    if (showLog) {
            exception.printStackTrace();
          }
        }
      }
    }

    return isExist;
  }

    private void openDetailExternalView(final Activity activity, final String url) {
        Logger.d("MaintenancePage", "showDetailExternalView()");

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Started for a result with the stored request code, so returning from the viewer fires
        // the callback through handleActivityResult.
        activity.startActivityForResult(intent, requestCode);
    }

    private void openDetailWebView(final Activity activity, final String summary, final String editedDetailUrl,
                                   final LaunchingMaintenanceInfo info) {
        Logger.d("MaintenancePage", "showDetailWebView()");

        // Packs the summary and the maintenance fields into a protocol object that the handler
        // registers under "gamebase"/"getMaintenanceInfo", so the page can request this data
        // through that protocol.
        final MaintenanceProtocol protocol = new MaintenanceProtocol(summary, info.getMessage(), info.getBeginDate(), info.getEndDate(),
                info.getTimezone(), info.getLocalBeginDate(), info.getLocalEndDate(), info.getPageTypeCode(), info.isHideDate());

        final WebProtocolHandler webProtocolHandler = new WebProtocolHandler();
        webProtocolHandler.setProtocol("gamebase", "getMaintenanceInfo", protocol);

        final String message = info.getMessage();
        final String title = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("launching_maintenance_title");

        final WebViewOptions options = new WebViewOptions(activity, WebViewActivity.class);
        options.setWebProtocolHandler(webProtocolHandler);
        options.setUrl(editedDetailUrl);
        options.setMessage(message);
        options.setPageTypeCode(info.getPageTypeCode());
        options.setBackButtonVisible(false);
        options.setTitle(title);
        options.setDebugMode(GamebaseSystemInfo.getInstance().isDebugMode());

        // The options object serves as the launch intent and uses the same request code as the
        // external path.
        activity.startActivityForResult(options, requestCode);
    }

    public void show2(final Activity activity, final String summary, final LaunchingMaintenanceInfo info, MaintenanceCallback closeCallback,
                     int requestCode) {
        Logger.d("MaintenancePage", "show()");
        final String url = info.getUrl();
        Logger.i("MaintenancePage", "url: " + url);
        // The callback and request code are stored before anything is launched, so a result that
        // arrives right away still matches.
        this.callback = closeCallback;
        this.requestCode = requestCode;

        final String pageTypeCode = info.getPageTypeCode();
    // URL and URL_PARAM, in any letter case, go to an external viewer with the info's URL; every
    // other page type uses the web view.
    if (pageTypeCode.equalsIgnoreCase("URL") ||
        pageTypeCode.equalsIgnoreCase("URL_PARAM")) {
      openDetailExternalView(activity, url);
    } else {
      final Context applicationContext = activity.getApplicationContext();

            DetailUrlReader detailUrlReader = new DetailUrlReader(activity);
            String assetString = "file:///android_asset/";
            String baseHtmlFileName = "gamebase-maintenance.html";
            String defaultHtmlValue = assetString + "Gamebase/html/maintenance/default-" + baseHtmlFileName;

            String detailUrl = detailUrlReader.hasDetailUrl() ? detailUrlReader.getDetailUrl()
                    : (assetExists(applicationContext, "Gamebase/" + baseHtmlFileName, false) ?
                    assetString + "Gamebase/" + baseHtmlFileName :
                    defaultHtmlValue);

            openDetailWebView(activity, summary, detailUrl, info);
    }
  }
}
