/*
 * Base for dialogs that host a stack of pages and give those pages a lifecycle of their own. The
 * dialog drives its LifecycleRegistry from window events: onCreate sends ON_CREATE, attaching
 * sends ON_RESUME, detaching sends ON_PAUSE and dismiss sends ON_DESTROY. The DialogStack observes
 * that registry, so these events resume, pause, stop and tear down the top page, and the dialog in
 * turn hears the stack's push and pop notices. Back presses go to the stack first, and show()
 * copies window and system-UI flags from the owning activity before the dialog appears.
 */
package app.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ContextThemeWrapper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.auth.dialog.AppState
import androidx.lifecycle.DefaultLifecycleObserver
import app.log2.Logger2 as Logger
import res.AppStyles
import app.util2.KeyboardDetector
import app.util2.VersionCheck

abstract class BaseDialog(
    context: Context,
    val parentLifecycle: Lifecycle,
    themeResId: Int
) : Dialog(context, themeResId), LifecycleOwner, DefaultLifecycleObserver,
    DialogStack.StackListener, KeyboardDetector.OnKeyboardVisibilityChangeListener {

    /**
     * Declared before navigator because initializers and init blocks run in textual order, and
     * DialogStack needs the registry when it is constructed.
     */
    internal val lifecycleRegistry = LifecycleRegistry(this)

    init {
        Logger.factory.create("BaseDialog")
    }

    var navigator = DialogStack(lifecycleRegistry)

    /**
     * Two-way wiring: the dialog hears push and pop notices from the stack, and the stack hears
     * every event sent to lifecycleRegistry.
     */
    init {
        navigator.addObserver(this)
        lifecycleRegistry.addObserver(navigator)
    }

    /**
     * Lifecycle is the dialog's own registry, not parentLifecycle, so pages follow the dialog's
     * window rather than the host.
     */
    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    open val dimAmount: Float
        get() = 0.7f

    override fun onResume(owner: LifecycleOwner) {
        // Acts only while the parent is at least STARTED. It resumes the top page, then ORs the
        // constant bits into the activity's current system-UI visibility and puts the result on
        // the dialog's decor view, the same value show() sets.
        if (parentLifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            navigator.onResume(this)
            window?.let { window ->
                getActivity()?.let { activity ->
                    val flags = activity.window.decorView.systemUiVisibility or 2 or 256 or 4096
                    window.decorView.systemUiVisibility = flags
                }
            }
        }
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    override fun onStart(owner: LifecycleOwner) {
    }

    override fun onPause(owner: LifecycleOwner) {
        // Pausing needs the parent to be RESUMED, a stricter check than the STARTED check in
        // onResume.
        if (parentLifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            navigator.onPause(this)
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super<Dialog>.onCreate(savedInstanceState)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        // The loaded callback is posted through runOnMain and fires only if a callbackListener is
        // set.
        AppState.RestrictionChecker.runOnMain {
            AppState.callbackListener?.onSdkDidLoaded()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Moving the registry from CREATED to RESUMED also dispatches ON_START, so the stack's
        // onStart runs queued transactions; the top page can receive resume() both from the
        // registry and from the check below.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        AppState.RestrictionChecker.runOnMain(DialogStack.PendingRunnablesAction(this.navigator))

        if (parentLifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            this.navigator.onResume(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        if (parentLifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            this.navigator.onPause(this)
        }

        // The top page is stopped before ON_PAUSE drops the registry to STARTED, which also makes
        // the stack pause it.
        this.navigator.topRecord?.fragment?.stop()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Regaining focus reapplies onResume, including the system-UI bits.
        if (hasFocus) {
            onResume(this)
        }
    }

    override fun dismiss() {
        super.dismiss()
        // ON_DESTROY walks the registry down through pause and stop to destroy, so the stack
        // detaches every page view and clears its records.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        AppState.RestrictionChecker.runOnMain {
            AppState.callbackListener?.onSdkDidUnloaded()
        }
    }

    override fun onBackPressed() {
        // The stack consumes the press when it closes a popup, goes back in web history, asks
        // about a draft or pops a page; only otherwise does the default Dialog behaviour run.
        if (!navigator.handleBackPress()) {
            super.onBackPressed()
        }
    }

    override fun show() {
        // Without a window or an activity, nothing is copied and the dialog is shown as it is.
        this.window?.let {
            getActivity()?.let { activity ->
                val parentFlags = activity.window.attributes.flags
                val params = it.attributes
                // The activity's window flags are kept and the three constants ORed on; dimAmount
                // comes from the overridable property.
                params.flags = parentFlags or 32 or 262144 or 2
                params.dimAmount = dimAmount
                params.windowAnimations = AppStyles.dialogAnimation
                it.attributes = params
                if (VersionCheck.isLollipopOrLater) {
                    it.navigationBarColor = Color.TRANSPARENT
                }
                it.setSoftInputMode(48)
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                var flags2 = activity.window.decorView.systemUiVisibility
                flags2 = flags2 or 2
                flags2 = flags2 or 256
                flags2 = flags2 or 4096
                // Flag 8 is set before super.show() and cleared right after it, so it holds only
                // while the window is being shown.
                it.setFlags(8, 8)

                it.decorView.systemUiVisibility = flags2
            }
        }

        super.show()
        this.window?.clearFlags(8)
    }

    /**
     * Unwraps at most one level. For example, a ContextThemeWrapper around an Activity returns
     * that Activity, while a wrapper around another wrapper around an Activity returns null.
     */
    fun getActivity(): Activity? {
        var baseContxt = context

        if (baseContxt is ContextThemeWrapper) {
            val wrapper = baseContxt.baseContext
            if (wrapper is Activity) {
                return wrapper
            }
        }

        if (baseContxt is ContextWrapper) {
            val wrapper = baseContxt.baseContext
            if (wrapper is Activity) {
                return wrapper
            }
        }

        if (baseContxt is Activity) {
            return baseContxt
        }

        return null
    }

}
