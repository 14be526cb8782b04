package com.pridalio.android.gamebase.auth.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.auth.data.BanInfo
import com.pridalio.android.gamebase.base.web.WebProtocolHandler
import com.pridalio.android.gamebase.options.WebViewOptions
import com.pridalio.android.gamebase.protocol.BanDetailProtocol
import com.pridalio.android.gamebase.webview.WebViewActivity

/**
 * Tells a banned user why and until when (a dialog over the game), and lets them open the
 * customer center page when the ban names one, in the SDK's web view, whose page reads the ban
 * through gamebase://getBanInfo. The caller's callback runs once the user is done:
 * when the dialog is confirmed, or when they come back from the customer center.
 */
class BanDialogHelper {
    /**
     * There is one pending slot: if a second dialog's customer center is opened first, it
     * overwrites the earlier callback.
     */
    private var pendingCallback: Runnable? = null

    fun showBanDialog(activity: Activity, banInfo: BanInfo, onFinished: Runnable) {
        activity.runOnUiThread {
            val builder = AlertDialog.Builder(activity)
                .setTitle("Banned")
                .setMessage(buildMessage(banInfo))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ -> onFinished.run() }
            val csUrl = banInfo.csUrl
            if (!csUrl.isNullOrEmpty()) {
                builder.setNeutralButton(CUSTOMER_CENTER) { _, _ ->
                    pendingCallback = onFinished
                    activity.startActivityForResult(detailOptions(activity, banInfo, csUrl), REQUEST_CODE)
                }
            }
            builder.show()
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes belong to the host and are ignored.
        if (requestCode != REQUEST_CODE) {
            return
        }
        val callback = pendingCallback
        // The slot is cleared before the callback runs, so a repeated result does not run it
        // twice. resultCode is ignored, and any return counts as done.
        pendingCallback = null
        callback?.run()
    }

    /** The customer center page with the ban's details for its gamebase://getBanInfo, as the maintenance detail page. */
    private fun detailOptions(activity: Activity, banInfo: BanInfo, csUrl: String): WebViewOptions {
        val title = GamebaseSystemInfo.getInstance().gamebaseLanguage.getLocalizedStringValue("ban_title")
        // No label text exists for the ban: the labels are the names of the ban entry's fields. The detail is the
        // dialog's text on one line (the page gets each value inside a JavaScript string).
        val protocol = BanDetailProtocol(title, banInfo.message, "userId", banInfo.userId, "banType", banInfo.banType,
            "beginDate ~ endDate", "${java.util.Date(banInfo.beginDate)} ~ ${java.util.Date(banInfo.endDate)}",
            buildMessage(banInfo).replace('\n', ' '), CUSTOMER_CENTER, csUrl, banInfo.csInfo)
        val handler = WebProtocolHandler()
        // Registered under the scheme "gamebase" so that the page's getBanInfo call is answered
        // with this protocol's values.
        handler.setProtocol("gamebase", BanDetailProtocol.API_GET_BAN_INFO, protocol)
        return WebViewOptions(activity, WebViewActivity::class.java).apply {
            setWebProtocolHandler(handler)
            setUrl(csUrl)
            setTitle(title)
            setDebugMode(GamebaseSystemInfo.getInstance().isDebugMode)
        }
    }

    private fun buildMessage(banInfo: BanInfo): String {
        // A null message starts from an empty string, so the text is never null.
        val message = StringBuilder(banInfo.message ?: "")
        // With an endDate of 0 or less, the "until" line is left out.
        if (banInfo.endDate > 0) {
            message.append("\n(until ").append(java.util.Date(banInfo.endDate)).append(")")
        }
        banInfo.csInfo?.let { message.append("\n").append(it) }
        return message.toString()
    }

    companion object {
        private const val REQUEST_CODE = 38510
        private const val CUSTOMER_CENTER = "Customer Center"
    }
}
