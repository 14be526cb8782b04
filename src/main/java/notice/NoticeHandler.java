package notice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.gamebase.GamebaseLanguage;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingNoticeInfo;

import app.util.StringUtil;

/**
 * Shows the launching notice once at launch: an alert with the notice's title and message, plus a
 * detail button when the notice has a page. The page opens in the browser for result, and the
 * callback runs when the user has closed the alert or come back from the page.
 */
public final class NoticeHandler {
    private static final String TAG = "NoticeHandler";
    /**
     * Tells this notice's page result apart from the activity's other results.
     */
    private static final int REQUEST_CODE = 38293;

    public interface Callback {
        void onClosed();
    }

    /**
     * Only one page can be pending: opening a second one replaces the first callback.
     */
    private Callback pendingCallback;

    public void showNotice(final Activity activity, final LaunchingNoticeInfo noticeInfo, final Callback callback) {
        Logger.d(TAG, "showNotice(" + noticeInfo + ")");
        final GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(noticeInfo.getTitle())
                .setMessage(noticeInfo.getMessage())
                .setPositiveButton(language.getLocalizedStringValue("common_ok_button"), (dialog, which) -> close(callback))
                .setCancelable(false);
        if (!StringUtil.isNullOrEmpty(noticeInfo.getUrl())) {
            builder.setNegativeButton(language.getLocalizedStringValue("common_show_detail_button"),
                    (dialog, which) -> openPage(activity, noticeInfo.getUrl(), callback));
        }

        final Runnable show = () -> builder.create().show();
        // A dialog must be shown on the main thread, so calls from other threads are posted to it.
        if (Looper.myLooper() != activity.getMainLooper()) {
            new Handler(activity.getMainLooper()).post(show);
        } else {
            show.run();
        }
    }

    /**
     * The result of the notice page: the pending callback runs once; other request codes are not
     * the notice's.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result reaches this handler, and it must ignore those that are not its own.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        Logger.d(TAG, "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ")");
        Callback callback = pendingCallback;
        // Cleared before the callback runs, so a repeated result does not call it twice.
        // resultCode is not looked at.
        pendingCallback = null;
        close(callback);
    }

    private void openPage(final Activity activity, final String url, final Callback callback) {
        // Set before starting, because the result comes back later through handleActivityResult.
        pendingCallback = callback;
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Logger.w(TAG, "No activity opens the notice page(" + url + "): " + e.getMessage());
            // No app could open the page, so the notice is closed at once.
            pendingCallback = null;
            close(callback);
        }
    }

    private static void close(Callback callback) {
        if (callback != null) {
            callback.onClosed();
        }
    }
}
