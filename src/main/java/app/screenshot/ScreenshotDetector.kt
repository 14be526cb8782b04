/*
 * Watches external image media and, when a changed item looks like a screenshot, asks the user
 * through a confirmation dialog before showing the restriction dialog for that uri. The observer
 * reports changes to onContentChanged, which checks the enabled flag and storage read permission,
 * then resolves the item's path with one of two queries depending on platform level. Paths
 * containing "screenshot" reach showConfirmDialog, which keeps at most one dialog showing.
 * Observer and dialog live in the companion, so every detector shares them, and
 * registerScreenshotObserver must run before any change is reported.
 */
package app.screenshot

import analytics.Analytics
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.database.ContentObserver
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import app.auth.dialog.AppState
import app.auth.dialog.RemovePermissionFragment
import app.dialog.PresenterDialog
import app.log2.Logger2
import app.permission.PermissionHelper
import game.sdk.core.base.impl.jackpot.ScreenName
import observer.ContentChangeObserver
import screenshot.ScreenshotModel
import screenshot.ScreenshotWriteDialog
import sdk.content.ContentChangeListener

class ScreenshotDetector(val activity: Activity) : ContentChangeListener {

    /**
     * Shared across instances: a later detector's registration replaces the earlier observer, and
     * ShowDialogAction reads this same dialog.
     */
    companion object {
        var observer: ContentObserver? = null
        var dialog: Dialog? = null
        val log = Logger2.create("ScreenshotDetector")
        /**
         * When false, onScreenshotTaken returns at once, with no query and no dialog.
         */
        var enabled: Boolean = true
    }


    fun registerScreenshotObserver() {
        log.debug("screenshot detector start")
        // Later calls replace the observer, so only the latest detector stays registered.
        observer?.also {
            activity.getContentResolver().unregisterContentObserver(it)
            observer = null
        }
        // Always true after the block above, so each call registers a fresh observer.
        if (observer == null) {
            log.debug("screenshot detector register")
            val resolver = activity.getContentResolver()
            // The observer gets a main-looper handler, and passing true makes changes to
            // descendant uris, such as single image items, report too.
            val handler = Handler(Looper.getMainLooper())
            val obs = ContentChangeObserver(this, handler)
            resolver.registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true, obs
            )
            observer = obs
        }
    }


    fun showConfirmDialog(uri: Uri, function: () -> Unit) {
        // Only one confirmation dialog at a time
        dialog?.also {
            if (it.isShowing) {
                return
            }
        }
        val instance = ScreenshotWriteDialog.instance

        val model = ScreenshotModel(uri.toString())
        val listener = ScreenshotDialogListener(function)
        val act = activity
        // A finishing activity cannot host a dialog, so nothing is shown and dialog becomes null;
        // the screen is still logged to analytics.
        val shown = if (!act.isFinishing()) instance.show(
            act, model, listener
        ) else null
        Analytics.logScreen(ScreenName.SCREENSHOT)
        dialog = shown
    }

    /**
     * Dismisses the dialog before running the confirm action, and clears the shared dialog
     * reference once the dialog is dismissed.
     */
    class ScreenshotDialogListener(
        val function: () -> Unit
    ) : ScreenshotModel.ConfirmListener {
        override fun onConfirm(
            dialogInterface: DialogInterface,
            model: ScreenshotModel
        ) {
            dialogInterface?.also {
                (dialogInterface as PresenterDialog<*, *>).dismiss()
            }
            function()
        }

        override fun onDismissed(dialogInterface: DialogInterface) {
            dialog = null
        }

    }


    override fun onContentChanged(uri: Uri) = onScreenshotTaken(uri)

    fun onScreenshotTaken(uri: Uri) {
        if (!enabled) {
            return
        }
        // Assigned only on the paths that reach queryDataPaths at the end; branches that return
        // early leave it unassigned.
        val function: (String) -> Unit
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionHelper.isGranted(
                    activity,
                    StoragePermission.STORAGE_READ
                )
            ) {
                // Without read access, only image media changes lead to a permission prompt
                if (!uri.host
                        .equals("media", ignoreCase = true)
                ) {
                    return
                }
                val uriPath = uri.path
                if (uriPath == null || !uriPath.contains("images")) {
                    return
                }
                // Confirming requests read permission. The callback sets the current activity and
                // posts RemovePermissionFragment whatever the outcome, and only a granted result
                // goes on to query the item.
                showConfirmDialog(uri) {
                    PermissionHelper.requestPermission(
                        activity,
                        StoragePermission.STORAGE_READ, fn@{ success ->
                            val act = activity
                            val appState = AppState
                            appState.currentActivity = act
                            AppState.RestrictionChecker.runOnMain(
                                RemovePermissionFragment(
                                    act
                                )
                            )
                            if (!success) return@fn
                            // Both branches here ignore the resolved path and show the restriction
                            // dialog once per returned row.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                queryDisplayPaths(uri, function = { path ->
                                    AppState.RestrictionChecker.showDialog(
                                        activity,
                                        contentMessage = uri
                                    )
                                })
                            } else {
                                queryDataPaths(uri, function = {
                                    AppState.RestrictionChecker.showDialog(
                                        activity,
                                        contentMessage = uri
                                    )
                                })
                            }
                        })
                }
                return
            }
            // From Q on, the path is built from relative_path and _display_name instead of _data,
            // and it is handled right away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                queryDisplayPaths(uri, function = { path ->
                    handleScreenshotPath(
                        path,
                        uri
                    )
                })
                return
            }
            function = { path ->
                handleScreenshotPath(
                    path,
                    uri
                )
            }
        } else {
            function = { path ->
                handleScreenshotPath(
                    path,
                    uri
                )
            }
        }
        queryDataPaths(uri, function)
    }

    /**
     * Runs function once per row with that row's _data value. A null cursor returns silently, and
     * any exception is logged, not rethrown.
     */
    fun queryDataPaths(uri: Uri, function: (String) -> Unit) {
        val projection = arrayOf("_data")
        try {
            val query = activity.getContentResolver()
                .query(uri, projection, null, null, null) ?: return
            query.use {
                val dataIdx = it.getColumnIndex("_data")
                while (it.moveToNext()) {
                    val path = it.getString(dataIdx)
                    function(path)
                }
            }

        } catch (e: Exception) {
            log.logThrowable(e)
        }
    }

    fun handleScreenshotPath(
        path: String,
        uri: Uri
    ) {
        // The match ignores case, so Pictures/Screenshots/a.png qualifies while DCIM/Camera/b.jpg
        // does not.
        if (path.contains("screenshot", ignoreCase = true)) {
            showConfirmDialog(uri) {
                AppState.RestrictionChecker
                    .showDialog(
                        activity,
                        contentMessage = uri
                    )
            }
        }
    }

    /**
     * Builds each row's path as relative_path followed by _display_name, so Pictures/Screenshots/
     * plus a.png gives Pictures/Screenshots/a.png, then passes it to function; failures are
     * logged.
     */
    fun queryDisplayPaths(uri: Uri, function: (String) -> Unit) {
        val projection2 = arrayOf("_display_name", "relative_path")
        try {
            val query2 =
                activity.getContentResolver().query(uri, projection2, null, null, null) ?: return

            query2.use {
                val nameIdx = it.getColumnIndex("_display_name")
                val pathIdx = it.getColumnIndex("relative_path")
                while (it.moveToNext()) {
                    val name = it.getString(nameIdx)
                    val path = it.getString(pathIdx)
                    function(path + name)
                }
                it.close()
            }
        } catch (e: Exception) {
            log.logThrowable(e)
        }
    }
}
