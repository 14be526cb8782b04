/*
 * Hands an intent-form url to another app: the url is parsed into an Intent, narrowed, and started
 * from the given activity. If no activity can take it, a dialog that cannot be dismissed asks
 * whether to install the onestore app. Its confirm button opens an install guide page in a viewing
 * activity, and its cancel button only logs. Every path, including missing arguments and failures,
 * is logged or reported and ends by returning true.
 */
package com.pridalio.android.gamebase.protocol2

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.scheme.CustomSchemeHandler
import com.pridalio.android.gamebase.logReport

internal class OnestoreProtocol : CustomSchemeHandler {
    override fun shouldHandleCustomScheme(activity: Activity?, view: WebView?, url: String?): Boolean {
        // Unlike the other handlers here, a missing argument is reported through logReport and
        // still returns true rather than false.
        if (activity == null) {
            // Error Log
            logReport("OnestoreProtocol.shouldHandleCustomScheme", "activity is null!")
            return true
        }

        if (view == null) {
            // Error Log
            logReport("OnestoreProtocol.shouldHandleCustomScheme", "view is null!")
            return true
        }

        if (url.isNullOrEmpty()) {
            // Error Log
            logReport("OnestoreProtocol.shouldHandleCustomScheme", "url is empty!")
            return true
        }

        try {
            // URI_INTENT_SCHEME parses the url in its intent: URI form; a malformed string throws
            // URISyntaxException, which the generic catch below logs and reports.
            val intent: Intent? = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            if (intent != null) {
                // Adding BROWSABLE, clearing the component and selector, and masking out the four
                // URI-grant flags have three effects: the intent can only resolve to activities
                // that accept browsable intents, it cannot name a target class, and it passes no
                // read, write, persistable or prefix URI permissions.
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                intent.flags = intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
                activity.startActivity(intent)
            } else {
                logReport("OnestoreProtocol.shouldHandleCustomScheme", "parsed intent is null!")
            }
        } catch (e: ActivityNotFoundException) {
            // Reached when no installed activity matches the intent. setCancelable(false) makes
            // the user pick one of the two buttons, and each button calls a companion helper with
            // the captured activity.
            AlertDialog.Builder(activity)
                .setMessage("원스토어 설치가 필요합니다.\n원스토어를 설치하시겠습니까?")
                .setPositiveButton("확인") { dialog, which -> openDownloadGuide(activity, dialog, which) }
                .setNegativeButton("취소") { dialog, which -> onCancelInstall(dialog, which) }
                .setCancelable(false)
                .show()
        } catch (e: Exception) {
            // Any other failure is logged as a warning and reported with a GamebaseException that
            // wraps the original cause.
            val message = "Exception occurred. : ${e.message}"
            Logger.w(TAG, message)
            logReport(
                "OnestoreProtocol.shouldHandleCustomScheme",
                message,
                GamebaseException(
                    "com.pridalio.android.gamebase.protocol.OnestoreProtocol",
                    9999,
                    message,
                    e
                )
            )
        }

        // Returned after success and after every failure handled above.
        return true
    }


    companion object CREATOR : Parcelable.Creator<OnestoreProtocol> {
        private const val TAG: String = "OnestoreProtocol"

        const val SCHEME: String = "onestore"

        const val EMPTY_VALUE: String = ""

        /**
         * 원스토어 다운로드 만약 이동이 안 될 시 브라우저로 이동
         */
        private fun openDownloadGuide(activity: Activity, dialog: DialogInterface?, which: Int) {
            // Starting the guide page can itself fail when no activity handles ACTION_VIEW for it;
            // that error is only logged.
            try {
                val intent2 = Intent(Intent.ACTION_VIEW)
                intent2.data =
                    Uri.parse("https://m.onestore.co.kr/mobilepoc/etc/marketDownloadGuide.omp")
                activity.startActivity(intent2)
            } catch (e: Exception) {
                Logger.w(TAG, "원스토어 설치 페이지 이동 중 알 수 없는 오류가 발생하였습니다.")
            }
        }

        /**
         * 원스토어 설치 취소 시
         */
        private fun onCancelInstall(dialog: DialogInterface?, which: Int) {
            Logger.d(TAG, "설치를 취소하였습니다.")
        }

        override fun createFromParcel(parcel: Parcel): OnestoreProtocol {
            return OnestoreProtocol()
        }

        override fun newArray(size: Int): Array<OnestoreProtocol?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // empty parcel
    }
}
