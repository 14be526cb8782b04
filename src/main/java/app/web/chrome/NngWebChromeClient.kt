/*
 * Replaces the WebView's default JavaScript dialogs, file chooser, popup windows and fullscreen
 * custom views with the app's own UI. Alert and confirm dialogs attach to
 * AppState.currentActivity, while prompt and beforeunload dialogs use the WebView's own context.
 * The small listener classes settle each JsResult: the positive button confirms it, and the
 * negative button, a back-press cancel or a dismissal cancels it. Popup windows and custom views
 * go through AppState, whose current activity, fragment and dialog decide where content appears.
 * The activity field must be set before a custom view is shown.
 */
package app.web.chrome

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.auth.dialog.AppState
import app.auth.dialog.ShowWebViewDialog
import app.dialog.AlertBuilder
import app.ui.PageSpec
import app.ui.WebSession
import app.ui.dialog.BaseDialog
import a.b.a.a.b.m0.y.plugin.WebViewFileUploader
import dialogs.ConfirmDialog
import com.navercorp.nng.android.sdk.ui.WebViewFragment
import java.net.MalformedURLException
import java.net.URL
import res.ColorIds
import res.ErrorViewIds
import res.LayoutIds
import res.ResourceIds

class NngWebChromeClient : WebChromeClient() {
    /**
     * Read only by onShowCustomView, which dereferences it with !!, so it must be assigned before
     * the page can enter fullscreen.
     */
    var activity: Activity? = null
    /**
     * When null, file selection falls back to the WebChromeClient default.
     */
    var fileChooserCallback: WebViewFileUploader.FileChooserListener? = null

    override fun onJsPrompt(
        webView: WebView,
        url: String,
        message: String,
        defaultValue: String,
        result: JsPromptResult
    ): Boolean {
        // The custom prompt is used only when the user agent passes isModernChrome. Otherwise the
        // platform's default prompt handling runs.
        if (isModernChrome(webView)) run {
            val context: Context = webView.context
            if (context != null && context is Activity) {
                val activity = context as Activity
                if (activity.isFinishing()) {
                    // A finishing activity cannot host a dialog, so the prompt is cancelled and
                    // the page receives null.
                    result.cancel()
                } else {
                    // The title names the page origin instead of the full URL; see resolveTitle.
                    val title: String = resolveTitle(context, url!!)
                    val okayStringRes: Int = ResourceIds.ok
                    val cancelStringRes: Int = ResourceIds.cancel
                    val alert = AlertDialog.Builder(context)
                    alert.setTitle(title)
                    alert.setOnCancelListener(CancelClickListener(result))
                    val inflater: LayoutInflater = LayoutInflater.from(context)
                    val promptView: View =
                        inflater.inflate(LayoutIds.jsPrompt, null)
                    val input: EditText = promptView.findViewById(ErrorViewIds.promptInput)!!
                    // The field starts with the page's default answer. OK sends whatever the field
                    // then holds through PromptConfirmListener.
                    input.setText(defaultValue)
                    alert.setPositiveButton(okayStringRes, PromptConfirmListener(result, input))
                    val textView: TextView = promptView.findViewById(ErrorViewIds.promptMessage)!!
                    textView.text = (message)
                    alert.setView(promptView)
                    alert.setNegativeButton(cancelStringRes, CancelClickListener(result))
                    // Covers closes that go through neither button nor a back-press cancel, so the
                    // page's prompt call is still released.
                    alert.setOnDismissListener(CancelOnDismissListener(result))
                    alert.show()
                    return true
                }
            } else {
                result.cancel()
            }
            // Returning true tells the WebView the prompt was handled here, including the
            // cancelled cases.
            return true
        }
        return super.onJsPrompt(webView, url, message, defaultValue, result)
    }

    override fun onJsConfirm(
        view: WebView,
        url: String,
        message: String,
        result: JsResult
    ): Boolean {
        val activity: Activity? = AppState.currentActivity
        if (activity == null || activity.isFinishing()) {
            result.cancel()
        } else {
            var message = message
            var okayStringRes: Int = ResourceIds.ok
            var cancelStringRes: Int = ResourceIds.cancel
            // The title is null, so only the message is shown. OK confirms the result, and cancel,
            // back or dismissal cancels it.
            ConfirmDialog.show(
                activity, null, message, okayStringRes, PromptConfirmListener(
                    result!!, null
                ),
                cancelStringRes,
                CancelClickListener(result),
                CancelClickListener(result),
                CancelOnDismissListener(result),
                false
            )
        }
        // True is returned in both branches, so the WebView never shows its own confirm dialog.
        return true
    }

    override fun onReceivedTitle(view: WebView, title: String) {
        super.onReceivedTitle(view, title)
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        val fileChooserListener: WebViewFileUploader.FileChooserListener? = fileChooserCallback
        return if (fileChooserListener != null) {
            // Returning true hands the callback to the listener, which is then responsible for
            // eventually invoking filePathCallback.
            fileChooserListener.onShowFileChooser(
                webView,
                filePathCallback,
                fileChooserParams
            )
            true
        } else super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }

    override fun onJsAlert(
        view: WebView,
        url: String,
        message: String,
        result: JsResult
    ): Boolean {
        val activity: Activity? = AppState.currentActivity
        if (activity == null || activity.isFinishing()) {
            result.cancel()
        } else {

            val okayDisplayResult: Int = ResourceIds.ok
            // The null EditText makes PromptConfirmListener call plain confirm() rather than the
            // prompt variant.
            val listener = PromptConfirmListener(result, null)
            val cancelListener = CancelClickListener(result)
            // 1) 다이얼로그 빌더 생성
            val builder = AlertBuilder(activity)
            builder.message = message
            builder.positiveText = builder.context.resources.getString(okayDisplayResult)
            builder.positiveListener = listener
            val dialog: Dialog = builder.create()

            // 2) 백버튼으로는 취소되고, 바깥 터치로는 닫히지 않음
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setOnCancelListener(cancelListener)

            // 3) 다이얼로그 표시
            dialog.show()

        }
        return true
    }

    override fun onJsBeforeUnload(
        view: WebView,
        url: String,
        message: String,
        result: JsResult
    ): Boolean {
        // Unlike alert and confirm, this dialog uses the WebView's context and needs it to be an
        // Activity; any other context cancels the unload prompt.
        var context: Context = view!!.context
        if (context != null && context is Activity) {
            val activity = context as Activity
            if (activity.isFinishing()) {
                result.cancel()
                return true
            }
            var title: String = context.getString(ResourceIds.jsDialogBeforeUnloadTitle)
            var message = message
            // Pages often pass an empty string, so a stock message is substituted to keep the
            // dialog readable.
            if (message!!.isEmpty()) {
                message = context.getString(ResourceIds.jsDialogBeforeUnload)
            }
            val okDisplayResult: Int = ResourceIds.beforeUnloadPositive
            val cancelStringRes: Int = ResourceIds.beforeUnloadNegative
            // Confirming lets the navigation proceed, and the negative button, back or dismissal
            // cancels it so the page stays.
            ConfirmDialog.show(
                activity,
                title,
                message,
                okDisplayResult,
                PromptConfirmListener(result!!, null),
                cancelStringRes,
                CancelClickListener(result),
                CancelClickListener(result),
                CancelOnDismissListener(result),
                false
            )
        } else {
            result.cancel()
        }
        return true
    }

    override fun onCloseWindow(window: WebView?) {
        super.onCloseWindow(window)

        // A script's window.close() is treated as a back action on the current fragment, provided
        // it is a WebSession.
        val fragment = AppState.currentFragment as? WebSession
        fragment?.handleBack()
    }

    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {

        val app = AppState
        // With no current activity there is nowhere to show a popup. True is still returned, and
        // resultMsg is never sent.
        val activity = AppState.currentActivity ?: return true

        val windowWebViewFragment: WebViewFragment = WebViewFragment(activity)

        AppState.currentActivity = activity

        // The popup's WebViewFragment is shown in a dialog on the main thread. The block runs
        // afterwards to connect the popup to the WebView.
        AppState.RestrictionChecker.runOnMain(ShowWebViewDialog(windowWebViewFragment) {
            // If the current dialog's top fragment is not a WebViewFragment, the block returns
            // without sending resultMsg.
            val topWebViewFragment = (AppState.currentFragment as? BaseDialog)?.navigator?.topRecord?.fragment as? WebViewFragment ?: return@ShowWebViewDialog
            val webViewFragment = (AppState.currentFragment as? BaseDialog)?.navigator?.topRecord?.fragment as WebViewFragment

            // The WebView passed through the transport becomes the target of the popup. Sending
            // the message tells the opener's WebView to load the new window into it.
            val transport: WebView.WebViewTransport = resultMsg!!.obj as WebView.WebViewTransport
            transport.setWebView(webViewFragment.webView)

            resultMsg.sendToTarget()
        })

        return true
    }

    /**
     * One instance serves as both the negative-button listener and the back-press cancel listener.
     * Either path reports cancel to the page.
     */
    internal class CancelClickListener(private val result: JsResult) : DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            result.cancel()
        }

        override fun onCancel(dialog: DialogInterface) {
            result.cancel()
        }
    }

    /**
     * Cancels on every dismissal, whatever closed the dialog.
     */
    internal class CancelOnDismissListener(private val result: JsResult) : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface) {
            result.cancel()
        }
    }

    fun resolveTitle(context: Context, url: String): String {
        if (URLUtil.isDataUrl(url)) {
            return context.getString(ResourceIds.commonJsTitleDefault)
        } else {
            try {
                val u = URL(url)
                val baseUri = u.protocol + "://" + u.host
                return context.getString(ResourceIds.jsTitleOrigin, baseUri)
            } catch (e: MalformedURLException) {
            }
            return url
        }
    }


    /**
     * Reads the major version between "Chrome/" and the next dot. For example, "Chrome/41.0"
     * yields 41 and returns true, and "Chrome/39.0" returns false. A missing token, a missing dot
     * or a non-numeric version also returns false.
     */
    fun isModernChrome(webView: WebView): Boolean {
        val userAgent = webView.settings.userAgentString
        val startString = "Chrome/"
        val endString = "."
        val startIndex = userAgent.indexOf(startString)
        if (startIndex > 0) {
            val searchIndex = startIndex + startString.length
            val endIndex = userAgent.indexOf(endString, searchIndex)
            if (endIndex > 0) {
                // The trim drops spaces and control characters so toInt sees only the digits.
                val version = userAgent.substring(searchIndex, endIndex).trim { it <= ' ' }
                return try {
                    val versionNumber = version.toInt()
                    versionNumber >= 40
                } catch (e: Exception) {
                    false
                }
            }
        }
        return false
    }

    /**
     * A non-null EditText means the result came from onJsPrompt, so it is cast to JsPromptResult
     * to return the typed text. A null EditText confirms an alert, confirm or beforeunload result.
     */
    internal class PromptConfirmListener(private val result: JsResult, private val editText: EditText?) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            if (editText == null) {
                result.confirm()
            } else {
                (result as JsPromptResult).confirm(editText!!.text.toString())
            }
        }
    }

    /**
     * Fills its area with the custom-view background colour and consumes every touch, so touches
     * do not reach views behind it.
     */
    internal class TouchBlockingFrame(ctx: Context) : FrameLayout(ctx) {
        init {
            val d = ContextCompat.getColor(ctx, ColorIds.customViewBackground)
            setBackgroundColor(d)
        }

        override fun onTouchEvent(evt: MotionEvent): Boolean {
            // block all touch events
            return true
        }
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        val act = activity!!

        // A PageSpec activity passes the view to the host referenced by AppState. Otherwise the
        // view is shown in a dialog only when AppState is not enabled and a fragment is current.
        when (val currentActivity = AppState.currentActivity) {
            is PageSpec -> {
                view?.let { AppState.hostRef?.get()?.onViewAttached(act, it) }
            }
            else -> {
                if (!AppState.enabled && AppState.currentFragment != null) {
                    // Closing this dialog calls onCustomViewHidden, so the WebView leaves
                    // fullscreen as well.
                    AppState.FragmentDialogHost.FragmentDialogHelper.showViewDialog(act, view) {
                        if (callback != null) {
                            callback.onCustomViewHidden()
                        }
                    }
                }
            }
        }

    }

    /**
     * Mirrors onShowCustomView. A PageSpec activity tells the host it is ready; otherwise the
     * current dialog is dismissed and cleared, so a later call finds nothing to dismiss.
     */
    override fun onHideCustomView() {

        when (val currentActivity = AppState.currentActivity) {
            is PageSpec -> {
                AppState.hostRef?.get()?.onReady()
            }
            else -> {
                if (!AppState.enabled && AppState.currentFragment != null) {
                    val currentDialog = AppState.currentDialog
                    if (currentDialog != null) {
                        currentDialog.dismiss()
                        AppState.currentDialog = null
                    }
                }
            }
        }
    }

    companion object EmptyCompanion {
        /**
         * Layout parameters that fill the parent in both dimensions.
         */
        private val fullscreenParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        )
    }
}
