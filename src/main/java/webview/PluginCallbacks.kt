/*
 * Serves file-upload requests from a web page. It picks a camera, camcorder or content-picker
 * intent from the requested MIME type and launches it with request code 128 through the
 * PermissionFragment found by tag. openChooser stores the callback, createCaptureIntent records
 * where a photo will be written, and startActivityWithFragment sets usingFallback when it must
 * launch from the activity instead. onResult detaches this object from the fragment, then for code
 * 128 hands the captured file or returned uri to the callback and resets that shared state.
 */
package webview

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Fragment
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast

import androidx.core.content.FileProvider

import app.auth.dialog.AppState
import app.log2.Logger2
import app.permission.PermissionHelper
import app.ui.PermissionFragment
import app.permission.PermissionType
import res.ResourceIds

import java.io.File
import java.util.HashMap

class PluginCallbacks(context: Context?) : PermissionHelper.PermissionCallback {
    var context: Context? = null
    /**
     * Absolute path of the photo createCaptureIntent asked the camera to write; onResult checks
     * that it exists and then clears it.
     */
    var filePath: String? = null
    /**
     * Uri given to the camera as EXTRA_OUTPUT for that same file, and delivered to the callback
     * when the capture succeeds.
     */
    var uploadUri: Uri? = null
    /**
     * Set by openChooser and invoked once by onResult; null means no pick is waiting.
     */
    var uploadCallback: ((Uri?) -> Unit)? = null
    /**
     * True after a fallback launch from the activity, telling onResult to read the result intent
     * instead of the capture file.
     */
    var usingFallback: Boolean = false
    val logger = Logger2.factory.create("WebViewFileUploader")

    init {
        this.context = context
    }

    @SuppressLint("NewApi")
    override fun onResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        logger.debug("onResult start request=$requestCode resultcode=$resultCode")
        // Detached before the request code is checked, so any result clears the fragment's link to
        // this uploader.
        val fragment = (if (AppState.currentActivity?.fragmentManager == null) {
            null
        } else {
            AppState.currentActivity?.fragmentManager!!.findFragmentByTag(PermissionFragment.LIFECYCLE_FRAGMENT_TAG)
        }) as PermissionFragment
        fragment.fileUploader = null
        // 128 is the code startActivityWithFragment uses; other codes leave the callback and
        // capture state untouched.
        if (requestCode != 128) {
            return
        }

        var uri: Uri? = null
        if (resultCode == Activity.RESULT_OK) {
            // A capture counts only off the fallback path and when the file was really written;
            // the result is then uploadUri, a FileProvider content uri on N and later or a file
            // uri before, and the result intent is ignored.
            if (!usingFallback && filePath != null && File(filePath).exists()) {
                uri = uploadUri
                val scanListener = object : MediaScannerConnection.OnScanCompletedListener {
                    override fun onScanCompleted(path: String?, uri: Uri?) {
                        logger.debug("onScanCompleted path=$path, uri=$uri")
                    }
                }

                val file = File(filePath)
                if (file.exists()) {
                    // This file uri shadows the outer one and is used only to ask the media store
                    // to index the photo; the callback still gets uploadUri.
                    val uri = Uri.fromFile(file)
                    MediaScannerConnection.scanFile(context!!, arrayOf(uri.toString()), null, scanListener)
                }


            } else if (intent != null) {
                uri = intent.data
            }

        }

        // The callback gets at most one result, including null on cancel. It is then cleared, and
        // the fallback flag and capture file are reset for the next pick.
        uploadCallback?.invoke(uri)
        uploadCallback = null
        usingFallback = false
        filePath = null
        uploadUri = null
    }

    /**
     * Builds an ACTION_IMAGE_CAPTURE intent whose output is a .jpg named by the current
     * millisecond time (at 12345 ms, "12345.jpg"), storing the path in filePath and its uri in
     * uploadUri.
     */
    @SuppressLint("NewApi")
    fun createCaptureIntent(): Intent {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        var uri: Uri? = null
        // From N on, sharing a file uri with another app raises FileUriExposedException, so the
        // photo goes in the app's pictures folder and is shared through a FileProvider authority
        // built from the package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            logger.debug("createCameraIntent start nougat")
            val pictures = context!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
            uploadUri = null
            filePath = pictures.absolutePath + "${File.separator}${System.currentTimeMillis()}.jpg"
            uri = FileProvider.getUriForFile(context!!, "${context!!.packageName}.navergame.provider", File(filePath))

        } else {
            logger.debug("createCameraIntent start nougat")
            val external = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            val dir =
                    if (PermissionHelper.hasPermission(context, PermissionType.STORAGE)) {
                        external
                    } else {
                        context!!.getExternalFilesDir(null)?.parentFile
                    }
            val folder = File("${dir!!.absolutePath}${File.separator}browser-photos")
            folder.mkdirs()
            uploadUri = null
            filePath = folder.absolutePath + "${File.separator}${System.currentTimeMillis()}.jpg"
            uri = Uri.fromFile(File(filePath))
        }
        uploadUri = uri
        logger.debug("createCameraIntent end path=$uri")
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        return cameraIntent
    }

    fun openChooser(uploadMsg: (Uri?) -> Unit, mimeType: String?) {

        logger.debug("openChooser start")
        val acceptType = if (mimeType == null || mimeType.trim { it <= ' ' }.isEmpty()) "*/*" else mimeType
        val baseAcceptType = acceptType.split(";").toTypedArray()[0]

        uploadCallback = uploadMsg

        when(mimeActions[baseAcceptType])
        {
            "selectAll" ->
            {
                openGenericChooser()
                return
            }

            "selectImage" -> {
                logger.debug("selectImage start")
                var intent: Intent?
                if (!PermissionHelper.hasPermission(context, PermissionType.CAMERA)) {
                    val fragment = (if (AppState.currentActivity?.fragmentManager == null) {
                        null
                    } else {
                        AppState.currentActivity?.fragmentManager!!.findFragmentByTag(PermissionFragment.LIFECYCLE_FRAGMENT_TAG)
                    }) as PermissionFragment
                    fragment.setFileUploader(this@PluginCallbacks)
                    intent = createGetContentIntent(baseAcceptType)
                    startActivityWithFragment(fragment, intent)
                } else {
                    intent = createCaptureIntent()

                    // PROP_CAMERA_CAPTURE is "filesystem", so this always passes: capture becomes
                    // an extra option in a chooser whose main target is a content picker.
                    if (PluginCallbacks.PROP_CAMERA_CAPTURE != "camera") {
                        intent = createChooserIntent(intent)
                        intent.putExtra(Intent.EXTRA_INTENT, createGetContentIntent(baseAcceptType))
                    }

                    val fragment = (if (AppState.currentActivity?.fragmentManager == null) {
                        null
                    } else {
                        AppState.currentActivity?.fragmentManager!!.findFragmentByTag(PermissionFragment.LIFECYCLE_FRAGMENT_TAG)
                    }) as PermissionFragment
                    fragment.setFileUploader(this@PluginCallbacks)
                    startActivityWithFragment(fragment, intent)
                }

                return
            }
            "selectVideo" -> {
                var fragment: PermissionFragment
                var intent: Intent?
                if (!PermissionHelper.hasPermission(context, PermissionType.CAMERA)) {
                    fragment = (if (AppState.currentActivity?.fragmentManager == null) {
                        null
                    } else {
                        AppState.currentActivity?.fragmentManager!!.findFragmentByTag(PermissionFragment.LIFECYCLE_FRAGMENT_TAG)
                    }) as PermissionFragment
                    fragment.setFileUploader(this@PluginCallbacks)
                    intent = createGetContentIntent(baseAcceptType)
                    startActivityWithFragment(fragment, intent)
                } else {
                    // No output file is set for video, so onResult takes the uri from the returned
                    // intent's data.
                    intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    // As for images, "filesystem" never equals "camcorder", so video capture is
                    // always offered beside a content picker.
                    if (PluginCallbacks.PROP_CAMERA_CAPTURE != "camcorder") {
                        intent = createChooserIntent(intent)
                        intent.putExtra(Intent.EXTRA_INTENT, createGetContentIntent(baseAcceptType))
                    }
                    fragment = (if (AppState.currentActivity?.fragmentManager == null) {
                        null
                    } else {
                        AppState.currentActivity?.fragmentManager!!.findFragmentByTag(PermissionFragment.LIFECYCLE_FRAGMENT_TAG)
                    }) as PermissionFragment
                    fragment.setFileUploader(this@PluginCallbacks)
                    startActivityWithFragment(fragment, intent)
                }

            }

            else -> openGenericChooser()

        }


    }

    fun openGenericChooser() {
        val fragment = (if (AppState.currentActivity?.fragmentManager == null) {
            null
        } else {
            AppState.currentActivity?.fragmentManager!!.findFragmentByTag(PermissionFragment.LIFECYCLE_FRAGMENT_TAG)
        }) as PermissionFragment
        fragment.setFileUploader(this@PluginCallbacks)

        startActivityWithFragment(fragment, createFallbackIntent())
    }

    fun createGetContentIntent(mimeType: String) : Intent {
        val chooser = Intent(Intent.ACTION_GET_CONTENT)
        chooser.addCategory(Intent.CATEGORY_OPENABLE)
        chooser.type = mimeType
        return chooser
    }

    /**
     * Puts the given intents as extra options of a system chooser; callers add the main target as
     * EXTRA_INTENT.
     */
    fun createChooserIntent(vararg intents: Intent): Intent {
        val chooser = Intent(Intent.ACTION_CHOOSER)
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents)
        chooser.putExtra(Intent.EXTRA_TITLE, "Select File")
        return chooser
    }

    fun startActivityWithFragment(fragment: Fragment?, intent: Intent) {
        logger.debug("startActivityWithFragment start")
        try {
            // Launching from the fragment sends the result to the fragment rather than to the
            // activity.
            fragment!!.startActivityForResult(intent, 128)
        } catch (e: ActivityNotFoundException) {
            try {
                // With no handler for the fragment launch, the fallback intent starts from the
                // context, which must be an Activity; only if that fails too is a toast shown.
                usingFallback = true
                (context as Activity).startActivityForResult(createFallbackIntent(), 128)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, ResourceIds.noFileChooserMessage, Toast.LENGTH_LONG).show()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Main target is a content picker for any type; with camera permission, photo and video
     * capture are offered too, and createCaptureIntent sets filePath and uploadUri as a side
     * effect.
     */
    fun createFallbackIntent() : Intent {
        val chooser = Intent(Intent.ACTION_GET_CONTENT)
        chooser.addCategory(Intent.CATEGORY_OPENABLE)
        chooser.type = "*/*"

        val camPerm = PermissionHelper.hasPermission(context, PermissionType.CAMERA)
        val startIntent: Intent
        if (camPerm) {
            startIntent = createChooserIntent(createCaptureIntent(), Intent(MediaStore.ACTION_VIDEO_CAPTURE))
        } else {
            if (camPerm) {
                startIntent = createChooserIntent(createCaptureIntent(), Intent(MediaStore.ACTION_VIDEO_CAPTURE))
            } else {
                // Without camera permission the start intent is itself a content picker for any
                // type.
                startIntent = createGetContentIntent("*/*")
            }
        }
        startIntent.putExtra(Intent.EXTRA_INTENT, chooser)
        return startIntent
    }

    companion object {

        private const val PROP_CAMERA_CAPTURE = "filesystem"

        /**
         * Maps an exact base MIME type to the branch name openChooser switches on.
         */
        val mimeActions: MutableMap<String, String> = HashMap()

        init {
            mimeActions["*/*"] = "selectAll"
            mimeActions["image/*"] = "selectImage"
            mimeActions["video/*"] = "selectVideo"
            mimeActions["audio/*"] = "selectAudio"
        }
    }

}
