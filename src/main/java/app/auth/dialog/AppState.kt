/*
 * Keeps process-wide dialog state for the lounge screens and sends requests to show, check and
 * dismiss dialogs onto the main thread. RestrictionChecker is the entry point: showDialog and
 * showLoungeDialog store the activity in currentActivity, then post work through runOnMain, which
 * does nothing until initialized is true. FragmentDialogHost lazily builds one WebSession, stored
 * in currentFragment and backed by a hidden PermissionFragment. Its dismiss listener removes both
 * and clears currentFragment, so the next request builds a fresh session. Login and join prompts
 * go through ConfirmDialog and report back through callbacks.
 */
package app.auth.dialog

import android.app.Activity
import android.app.Dialog
import android.app.Fragment
import android.app.FragmentManager
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import api.ApiClientFactory
import api2.DefaultApiCallback
import app.ui.dialog.AttachViewAction as AddOperation
import app.error.ErrorCallback
import app.ui.ActivityViewListener
import app.ui.BaseFragment
import app.ui.PermissionFragment
import app.permission.PermissionHelper
import app.ui.WebSession
import app.util2.ToastUtil
import com.navercorp.navergamesdk.nidadapter.b_2
import com.navercorp.nng.android.sdk.NNGCallbackListener
import com.navercorp.nng.android.sdk.api.entity.community.SimpleLounge
import com.navercorp.nng.android.sdk.api.entity.community.SimpleUser
import com.navercorp.nng.android.sdk.ui.WebViewFragment
import dialogs.ConfirmDialog
import game.sdk.core.base.impl.session.SdkState
import java.lang.ref.WeakReference
import requests.LoungeRequests
import res.AppStyles
import res.ResourceIds

object AppState {
    /**
     * Gates runOnMain and runDelayed. uiHandler must be assigned before this becomes true, because
     * both methods then use the lateinit handler.
     */
    var initialized: Boolean = false
    var enabled: Boolean = false
    lateinit var uiHandler: Handler
    /**
     * Set by showDialog and showLoungeDialog. While it is null, requireLogin and showJoinDialog do
     * nothing and call no callback.
     */
    var currentActivity: Activity? = null
    var callbackListener: NNGCallbackListener? = null
    var hostRef: WeakReference<ActivityViewListener>? = null

    var currentUser: SimpleUser? = null
        set(value) {
            field = value
        }
    /**
     * The single open dialog session. createFragmentDialog's dismiss listener resets it to null,
     * which makes the next show call build a new one.
     */
    internal var currentFragment: WebSession? =
            null
    /**
     * Assigned by showViewDialog with the dialog returned from ConfirmDialog.showView.
     */
    var currentDialog: Dialog? = null

    object RestrictionChecker {


        /**
         * Forwards the value that b_2.a.f hands to its block straight on to callback.
         */
        private fun onLoginConfirm(context: Context, callback: (Boolean) -> Unit, di: DialogInterface, i: Int) {
            b_2.a.f(context) { value ->
                callback(value)
            }
        }

        /**
         * Calls callback(true) at once when b_2.a.b(activity) is true. Otherwise it shows a
         * two-button prompt: the first button goes through onLoginConfirm, and the second reports
         * false through onDeclined.
         */
        fun requireLogin(context: Context, callback: (Boolean) -> Unit) {
            currentActivity?.let { activity ->
                if (!b_2.a.b(activity)) {
                    val title = null
                    val message = "로그인 후 이용할 수 있습니다."
                    val confirmLabelId = ResourceIds.loginButton
                    val leftAnswered = { di: DialogInterface, idx: Int -> RestrictionChecker.onLoginConfirm(context, callback, di, idx) }
                    val confirmLabelId2 = ResourceIds.cancelButton
                    val leftAnswered2 = { di: DialogInterface, idx: Int -> RestrictionChecker.onDeclined(callback, di, idx) }
                    val cancelOnTouchOutside = true

                    ConfirmDialog.show(activity, title, message, confirmLabelId, leftAnswered, confirmLabelId2, leftAnswered2, null, null, cancelOnTouchOutside)
                } else {
                    callback(true)
                }
            }
        }

        private fun onDeclined(callback: (Boolean) -> Unit, di: DialogInterface, i: Int) {
            callback.invoke(false)
        }

        /**
         * Looks up the hidden fragment that createFragmentDialog adds under
         * PermissionFragment.TAG. Returns null when there is no activity or no fragment manager.
         */
        fun getLifecycleFragment(): Fragment? {
            if (currentActivity?.fragmentManager == null) {
                return null
            }
            return currentActivity!!.fragmentManager.findFragmentByTag(PermissionFragment.TAG)
        }

        /**
         * With delay true, the session closes outright. Otherwise the stack first gets
         * handleBackPress, and the session is dismissed only when that call does not return true.
         * A null currentFragment makes both branches no-ops.
         */
        fun dismissLoginDialog(delay: Boolean) = runOnMain {
            if (delay) {
                currentFragment?.dismiss()
            } else if (currentFragment?.stack?.handleBackPress() != true) {
                currentFragment?.dismiss()
            }
        }

        /**
         * On confirm, fetches the lounge for the current service and hands it to callback inside
         * b_2.a.e. A failed request only shows a toast with the error message after the inherited
         * error handling. The cancel button and cancelling the dialog both run cancel.
         */
        fun showJoinDialog(content: String, callback: (SimpleLounge) -> Unit, cancel: () -> Unit) {
            currentActivity?.let { activity ->

                val confirmAction = { di: DialogInterface, i: Int ->
                    val store = SdkState.store

                    val service = store.service
                    // the first two service types have no lounge to join
                    val loungeCall = if (service.ordinal != 0 && service.ordinal != 1) {

                        val module = ApiClientFactory.instance
                        module.createService(LoungeRequests).apply(store.db(service).loungeId)
                    } else {
                        // With no call, confirming sends no request, so neither callback nor
                        // cancel runs.
                        null
                    }

                    loungeCall?.enqueueWithProcessor(object : DefaultApiCallback<SimpleLounge>() {
                        override fun onComplete(response: SimpleLounge) {
                            b_2.a.e {
                                callback(response)
                            }
                        }
                    }, object : ErrorCallback() {
                        override fun onError(errorType: Int, code: Int, errorMessage: String) {
                            super.onError(errorType, code, errorMessage)
                            ToastUtil.showToast(errorMessage)
                        }
                    })
                }

                val dismissAction = { di: DialogInterface, i: Int -> cancel() }
                val cancelAction = { di: DialogInterface -> cancel() }

                ConfirmDialog.show(activity, "가입필수", content, ResourceIds.joinButton, confirmAction, ResourceIds.cancelButton, dismissAction, cancelAction, null, true)
            }
        }

        /**
         * Records the activity, then opens the lounge page on the main thread. With nng true it
         * uses showFragment, which clears the page stack first. With nng false it uses
         * commitFragment, which adds to the existing stack. s becomes the fragment's extra when
         * not null.
         */
        fun showLoungeDialog(context: Activity, s: String?, nng: Boolean) {
            currentActivity = context


            SdkState.store.service.run {
                runOnMain {
                    if (nng) {
                        FragmentDialogHost.FragmentDialogHelper.showFragment(context, s, PopupFragmentFactory(context))
                    } else {
                        FragmentDialogHost.FragmentDialogHelper.commitFragment(context, s, WebViewFragmentFactory(context))
                    }
                }
            }
        }

        /**
         * Runs the login check on the main thread and passes its result to a
         * RestrictionCheckAction built from the same arguments. When b_2.a.b passes, the action
         * gets true without any prompt.
         */
        fun showDialog(
                activity: Activity, actions: Int = 0, title: String = "",
                body: String = "", contentMessage: Uri? = null
        ) {
            currentActivity = activity


            runOnMain {
                requireLogin(activity) { loggedIn -> RestrictionCheckAction(activity, actions, title, body, contentMessage).invoke(loggedIn) }
            }
        }

        /**
         * Runs block inline on the main thread and posts it to uiHandler from any other thread.
         * Before initialization the block is dropped, not queued.
         */
        fun runOnMain(block: () -> Unit) {
            if (!initialized) return
            if (Thread.currentThread() != Looper.getMainLooper().thread) {
                uiHandler.post(block)
            } else {
                block()
            }
        }

        /**
         * Posts even from the main thread, so block runs no sooner than delay milliseconds later.
         * Before initialization the block is dropped.
         */
        fun runDelayed(delay: Long, block: () -> Unit) {
            if (!initialized) return
            uiHandler.postDelayed({
                block()
            }, delay)
        }
    }


    object FragmentDialogHost {

        /**
         * Each createFragmentDialog call overwrites both fields, so they refer only to the latest
         * session.
         */
        lateinit var dismissListener: DialogInterface.OnDismissListener
        lateinit var fragmentManager: FragmentManager

        object FragmentDialogHelper {

            /**
             * Builds a WebSession whose lifecycle follows a hidden PermissionFragment; the session
             * is registered as that fragment's listener. If hardware acceleration was off for the
             * window, it is switched on here and switched back off on dismiss. A window that
             * already had the flag keeps it.
             */
            internal fun createFragmentDialog(activity: Activity): WebSession {

                fragmentManager = activity.fragmentManager
                val hasFlagBefore = (activity.window.attributes.flags and WindowManager.LayoutParams
                .FLAG_HARDWARE_ACCELERATED) != 0

                if (!hasFlagBefore) {
                    activity.window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
                }

                val permissionFragment = PermissionFragment()
                val session = WebSession(activity, permissionFragment.lifecycleRegistry, AppStyles.dialogTheme)
                permissionFragment.listeners.add(session)

                // commitAllowingStateLoss lets this run even after the activity has saved its
                // state, at the cost of the change possibly being lost on restore.
                fragmentManager.beginTransaction()
                        .add(permissionFragment, PermissionFragment.TAG)
                        .hide(permissionFragment)
                        .commitAllowingStateLoss()

                dismissListener = DialogInterface.OnDismissListener { dialog ->
                    (currentFragment?.contentView as ViewGroup?)?.removeAllViews()

                    // The fragment is removed only while currentFragment is still set. Clearing
                    // currentFragment therefore has to come last.
                    fragmentManager.findFragmentByTag(PermissionFragment.TAG)?.let {
                        if (it is PermissionFragment && currentFragment != null) {
                            fragmentManager.beginTransaction()
                                    .remove(it)
                                    .commitAllowingStateLoss()
                        }
                    }

                    if (!hasFlagBefore) activity.window.clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
                    currentFragment = null
                }

                session.setOnDismissListener(dismissListener)

                return session
            }

            /**
             * Reuses the open session or creates one. Inside runWhenStarted it builds the page,
             * links it to the session's keyboard detector and host, empties the stack and attaches
             * the page. The dialog is shown only if it is not already showing and has a window.
             */
            fun showFragment(activity: Activity, x: Any?, createView: (Dialog) -> BaseFragment) {

                if(currentFragment == null){
                    currentFragment = createFragmentDialog(activity)
                }
                val dialog = currentFragment
                dialog?.also { d ->

                    d.stack.runWhenStarted {
                        val fragment = createView(d)
                        if (x != null) {
                            fragment.setExtra(x)
                        }
                        if (fragment is WebViewFragment) {
                            fragment.pageFinishedListener = d
                        }
                        fragment.keyboardDetector = d.keyboardDetector
                        fragment.attachHost(d.host)
                        // replacing drops everything that was on the stack before
                        d.stack.clearRecords()
                        val container = d.contentView as ViewGroup
                        // callbacks and pushRecord resolve on the block's receiver, the same
                        // object passed as this to AddOperation.
                        callbacks.add(AddOperation(fragment, container, this))
                        pushRecord(fragment.getTagName())
                    }

                    if (d.isShowing.not() && d.window != null) {
                        d.show()
                    }
                }
            }

            /**
             * Works like showFragment, except the stack is not cleared, so earlier records stay
             * beneath the new page.
             */
            fun commitFragment(activity: Activity, x: Any?, createView: (Dialog) -> BaseFragment) {


                if(currentFragment == null){
                    currentFragment = createFragmentDialog(activity)
                }

                val dialog = currentFragment
                dialog?.also { d ->

                    d.stack.runWhenStarted {
                        val fragment = createView(d)
                        if (x != null) {
                            fragment.setExtra(x)
                        }
                        if (fragment is WebViewFragment) {
                            fragment.pageFinishedListener = d
                        }
                        fragment.keyboardDetector = d.keyboardDetector
                        fragment.attachHost(d.host)
                        val container = d.contentView as ViewGroup
                        callbacks.add(AddOperation(fragment, container, this))
                        pushRecord(fragment.getTagName())
                    }

                    if (d.isShowing.not() && d.window != null) {
                        d.show()
                    }
                }
            }

            /**
             * onCancel is handed to ConfirmDialog.showView as its dismiss action.
             */
            fun showViewDialog(context: Activity, view: View?, onCancel: () -> Unit) {
                val dismissAction = { dialog: DialogInterface -> onCancel() }

                currentDialog = ConfirmDialog.showView(context, view, dismissAction)
            }
        }

    }


    /** A permission answer goes to the request that asked for it. */
    fun handlePermissionResult(activity: Activity, requestCode: Int, grantResults: IntArray) {
        PermissionHelper.onPermissionResult(requestCode, grantResults)
    }

    /** Closes the lounge. */
    fun exitApp(finish: Boolean) {
        // Does nothing when finish is false. Otherwise it dismisses any open session on the main
        // thread, which also fires the session's cleanup listener.
        if (finish) RestrictionChecker.runOnMain { currentFragment?.dismiss() }
    }
}
