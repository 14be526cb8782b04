package app.ui

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.webkit.WebView
import android.widget.Toast
import app.feed.ui.WebPageListener
import res.ResourceIds
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.ui.dialog.BaseDialog
import app.ui.dialog.DialogStack
import app.util2.KeyboardDetector
import com.navercorp.nng.android.sdk.ui.custom.IndicatorView
import app.auth.dialog.AppState

/**
 * The lounge dialog: a full-screen BaseDialog whose content view holds the page stack. It follows
 * the host activity through the hidden PermissionFragment it listens to.
 */
internal class WebSession(
    activity: Activity,
    parentLifecycle: Lifecycle,
    themeResId: Int
) : BaseDialog(activity, parentLifecycle, themeResId), app.ui.LifecycleAwareHost, WebPageListener {

    /** Pages are attached here by the stack's transactions, also before the dialog is shown. */
    val contentView: ViewGroup = FrameLayout(activity)

    val stack: DialogStack get() = navigator

    val keyboardDetector = KeyboardDetector()

    /** Page dots of a paging page, shown over the content. */
    val indicator = IndicatorView(activity, null)

    /** Told when a page shows a view full screen (activity mode sets AppState.hostRef). */
    val host: ActivityViewListener? get() = AppState.hostRef?.get()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = FrameLayout(context)
        root.addView(contentView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        root.addView(indicator, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        // Starts hidden; when shown it sits at the bottom centre over the pages.
        indicator.visibility = android.view.View.GONE
        setContentView(root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Moved to STARTED only after the content view is set, so observers reacting to this event
        // find the content and indicator attached.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    /** Back goes to the stack first; the dialog closes when nothing is left to go back to. */
    fun handleBack(): Boolean {
        // handleBackPress false means no page took the press.
        if (!navigator.handleBackPress()) {
            dismiss()
            // false after dismissing tells the caller no page consumed the back press, even though
            // the dialog closed.
            return false
        }
        return true
    }

    override fun onResumed(owner: LifecycleOwner) = onResume(owner)

    override fun onPaused(owner: LifecycleOwner) = onPause(owner)

    override fun onDestroyed(owner: LifecycleOwner) {
        // Dismissing while the host activity is being destroyed keeps the dialog window from
        // outliving it; an unshown dialog is left alone.
        if (isShowing) dismiss()
    }

    override fun onPushed(stackRecord: DialogStack.StackRecord, stackCount: Int) {}

    override fun onPopped(stackRecord: DialogStack.StackRecord, stackCount: Int) {}

    override fun onPageStarted(view: WebView, url: String?) {}

    override fun onPageFinished(view: WebView, url: String?) {}

    /** A page that cannot load says so; the stack stays as it is. */
    override fun onLoadError(view: WebView, errorCode: Int, isHttpError: Boolean) {
        Toast.makeText(context, ResourceIds.sdk_network_fail_api_message, Toast.LENGTH_SHORT).show()
    }

    override fun onKeyboardVisibilityChanged(keyboardOpen: Boolean, keyboardHeight: Int, statusBarHeight: Int, navigationBarHeight: Int, naviBarTranslateY: Int) {}
}
