/*
 * Connects a WebView's file-input requests to Android pickers and capture apps, then returns the
 * chosen Uri to the page. Requests enter through onShowFileChooser (array callback) or openChooser
 * (single-Uri callback). uploadFile first obtains a microphone or camera permission, and
 * openChooser then maps the MIME type to an intent. startActivityWithFragment launches that intent
 * from the PermissionFragment tagged "LIFECYCLE_FRAGMENT_TAG" with request code 128, and onResult
 * handles that code. The two callbacks, cameraImagePath and fallbackToChooser are the state
 * carried across this asynchronous round trip, and onResult clears them at its end.
 */
package a.b.a.a.b.m0.y.plugin

import android.annotation.SuppressLint
import android.annotation.TargetApi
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
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Toast
import androidx.core.content.FileProvider
import app.ui.PermissionFragment
import app.log2.Logger2
import res.ResourceIds
import app.auth.dialog.AppState
import app.permission.PermissionHelper
import app.permission.PermissionType
import java.io.File

/**
 * activity_ is used both as a plain Context (permissions, files, toasts) and, in uploadFile,
 * requestFilePermission and the fallback launch, cast to Activity, so it must be an Activity for
 * those paths.
 */
class WebViewFileUploader (
        var activity_: Context?
): PermissionHelper.PermissionCallback
{
    val logger = Logger2.factory.create("WebViewFileUploader")
    // Set only when the first launch threw ActivityNotFoundException and the default chooser was
    // started instead; onResult then ignores cameraImagePath and uses only the returned data.
    var fallbackToChooser = false

    // Filled by openChooser; onResult checks it before filePathCallbacks, so at most one of the
    // two callbacks is answered per result.
    var filePathCallback: ValueCallback<Uri>? = null
    // Filled by onShowFileChooser and answered with a one-element array or null.
    var filePathCallbacks: ValueCallback<Array<Uri>>? = null
    // Written by createCameraIntent before a capture intent is launched, and read in onResult to
    // find the photo the camera app wrote.
    var cameraImagePath: String? = null

    // Only the array callback is answered with null; the field itself and filePathCallback are
    // left as they are.
    private fun cancelFilesCallback() {

        filePathCallbacks?.onReceiveValue(null)
    }

    // The uploader is detached from the fragment before the request code is checked, so every
    // result ends that link.
    @SuppressLint("NewApi")
    override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        logger.debug("onResult start request=" + requestCode
                + " resultcode="+ resultCode
        )

        val frag = AppState.currentActivity?.getFragmentManager()?.findFragmentByTag(
            "LIFECYCLE_FRAGMENT_TAG") as PermissionFragment
        frag.fileUploader = null

        // Results with other request codes return here and leave the callbacks and the path state
        // untouched.
        if (requestCode != 128)
            return

        // Stays null unless the result is RESULT_OK, so a cancelled picker delivers null to the
        // page.
        var results: Uri? = null

        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
            // After the fallback chooser ran, only its result data is used, not a capture file.
            if (!fallbackToChooser) {

                // A camera intent may be offered inside a chooser next to a content picker, so the
                // file's existence decides the source: if the user took a photo the file exists
                // and its file Uri wins, otherwise data.data from the picker is used.
                val imageFile = cameraImagePath?.let { File(it) }

                if (imageFile?.exists() == true) {
                    results = Uri.fromFile(imageFile)


                    // The scan only makes the new photo visible to the media store; its completion
                    // is just logged.
                    val mscl = MediaScannerConnection.OnScanCompletedListener { path, uri ->
                        logger.debug("onScanCompleted path=" + path
                                + ", uri=" + uri
                        )
                    }

                    val cameraImage = File(cameraImagePath!!)

                    if (cameraImage.exists()) {
                        val cameraImageUri =
                                Uri.fromFile(cameraImage)
                        MediaScannerConnection.scanFile(activity_!!, arrayOf(cameraImageUri.toString()), null, mscl)
                    }
                } else if (data != null) {
                    results = data.data
                }
            } else if (data != null) {
                results = data.data
            }
        }

        // The single-Uri callback has priority; each callback is nulled after use so a late second
        // result cannot answer it again.
        if (filePathCallback != null) {
            filePathCallback!!.onReceiveValue(results)
            filePathCallback = null
        } else if (filePathCallbacks != null) {
            filePathCallbacks!!.onReceiveValue(
                    if (results != null) arrayOf<Uri>(results) else null)
            filePathCallbacks = null
        }

        // Reset so the next request starts without a stale fallback flag or photo path.
        fallbackToChooser = false
        cameraImagePath = null
    }

    // As a side effect, sets cameraImagePath to a new timestamp-named file, for example
    // 1700000000000.jpg, which onResult later looks for.
    @SuppressLint("NewApi")
    fun createCameraIntent(): Intent {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        val outputFileUri: Uri

        var photoFile: File? = null

        // From API 24 a file Uri handed to another app is rejected, so the photo goes in the app's
        // own Pictures directory and is shared through a FileProvider authority made of the
        // package name plus a fixed suffix.
        if (Build.VERSION.SDK_INT >= 24) {
            logger.debug("createCameraIntent start nougat")

            val imp = activity_!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES) as File


            cameraImagePath = imp.absolutePath + File.separator + System.currentTimeMillis() + ".jpg"


            photoFile = File(cameraImagePath!!)

            outputFileUri = FileProvider.getUriForFile(activity_!!,
                    activity_!!.getPackageName() + ".navergame.provider", photoFile)


        } else {
            logger.debug("createCameraIntent start nougat")

            var storageDir: File? = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM)


            // Without storage permission the public DCIM folder is replaced by the parent of the
            // app's external files directory; mkdirs below creates the browser-photos subfolder in
            // either case.
            if (!PermissionHelper.hasPermission(activity_, PermissionType.STORAGE)) {
                storageDir = activity_!!.getExternalFilesDir (null)?.getParentFile ()
            }

            val file = File(storageDir!!.absolutePath + File.separator + "browser-photos")
            file.mkdirs()
            cameraImagePath = file.absolutePath + File.separator + System.currentTimeMillis() + ".jpg"
            outputFileUri = Uri.fromFile(File(cameraImagePath))
        }

        logger.debug("createCameraIntent end path=" + outputFileUri)

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)


        return cameraIntent
    }

    fun openChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
        logger.debug("openChooser start")

        if (acceptType == null && capture == null) {

            this.filePathCallback = uploadMsg

            val frag = AppState.currentActivity?.getFragmentManager()?.findFragmentByTag(
                "LIFECYCLE_FRAGMENT_TAG") as PermissionFragment
            frag.setFileUploader(this)

            val i = Intent.createChooser(createGetContentIntent("*/*"), "Select File")

            startActivityWithFragment(frag, i)

            return
        }

        var aType = acceptType
        if( aType == null || aType.trim { it <= ' ' }.isEmpty())
            aType = "*/*"

        val accepts = aType.split(";").toTypedArray()

        val mimeType = accepts[0]

        // A null or empty capture becomes "filesystem".
        var cap = capture
        if (capture != null && capture.length > 0) {
            cap = capture
        }
        else
            cap = "filesystem"

        // The accept list is only searched for a "capture=" entry when the caller asked for the file system
        if (capture != null && capture == "filesystem") {
            for (acceptValue in accepts) {
                val kv = acceptValue.split("=").toTypedArray()

                if (kv.size == 2) {
                    if ("capture" == kv[0]) {
                        cap = kv[1]
                    }
                }
            }
        }

        this.filePathCallback = uploadMsg

        var intent: Intent? = null
        // Lookup is by exact string, so "image/png" finds no entry and, like "selectAll", falls
        // through to openDefaultChooser.
        val action = MIME_ACTIONS[mimeType]
        when (action) {

            "selectAudio" -> {
                intent = Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
                // Only an exact "microphone" launches the recorder directly; otherwise the
                // recorder becomes an initial choice in a chooser whose main target is a content
                // picker of the same MIME type.
                if (cap == null || cap != "microphone") {
                    intent = createChooserIntent(intent)
                    intent.putExtra(Intent.EXTRA_INTENT,
                            createGetContentIntent(mimeType))
                }

                val frag = AppState.currentActivity?.getFragmentManager()?.findFragmentByTag(
                    "LIFECYCLE_FRAGMENT_TAG") as PermissionFragment
                frag.setFileUploader(this)


                startActivityWithFragment(frag, intent)
                return
            }
            "selectImage" -> {
                logger.debug("selectImage start")


                // Without camera permission only the content picker is offered, so no photo path
                // is created.
                if (!PermissionHelper.hasPermission(activity_, PermissionType.CAMERA)) {
                    val frag = AppState.currentActivity?.getFragmentManager()?.findFragmentByTag(
                        "LIFECYCLE_FRAGMENT_TAG") as PermissionFragment
                    frag.setFileUploader(this)

                    startActivityWithFragment(frag, createGetContentIntent(mimeType))
                    return
                }

                // The photo path is created even when the chooser is shown, so onResult relies on
                // the file's existence to tell a capture from a pick.
                intent = createCameraIntent()
                if (cap == null || cap != "camera") {
                    intent = createChooserIntent(intent)
                    intent.putExtra(Intent.EXTRA_INTENT,
                            createGetContentIntent(mimeType))
                }

                val frag = AppState.currentActivity?.getFragmentManager()?.findFragmentByTag(
                    "LIFECYCLE_FRAGMENT_TAG") as PermissionFragment
                frag.setFileUploader(this)

                startActivityWithFragment(frag, intent)
                return
            }
            "selectVideo" -> {

                if (!PermissionHelper.hasPermission(activity_, PermissionType.CAMERA)) {
                    val frag = AppState.currentActivity?.getFragmentManager()?.findFragmentByTag(
                        "LIFECYCLE_FRAGMENT_TAG") as PermissionFragment
                    frag.setFileUploader(this)

                    startActivityWithFragment(frag, createGetContentIntent(mimeType))
                    return
                }

                intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                // Same pattern as images: only "camcorder" skips the chooser.
                if (cap == null || cap != "camcorder") {
                    intent = createChooserIntent(intent)
                    intent.putExtra(Intent.EXTRA_INTENT,
                            createGetContentIntent(mimeType))
                }

                val frag = AppState.currentActivity?.getFragmentManager()?.findFragmentByTag(
                    "LIFECYCLE_FRAGMENT_TAG") as PermissionFragment
                frag.setFileUploader(this)


                startActivityWithFragment(frag, intent)
                return
            }
        }

        openDefaultChooser()

    }

    // Used for MIME types with no matching branch; the offered capture apps depend on the granted
    // permissions in createFileChooserIntent.
    fun openDefaultChooser () {
        val frag = AppState.currentActivity?.getFragmentManager()?.findFragmentByTag(
            "LIFECYCLE_FRAGMENT_TAG") as PermissionFragment
        frag.setFileUploader(this)

        startActivityWithFragment(frag, createFileChooserIntent ())

    }

    fun createGetContentIntent(mime: String): Intent {
        val i = Intent(Intent.ACTION_GET_CONTENT)
        // CATEGORY_OPENABLE limits results to Uris that can be opened as streams.
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = mime
        return i
    }

    // Callers add EXTRA_INTENT as the chooser's main target; the given intents appear as extra
    // choices.
    fun createChooserIntent(vararg intents: Intent): Intent {
        val chooser = Intent(Intent.ACTION_CHOOSER)
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents)
        chooser.putExtra(Intent.EXTRA_TITLE, "Select File")
        return chooser
    }

    // Launching from the fragment lets it receive the result. If no app handles the intent, the
    // default chooser is launched from the activity with the same code 128 and fallbackToChooser
    // set first. A second failure shows a toast; any other exception is only printed.
    fun startActivityWithFragment(
        frag: Fragment?,
        intent_: Intent?
    ) {

        logger.debug("startActivityWithFragment start")

        var intent = intent_

        try {

            frag!!.startActivityForResult(intent,
                    128)

        } catch (e: ActivityNotFoundException) {
            try {
                // No app handles the intent, fall back to letting the user choose another app from the default chooser
                fallbackToChooser = true
                (activity_!! as Activity).startActivityForResult(
                        createFileChooserIntent(),
                        128)
            } catch (e2: ActivityNotFoundException) {
                Toast.makeText(activity_, ResourceIds.browser_filechooser_error, Toast.LENGTH_LONG).show()
            }

        } catch (e: Exception) {
            e.printStackTrace ()
        }

    }

    // Always returns true, telling the WebView the request is handled. With capture enabled the
    // first accept type picks the capture mode, for example "image/jpeg" gives "camera". With null
    // params no picker is started but the callback stays stored.
    @TargetApi(21)
    fun onShowFileChooser(filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
        logger.debug("onShowFileChooser")

        this.filePathCallbacks = filePathCallback

        val captureEnabled = fileChooserParams != null && fileChooserParams.isCaptureEnabled
        var acceptTypes = "*/*"

        if (captureEnabled) {
            acceptTypes = if (fileChooserParams == null || fileChooserParams!!.getAcceptTypes() == null) "*/*" else fileChooserParams!!.getAcceptTypes()!![0]

            var capture = "filesystem"
            if (acceptTypes.startsWith("image")) {
                capture = "camera"
            } else if (acceptTypes.startsWith("video")) {
                capture = "camcorder"
            } else if (acceptTypes.startsWith("audio")) {
                capture = "microphone"
            }

            uploadFile(null, acceptTypes, capture)
        } else if (fileChooserParams != null && fileChooserParams!!.getAcceptTypes() != null && fileChooserParams!!.getAcceptTypes()!!.size > 0) {
            acceptTypes = fileChooserParams!!.getAcceptTypes()!![0]
            uploadFile(null, acceptTypes, null)
        } else if (fileChooserParams != null) {
            uploadFile(null, acceptTypes, null)
        }

        return true
    }

    // Neither camera nor microphone permission gives a plain any-type picker. Camera only offers
    // photo and video capture, microphone only offers the recorder, and both offer all three. The
    // any-type picker is always the main target, and any camera choice sets cameraImagePath.
    fun createFileChooserIntent(): Intent {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"

        val cameraAllowed = PermissionHelper.hasPermission(activity_, PermissionType.CAMERA)
        val micAllowed = PermissionHelper.hasPermission(activity_, PermissionType.MIC)


        val finalIntent: Intent

        if (cameraAllowed && !micAllowed) {
            finalIntent = createChooserIntent(createCameraIntent(), Intent(MediaStore.ACTION_VIDEO_CAPTURE))
        } else if (!cameraAllowed && micAllowed) {
            finalIntent = createChooserIntent(Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION))
        } else if (cameraAllowed && micAllowed) {
            finalIntent = createChooserIntent(createCameraIntent(), Intent(MediaStore.ACTION_VIDEO_CAPTURE), Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION))
        } else {
            return createGetContentIntent("*/*")
        }


        finalIntent.putExtra(Intent.EXTRA_INTENT, intent)

        return finalIntent
    }

    // Camera permission is requested even for generic types; on denial only the array callback is
    // answered.
    fun requestFilePermission(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
        val act = activity_ as Activity
        PermissionHelper.requestPermission(act, PermissionType.CAMERA, fun (success: Boolean) {

            if (success) {
                openChooser(uploadMsg, acceptType, capture)
            }
            else {
                cancelFilesCallback()
            }
        })
    }

    fun uploadFile(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {

        logger.debug("uploadFile start")

        val act = activity_ as Activity

        // A null or empty accept type is passed on unchanged, so with a null capture openChooser
        // shows the plain any-type picker.
        if (acceptType == null || acceptType.length == 0) {
            requestFilePermission(null, acceptType, capture)
            return
        }

        if (acceptType == "audio/*" || capture != null && capture == "microphone") {
            PermissionHelper.requestPermission(act, PermissionType.MIC, fun (success: Boolean) {
                if (success)
                    openChooser(null, acceptType, capture)
                else {
                    cancelFilesCallback()
                }
            })
        }
        else if (acceptType == "video/*" || acceptType == "image/*" || capture != null && (capture == "camera" || capture == "camcorder"))
        {
            PermissionHelper.requestPermission(act, PermissionType.CAMERA, fun (success: Boolean) {

                if (success) {
                    openChooser(null, acceptType, capture)
                }
                else {
                    cancelFilesCallback()
                }
            })
        }

        else {
            requestFilePermission(null, acceptType, capture)
        }

    }

    // Mirrors WebChromeClient.onShowFileChooser with its WebView argument, so an implementer can
    // forward that call to onShowFileChooser here.
    interface FileChooserListener {
        fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean
    }

    companion object {

        /**
         * Shared by all instances and mutable; openChooser matches only these four exact keys.
         */
        @JvmField
        var MIME_ACTIONS: MutableMap<String, String> = HashMap()

        init {
            Logger2.factory.create("WebViewFileUploader")
            MIME_ACTIONS["*/*"] = "selectAll"
            MIME_ACTIONS["image/*"] = "selectImage"
            MIME_ACTIONS["video/*"] = "selectVideo"
            MIME_ACTIONS["audio/*"] = "selectAudio"
        }
    }

}
