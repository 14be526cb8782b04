package com.pridalio.android.gamebase.auth.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import com.pridalio.android.gamebase.auth.data.BanInfo

/**
 * Tells a banned user why and until when (a dialog over the game), and lets them open the
 * customer center page when the ban names one. The caller's callback runs once the user is done:
 * when the dialog is confirmed, or when they come back from the customer center.
 */
class BanDialogHelper {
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
                builder.setNeutralButton("Customer Center") { _, _ ->
                    pendingCallback = onFinished
                    activity.startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse(csUrl)), REQUEST_CODE)
                }
            }
            builder.show()
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) {
            return
        }
        val callback = pendingCallback
        pendingCallback = null
        callback?.run()
    }

    private fun buildMessage(banInfo: BanInfo): String {
        val message = StringBuilder(banInfo.message ?: "")
        if (banInfo.endDate > 0) {
            message.append("\n(until ").append(java.util.Date(banInfo.endDate)).append(")")
        }
        banInfo.csInfo?.let { message.append("\n").append(it) }
        return message.toString()
    }

    companion object {
        private const val REQUEST_CODE = 38510
    }
}
