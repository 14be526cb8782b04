package com.pridalio.android.gamebase.webview.uploader

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.core.content.FileProvider
import app.util.CoroutineLauncher
import app.webview.saveImageToMediaStore
import app.webview.scanMediaFile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.webview.WebViewActivity
import kotlinx.coroutines.Dispatchers

/**
 * 카메라 촬영 및 Media 파일(이미지, 동영상, 오디오) 업로드 지원을 제공하는 추상 클래스
 *
 * @property appContext 애플리케이션 컨텍스트
 * @property uploadListener 업로드 완료 시 동작을 처리하는 콜백
 * @property permissionErrorListener 권한 오류 처리 콜백
 */
abstract class FileUploader(
    val appContext: Context,
    val uploadListener: WebViewActivity.ActionCallback,
    val permissionErrorListener: WebViewActivity.UrlCallback
) {
    /**
     * Resolved once at construction; if no FileProvider is registered for this package,
     * getProviderInfo throws and the uploader cannot be created.
     */
    val authority = resolveAuthority(appContext)

    /**
     * 임시 공간(외부 저장소의 Pictures 폴더)에 저장된 촬영 이미지 파일을 정리한다.
     * Android 10 이상에서는 MediaStore로 복사에 성공한 임시 파일을 삭제하고,
     * 그 미만에서는 scanMediaFile로 처리한다.
     *
     * @param context 파일 처리에 사용하는 컨텍스트
     */
    fun onDismiss(context: Context) {
        Logger.d(TAG, "onDismiss()")
        // Runs on the IO dispatcher because it lists and copies files; the caller returns before
        // the cleanup finishes.
        CoroutineLauncher.launchOn(Dispatchers.IO) {
            if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
                Logger.w(TAG, "Media not mounted, can not access to External storage.")
                return@launchOn
            }
            val picturesDir =
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: return@launchOn
            // Only files carrying FILE_PREFIX are touched, so other files in the app's Pictures
            // directory are left alone.
            val imageFiles = picturesDir
                .listFiles()
                ?.filter { it.name.startsWith(FILE_PREFIX) }
                ?: return@launchOn

            for (file in imageFiles) {
                // On Android 10 and above the temp file is deleted only when the MediaStore copy
                // reports success, so a failed copy keeps the capture on disk.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (saveImageToMediaStore(context, file, authority)) {
                        Logger.d(TAG, "Copy to mediaStore success. remove temp file ${file.name}")
                        file.delete()
                    }
                } else {
                    // Below Android 10 the file is scanned in place and never deleted here.
                    scanMediaFile(file, context)
                }
            }
        }
    }

    /**
     * 파일업로드를 실행한다.
     *
     * @param activity 업로드를 실행하는 액티비티(Main)
     * @param filePathCallback 파일 선택 결과를 webView로 전달하는 콜백
     * @param fileChooserParams 파일 선택 옵션
     */
    abstract fun upload(
        activity: Activity,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    )

    /**
     * onActivityResult 이벤트 수신시 업로드 결과를 정리한다.
     *
     * @param requestCode 파일업로드 요청(카메라, 사진, 동영상 촬영 및 선택) 코드
     * @param resultCode 액티비티의 처리 결과
     * @param intent 실줄 결과 데이터
     * @param filePathCallback 파일 선택 결과를 webView로 전달하는 콜백
     */
    abstract fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
        filePathCallback: ValueCallback<Array<Uri>>?
    )

    /**
     * onRequestPermissionsResult 이벤트 수신 시 권한확인 결과 처리를 실행한다.
     *
     * @param activity  권한 확인 요청 액티비티
     * @param requestCode 파일업로드 요청(카메라, 사진, 동영상 촬영 및 선택) 코드
     * @param permissions  요청하는 권한
     * @param grantResults 권한 확인 결과
     */
    abstract fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    )

    /**
     * Looks up the FileProvider declared in this app's manifest so getUriForFile uses the same
     * authority the manifest registers.
     */
    private fun resolveAuthority(context: Context): String {
        val providerInfo = context.packageManager.getProviderInfo(
            ComponentName(context, FileProvider::class.java),
            PackageManager.GET_META_DATA
        )
        return providerInfo.authority
    }

    companion object {
        const val TAG = "FileUploader"
        const val FILE_PREFIX = "img_gamebase_"
    }
}
