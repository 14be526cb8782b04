package com.pridalio.android.gamebase.util

/**
 * Stands in for the SDK's decryption of its bundled data files (the ignored-scheme list). The
 * project decodes no hidden data: this hands its input back unchanged, so an encrypted resource
 * fails to parse and its caller goes on without it.
 */
fun decryptAes(data: String?, key: String?): String? = data
