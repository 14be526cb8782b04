package app.webview

import android.app.Activity
import android.content.ClipData
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog
import java.io.File

/**
 * Helpers shared by the full-screen web view (WebViewActivity), the popup web view and the file
 * uploaders.
 */
private const val TAG = "WebViewHelper"

/**
 * Lays the window out into the display cutout when [renderOutsideSafeArea] is set; a full-screen
 * activity ([isActivity]) also hides the navigation bar.
 */
fun applyDisplayCutout(isActivity: Boolean, renderOutsideSafeArea: Boolean, window: Window?) {
    if (window == null || !renderOutsideSafeArea) {
        return
    }
    // The cutout mode exists only from API 28; below it, only the activity flags below apply.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        window.attributes = window.attributes.apply {
            layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }
    if (isActivity) {
        // Flags are OR-ed into the current ones; IMMERSIVE_STICKY lets a swipe show the bars for a
        // moment without clearing these flags.
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}

/**
 * Tells the user that the upload needs [permission] (a permission or a device feature name) that
 * is denied or missing.
 */
fun showPermissionDialog(activity: Activity, permission: String?) {
    Logger.w(TAG, "Permission required for upload : $permission")
    // Always logged; no dialog is shown on a finishing activity, whose window may be going away.
    if (activity.isFinishing) {
        return
    }
    SimpleAlertDialog.show(activity, "Permission", "'$permission' is required to upload a file.")
}

/**
 * Reloads the page when one of the SDK's own resources failed: an SSL handshake failure or a .js
 * or .css file served from a host that contains "gamebase".
 */
fun handleLoadError(url: String?, errorCode: Int, reload: () -> Unit) {
    // Quick text check before parsing; the host check below then excludes URLs with "gamebase"
    // only in the path or query.
    if (url.isNullOrEmpty() || !url.contains("gamebase")) {
        return
    }
    try {
        // A URL without an authority, such as a relative one, is left alone.
        val host = Uri.parse(url).authority ?: return
        if (host.contains("gamebase") &&
            (errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE || url.endsWith(".js") || url.endsWith(".css"))) {
            Logger.w(TAG, "Failed to load '$url'.\nReload web view.")
            reload()
        }
    } catch (e: Exception) {
        Logger.w(TAG, "Exception from parsing failing URL($url) : ${e.message}")
    }
}

/** What is known about a renderer that went away, for the internal report. */
fun buildCrashInfo(view: WebView?, detail: RenderProcessGoneDetail?): Map<String, Any> {
    val info = HashMap<String, Any>()
    // The text "null" stands in because the map holds no null values.
    info["url"] = view?.url ?: "null"
    // didCrash and rendererPriorityAtExit exist only from API 26.
    if (detail != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        info["didCrash"] = detail.didCrash()
        info["rendererPriorityAtExit"] = detail.rendererPriorityAtExit()
    }
    return info
}

/** The accepted MIME types of a file input, blanks dropped. */
fun getAcceptMimeTypes(params: WebChromeClient.FileChooserParams?): List<String> =
    params?.acceptTypes?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()

/** The picked files: every item of [clipData] for a multiple choice, else the result's data. */
fun getFileChooserUris(clipData: ClipData?, resultCode: Int, intent: Intent): Array<Uri>? {
    // Several picked files come back as clip data, which wins over the single result.
    if (clipData != null && clipData.itemCount > 0) {
        return Array(clipData.itemCount) { clipData.getItemAt(it).uri }
    }
    // parseResult gives null for a result that is not RESULT_OK, such as a cancelled chooser.
    return WebChromeClient.FileChooserParams.parseResult(resultCode, intent)
}

/** Copies a captured image into the shared Pictures collection; true when the copy is complete. */
fun saveImageToMediaStore(context: Context, file: File, authority: String): Boolean {
    // RELATIVE_PATH exists only from API 29; below it nothing is copied.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        return false
    }
    val values = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
        put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
    }
    return try {
        val resolver = context.contentResolver
        // insert returning null means no entry was made, so nothing was copied.
        val target = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
        resolver.openOutputStream(target)?.use { out -> file.inputStream().use { it.copyTo(out) } } ?: return false
        true
    } catch (e: Exception) {
        // authority only appears in this log line.
        Logger.w(TAG, "Copy to MediaStore($authority) failed : ${e.message}")
        false
    }
}

/** Lets the media scanner index a captured file that stays where it is. */
fun scanMediaFile(file: File, context: Context) {
    // With no MIME types given, the scanner goes by the file extension; no callback is wanted.
    MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
}
