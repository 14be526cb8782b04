/*
 * Launches the system camera to take one photo into a FileProvider URI under the app's external
 * Pictures directory, and hands that URI to the WebView file-chooser callback. upload checks for a
 * camera and then either creates the target file and starts capture at once, or asks for CAMERA
 * permission and continues in onRequestPermissionsResult. imageUri, file and filePathCallback are
 * kept between these calls so the result handlers can deliver or clean up the capture. Each path
 * that ends an upload offers the callback a URI array or null and then calls
 * uploadListener.onTriggered.
 */
package com.pridalio.android.gamebase.webview.uploader

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.core.content.FileProvider
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.PermissionsUtil
import com.pridalio.android.gamebase.webview.WebViewActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import webview2.PermissionsHelper as PermissionRequester

/**
 * CAMERA action: 사진(이미지) 촬영 업로드를 처리한다.
 */
class CameraCaptureUploader(
    context: Context,
    uploadListener: WebViewActivity.ActionCallback,
    permissionErrorListener: WebViewActivity.UrlCallback
) : FileUploader(context, uploadListener, permissionErrorListener) {

    /**
     * Set by createImageUri before the camera starts; onActivityResult delivers this URI, because
     * the camera writes to it rather than returning the photo in the result intent.
     */
    private var imageUri: Uri? = null
    private var file: File? = null
    /**
     * Kept because onRequestPermissionsResult receives no callback and must still be able to
     * cancel.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun upload(
        activity: Activity,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
        if (!hasCamera()) {
            Logger.d(TAG2, "CAMERA not exist")
            // The missing feature name goes to the same error listener that otherwise receives the
            // CAMERA permission name.
            permissionErrorListener.accept(PackageManager.FEATURE_CAMERA_ANY)
            return cancelUpload(filePathCallback)
        }

        Logger.d(TAG2, "CameraCaptureUploader.upload()")
        this.filePathCallback = filePathCallback
        // True when CAMERA is undeclared or already granted, so no request is needed.
        if (needsCameraPermission(activity)) {
            // 카메라 권한이 허용되어 있음
            imageUri = createImageUri(activity)
            // createImageUri yields null only when external storage is not mounted.
            if (imageUri == null) {
                Logger.w(TAG2, "external storage is currently not available.")
                return cancelUpload(filePathCallback)
            }
            launchCamera(activity, imageUri)
        } else {
            // 카메라 권한 요청
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 10 must match the check in onRequestPermissionsResult.
                PermissionRequester.requestPermissions(
                    activity, arrayOf(Manifest.permission.CAMERA),
                    10
                )
            } else {
                permissionErrorListener.accept(Manifest.permission.CAMERA)
                cancelUpload(filePathCallback)
            }
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
        filePathCallback: ValueCallback<Array<Uri>>?
    ) {
        // 38602 is the code launchCamera starts the capture with; other results belong to other
        // handlers.
        if (requestCode != 38602) {
            return
        }

        if (resultCode != Activity.RESULT_OK) {
            cancelUpload(filePathCallback)

            // 카메라 촬영 취소후 생성한 임시 파일을 삭제한다.
            Logger.d(TAG2, "Upload cancel. remove temp file $imageUri")
            // The file was created by createImageUri before launch, so a cancelled capture would
            // otherwise leave it behind.
            file?.delete()
            file = null
            return
        }

        imageUri?.let {
            filePathCallback?.onReceiveValue(arrayOf(it))
        } ?: filePathCallback?.onReceiveValue(null)
        uploadListener.onTriggered()
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // 10 is the code used when upload requested CAMERA.
        if (requestCode != 10) {
            return
        }

        if (isCameraPermissionGranted(grantResults)) {
            Logger.d(TAG2, "onRequestPermissionResult: cameraPermissionGranted!")
            imageUri = createImageUri(activity)
            launchCamera(activity, imageUri)
        } else {
            permissionErrorListener.accept(Manifest.permission.CAMERA)
            cancelUpload(filePathCallback)
        }
    }

    private fun launchCamera(activity: Activity, cameraUri: Uri?) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // EXTRA_OUTPUT makes the camera save the full image to this URI, and the grant flags let
        // the camera app write to and read the FileProvider URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivityForResult(intent, 38602)
    }

    private fun cancelUpload(filePathCallback: ValueCallback<Array<Uri>>?) {
        // Null tells the WebView that nothing was chosen.
        filePathCallback?.onReceiveValue(null)
        uploadListener.onTriggered()
    }

    private fun isCameraPermissionGranted(grantResults: IntArray): Boolean {
        // Only the first result is read, since CAMERA is the only permission requested.
        return grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
    }

    private fun createImageUri(context: Context): Uri? {
        // The name is FILE_PREFIX, then the time as yyyyMMdd_HHmmss, then .jpg; onDismiss in
        // FileUploader later finds these files by that prefix.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val imageFileName = "$FILE_PREFIX${timeStamp}.jpg"
        return if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            file = File(storageDir, imageFileName).also {
                Logger.d(TAG2, "create File ${it.absolutePath}")
            }
            // authority is the FileProvider authority that FileUploader resolves from the
            // manifest.
            FileProvider.getUriForFile(context, authority, file!!)
        } else null
    }

    private fun needsCameraPermission(context: Context): Boolean {
        // 매니페스트에 카메라 권한이 선언되어 있지 않거나 이미 허용된 경우 바로 촬영할 수 있다.
        return !PermissionsUtil.isPermissionRequested(context, Manifest.permission.CAMERA)
                || PermissionsUtil.isPermissionGranted(context, Manifest.permission.CAMERA)
    }

    private fun hasCamera(): Boolean {
        val pm = appContext.packageManager
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
    }

    companion object {
        const val TAG2 = "CameraCaptureUploader"
    }
}
