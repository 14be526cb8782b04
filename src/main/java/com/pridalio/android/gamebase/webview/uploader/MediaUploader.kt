/*
 * Opens a system picker for the media files a WebView file input asks for, and returns the chosen
 * URIs to the WebView callback. upload builds the chooser intent from the WebView's params, adds
 * the accepted MIME types, and starts either that intent or an ACTION_OPEN_DOCUMENT intent.
 * onActivityResult turns the result into URIs. pickerIntent must be set before
 * createDocumentIntent runs, because the fallback copies its MIME types. No permission is
 * requested, so the permission handler does nothing.
 */
package com.pridalio.android.gamebase.webview.uploader

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.os.Build
import app.webview.getAcceptMimeTypes
import app.webview.getFileChooserUris
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.webview.WebViewActivity

/**
 * Media 파일(이미지, 동영상, 오디오) 업로드 지원을 제공하는 클래스
 *
 * @param context 애플리케이션 컨텍스트
 * @param uploadListener 업로드 완료 시 동작을 처리하는 콜백
 * @param permissionErrorListener 권한 오류 처리 콜백
 */
class MediaUploader(
    context: Context,
    uploadListener: WebViewActivity.ActionCallback,
    permissionErrorListener: WebViewActivity.UrlCallback
) : FileUploader(context, uploadListener, permissionErrorListener) {

    private var pickerIntent: Intent? = null

    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun upload(
        activity: Activity,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
        Logger.d(TAG3, "MediaUploader.upload()")
        this.filePathCallback = filePathCallback

        // The also block runs even when createIntent gives null; the MIME types are attached only
        // when the list is non-empty.
        pickerIntent = fileChooserParams?.createIntent().also {
            val acceptTypes = getAcceptMimeTypes(fileChooserParams).toTypedArray()
            if (acceptTypes.isNotEmpty()) {
                it?.putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes)
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // the system photo picker (MediaStore.ACTION_PICK_IMAGES) is there
            Logger.i(TAG3, "photoPicker is available.")
            // With no intent from the WebView params, this falls back to the document picker.
            activity.startActivityForResult(pickerIntent ?: createDocumentIntent(), 38601)
        } else {
            Logger.i(TAG3, "photoPicker not available.")
            activity.startActivityForResult(createDocumentIntent(), 38601)
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
        filePathCallback: ValueCallback<Array<Uri>>?
    ) {
        // 38601 is the code both branches of upload start the picker with.
        if (requestCode != 38601) {
            return
        }

        // A missing result intent is handled like a cancellation, since there are no URIs to read.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            cancelUpload(filePathCallback)
            return
        }

        // clipData carries multiple selections, and the intent itself carries a single one.
        filePathCallback?.onReceiveValue(
            getFileChooserUris(
                intent.clipData, resultCode, intent
            )
        )
        uploadListener.onTriggered()
    }

    /**
     * No permission is requested on this path, so there is nothing to handle.
     */
    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) = Unit

    private fun cancelUpload(filePathCallback: ValueCallback<Array<Uri>>?) {
        filePathCallback?.onReceiveValue(null)
        uploadListener.onTriggered()
    }

    private fun createDocumentIntent(): Intent {
        val intentMimeTypes = pickerIntent?.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)
        return Intent(Intent.ACTION_OPEN_DOCUMENT).also {
            it.addCategory(Intent.CATEGORY_OPENABLE)
            it.type = "*/*"
            if (!intentMimeTypes.isNullOrEmpty()) {
                it.putExtra(Intent.EXTRA_MIME_TYPES, intentMimeTypes)
            }
        }
    }

    companion object {
        const val TAG3 = "MediaUploader"
    }
}
