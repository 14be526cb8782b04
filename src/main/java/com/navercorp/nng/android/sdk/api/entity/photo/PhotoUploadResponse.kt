package com.navercorp.nng.android.sdk.api.entity.photo

/**
 * One uploaded file as the photo host reports it. resultCode 0 is done; 20301 and 30001 are an
 * unsupported format, 20304 a file too large.
 */
data class PhotoUploadResponse(
    val resultCode: Int,
    val url: String?,
    val width: Int,
    val height: Int,
    val fileSize: Long
)
