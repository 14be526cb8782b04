/*
 * Turns the status code of a launching response into UI and reports back through a PopupCallback
 * once the user is done. showLaunchingStatusPopup dispatches on the code to a toast, a localized
 * alert, the store, a detail web view or the maintenance page, and most paths end in
 * callback.onFinished. The service-closed path also finishes the activity's affinity. The store
 * and maintenance screens are started for a result, so the host activity must forward
 * onActivityResult to handleActivityResult for those paths to end. Each instance holds one
 * MarketOpener and one MaintenancePage, and each keeps only its latest callback.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.pridalio.android.gamebase.WebViewStaticApi;
import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.GamebaseLanguage;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.error.data.UpdateInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingMaintenanceInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

import app.util.StringUtil;

/**
 * 런칭 API 응답의 결과칮 대한 UI 처리 담당
 * 
 */
public final class LaunchingStatusPopup {

    /**
     * These are fields because the store and maintenance screens report back later through
     * handleActivityResult, which needs the same instances that stored the pending callbacks.
     */
    private final MarketOpener marketOpener = new MarketOpener();
    private final MaintenancePage maintenancePage = new MaintenancePage();

    /**
     * Chooses the title and button labels of the required-update dialog; only REQUIRED_UPDATE is
     * passed from inside this class.
     */
    public enum RequiredUpdatePopupType {
        REQUIRED_UPDATE,
        UNREGISTERED_CLIENT_VERSION,
    }

    /**
     * Invoked when a popup flow ends, whether by confirming, by returning from the store, by a
     * failure or by choosing later.
     */
    public interface PopupCallback {
        void onFinished();
    }

  /**
   * Reads the status code from launchingInfo and takes exactly one branch. Every branch returns
   * without waiting, so completion is reported only through callback. For example, code 202 shows
   * the status message as a toast and calls onFinished at once, while code 301 waits until the
   * user presses close.
   */
  public void showLaunchingStatusPopup(final Activity activity, final LaunchingInfo launchingInfo, final PopupCallback callback) {
    final LaunchingStatus launchingStatus = launchingInfo.getStatus();
    final int code = launchingStatus.getCode();

    switch (code) {
      case 500: {
        showCommonErrorPopup2(activity, code, callback);
        return;
      }

      // These codes need no UI and finish immediately.
      case 200:
      case 203:
      case 204: {
            callback.onFinished();
        return;
      }

      case 201: {
               showUpdateRecommendedPopup2(activity, launchingStatus.getMessage(), launchingInfo.getMarketUrl(), callback);
        return;
      }

      // A toast does not block, so onFinished follows right away, while the toast is still
      // visible.
      case 202:
      case 205: {
        SimpleToast.showToast(activity, launchingStatus.getMessage(), 1);
        callback.onFinished();
        return;
      }

      // Bundles the message, the store URL and the force-update detail URL for the non-cancelable
      // required-update dialog.
      case 300: {
        UpdateInfo updateInfo = UpdateInfo.from(launchingStatus.getMessage(),
            launchingInfo.getMarketUrl(), launchingInfo.getForceUpdateDetailUrl());
                showUpdateRequiredPopup2(activity, updateInfo, RequiredUpdatePopupType.REQUIRED_UPDATE, callback);
        return;
      }

      case 301: {
                showBlockedUserPopup2(activity, launchingStatus.getMessage(), callback);
        return;
      }

      case 302: {
                showServiceClosedPopup2(activity, launchingStatus.getMessage(), callback);
        return;
      }

      // Both codes show the maintenance alert, and the maintenance info is passed along for the
      // detail page.
      case 303:
      case 304: {
            showServiceCheckPopup2(activity, launchingStatus.getMessage(), launchingInfo.getMaintenanceInfo(), callback);
        return;
      }

      // Codes not listed are split by GamebaseCore.isHttpSuccess: accepted codes are logged and
      // let through, and the rest get the generic error popup with the code appended.
      default: {
        if (GamebaseCore.isHttpSuccess(code)) {
          Logger.w("LaunchingStatusPopup", "launchingInfo status: playable but undefined status code (" + code + ')');
                    callback.onFinished();
        } else {
                    showCommonErrorPopup2(activity, code, callback);
        }
      }
    }
  }

    /**
     * The host must forward its activity results here. Each helper ignores request codes other
     * than the one it last launched with, so both can receive every result. A helper whose
     * callback has already fired, or was never set, does nothing.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        marketOpener.handleActivityResult(requestCode, resultCode, data);
        maintenancePage.handleActivityResult(requestCode, resultCode, data);
    }

  private void showCommonErrorPopup2(final Activity activity, final int errorCode, final PopupCallback initPopupCallback) {
    final GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
    final String title = language.getLocalizedStringValue("common_error_label");
    // The code is appended in parentheses, so code 500 yields the localized unknown-error text
    // followed by "(500)".
    final String message = language.getLocalizedStringValue("common_unknown_error_message") + "(" + errorCode + ")";
    final String buttonName = language.getLocalizedStringValue("common_ok_button");

    Logger.d("LaunchingStatusPopup", "showCommonErrorPopup(\"" + message + "\")");
    showAlertPopup(activity, title, message, buttonName, initPopupCallback);
  }

    /**
     * Builds a dialog that back presses and outside taps cannot cancel, so the user must pick the
     * store or, when present, the detail page. For UNREGISTERED_CLIENT_VERSION only the title and
     * the store button text change.
     */
    public void showUpdateRequiredPopup2(final Activity activity, final UpdateInfo updateInfo, RequiredUpdatePopupType popupType,
                                        final PopupCallback initPopupCallback) {
        final GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();

        String title = language.getLocalizedStringValue("launching_update_required_title");
        String updateButtonName = language.getLocalizedStringValue("launching_update_now_label");
        if (popupType.equals(RequiredUpdatePopupType.UNREGISTERED_CLIENT_VERSION)) {
            title = language.getLocalizedStringValue("launching_unregistered_client_version");
            updateButtonName = language.getLocalizedStringValue("launching_goto_store");
        }
        Logger.d("LaunchingStatusPopup", "showUpdateRequiredPopup(" + updateInfo + ")");

        final AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(updateInfo.message)
                .setPositiveButton(updateButtonName,
                        (dialog1, which) -> onUpdateRequiredConfirmed(activity, updateInfo, initPopupCallback, dialog1, which))
                .setCancelable(false);
        // The detail button appears only when a detail URL exists; if the web view reports an
        // error, the flow ends through onFinished.
        if (!StringUtil.isNullOrEmpty(updateInfo.detailUrl)) {
            dialog.setNegativeButton(language.getLocalizedStringValue("common_show_detail_button"),
                    (dialog12, which) -> openDetailWebView(activity, updateInfo, initPopupCallback, dialog12, which));
    }

        // Dialogs must be shown on the UI thread, so a call from another thread posts the show to
        // the activity's main looper; on the main thread it runs at once.
        final Runnable runnable = () -> showDialog(dialog);
        if (Looper.myLooper() != activity.getMainLooper()) {
            final Handler handler = new Handler(activity.getMainLooper());
            handler.post(runnable);
        } else {
            runnable.run();
        }
  }

    /**
     * The flow ends when MarketOpener reports that the store returned or failed to open; this code
     * does not show the required-update dialog again.
     */
    private void onUpdateRequiredConfirmed(final Activity activity, final UpdateInfo updateInfo, final PopupCallback initPopupCallback,
                                  final DialogInterface dialog, final int id) {
        marketOpener.openMarket2(activity, updateInfo.installUrl, initPopupCallback::onFinished,
                38291);
  }

    private static void showDialog(final AlertDialog.Builder dialog) {
        final AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Opens the detail URL in the Gamebase web view; only the error callback is wired, and it ends
     * the flow.
     */
    private static void openDetailWebView(final Activity activity, final UpdateInfo updateInfo,
                                          final PopupCallback initPopupCallback, final DialogInterface dialog,
                                         final int id) {

        WebViewStaticApi.showWebView(activity, updateInfo.detailUrl, null,
                error -> onWebViewError(initPopupCallback, error), null, null);
  }

    /**
     * marketClosedListener runs when the store returns or fails to open; in the recommended flow
     * it shows the popup again.
     */
    private void onUpdateNowClicked(final Activity activity, final String marketUrl, final MarketOpener.MarketCallback marketClosedListener,
                                    final DialogInterface dialog, final int id) {
        Logger.d("LaunchingStatusPopup", "Clicked update now button.");
        marketOpener.openMarket2(activity, marketUrl, marketClosedListener,
                38291);
    }

    /**
     * Choosing later is the only way out of the update-recommended flow, and it ends the flow
     * through onFinished.
     */
    private static void onUpdateLaterClicked(PopupCallback initPopupCallback, final DialogInterface dialog, final int id) {
        Logger.d("LaunchingStatusPopup", "Clicked update later button.");
        initPopupCallback.onFinished();
    }

    /**
     * Shows a two-button dialog that cannot be cancelled. Update now opens the store, and when the
     * store closes or cannot open, the same dialog is posted again. The user therefore loops
     * between the store and this dialog until choosing later.
     */
    private void showUpdateRecommendedPopup2(final Activity activity, final String message, final String marketUrl,
                                           final PopupCallback initPopupCallback) {
        Logger.d("LaunchingStatusPopup", "showUpdateRecommendedPopup(" + message + ")");

        final MarketOpener.MarketCallback marketClosedListener = () -> postUpdateRecommendedPopup(activity, message, marketUrl, initPopupCallback);

        final GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        final String title = language.getLocalizedStringValue("launching_update_recommended_title");
        final String updateNow = language.getLocalizedStringValue("launching_update_now_label");
        final String updateLater = language.getLocalizedStringValue("launching_update_later_label");

        SimpleAlertDialog.show(activity, title, message, updateNow,
                (dialog1, which) -> onUpdateNowClicked(activity, marketUrl, marketClosedListener, dialog1, which),
                updateLater,
                (dialog12, which) -> onUpdateLaterClicked(initPopupCallback, dialog12, which),
                false);
  }

    /**
     * Posting to the main looper shows the dialog again on the UI thread after the current
     * callback returns, because the store close can arrive synchronously when the launch fails.
     */
    private void postUpdateRecommendedPopup(final Activity activity, final String message, final String marketUrl,
                                           final PopupCallback initPopupCallback) {
        new Handler(Looper.getMainLooper()).post(() -> showUpdateRecommendedPopupOnUi(activity, message, marketUrl, initPopupCallback));
    }

    private void showUpdateRecommendedPopupOnUi(final Activity activity, final String message, final String marketUrl,
                                               final PopupCallback initPopupCallback) {
        showUpdateRecommendedPopup2(activity, message, marketUrl, initPopupCallback);
    }

  /**
   * Blocked users see a single close button. Pressing it only calls onFinished, unlike the
   * service-closed popup, which also finishes the activities.
   */
  private void showBlockedUserPopup2(final Activity activity, final String message, final PopupCallback initPopupCallback) {
    final GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
    final String title = language.getLocalizedStringValue("launching_blocked_user_title");
    final String buttonName = language.getLocalizedStringValue("common_close_button");

    Logger.d("LaunchingStatusPopup", "showBlockedUserPopup(" + message + ")");
    showAlertPopup(activity, title, message, buttonName, initPopupCallback);
  }

    /**
     * onFinished is called before ActivityCompat.finishAffinity on the activity.
     */
    private static void onServiceClosedConfirmed(PopupCallback initPopupCallback, Activity activity) {
        initPopupCallback.onFinished();
        // finishAffinity finishes this activity and those below it in the same task that share its
        // affinity.
        ActivityCompat.finishAffinity(activity);
    }

    /**
     * The dialog and the button id are unused; confirming only ends the flow.
     */
    private static void onAlertConfirmed(PopupCallback initPopupCallback, final DialogInterface dialog, final int id) {
        initPopupCallback.onFinished();
  }

    /**
     * Shows a single-button alert that cannot be cancelled. The given callback runs when the
     * button is pressed, so callers can pass their own follow-up as a PopupCallback lambda.
     */
    private static void showAlertPopup(final Activity activity, final String title, final String message, final String buttonName, final PopupCallback initPopupCallback) {
        SimpleAlertDialog.show(activity, title, message, buttonName, (dialog, which) ->
                onAlertConfirmed(initPopupCallback, dialog, which), false);
    }

  private void showServiceClosedPopup2(final Activity activity, final String message, final PopupCallback initPopupCallback) {
    final GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
    final String title = language.getLocalizedStringValue("launching_service_closed_title");
    final String buttonName = language.getLocalizedStringValue("common_close_button");

    Logger.d("LaunchingStatusPopup", "showServiceClosedPopup(" + message + ")");
    // Closing finishes the callback and then runs ActivityCompat.finishAffinity on the activity.
    showAlertPopup(activity, title, message, buttonName, () -> onServiceClosedConfirmed(initPopupCallback, activity));
  }

    /**
     * The error itself is not inspected; any web view error ends the flow.
     */
    private static void onWebViewError(PopupCallback initPopupCallback, GamebaseException error) {
        initPopupCallback.onFinished();
  }

    private void showMaintenancePopup(final Activity activity, final String message, final LaunchingMaintenanceInfo maintenanceInfo,
                                    final PopupCallback initPopupCallback) {
        // 38292 is the request code that maintenancePage matches in handleActivityResult, where
        // its close fires onFinished.
        maintenancePage.show2(activity, message, maintenanceInfo, initPopupCallback::onFinished, 38292);
    }

  /**
   * The alert's only button opens the maintenance page instead of finishing, so the flow ends when
   * that page's result comes back.
   */
  private void showServiceCheckPopup2(final Activity activity, final String message,
                                     final LaunchingMaintenanceInfo maintenanceInfo, final PopupCallback initPopupCallback) {
    final GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
    final String title = language.getLocalizedStringValue("launching_maintenance_title");
    final String buttonName = language.getLocalizedStringValue("common_show_detail_button");

    Logger.d("LaunchingStatusPopup", "showServiceCheckPopup(" + message + ")");
    showAlertPopup(activity, title, message, buttonName, () -> showMaintenancePopup(activity, message, maintenanceInfo, initPopupCallback));
  }
}
