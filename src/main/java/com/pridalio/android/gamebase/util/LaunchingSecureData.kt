package com.pridalio.android.gamebase.util

/**
 * The decoder of the launching's secure data (the encrypted stability settings) is not part of
 * this build: this hands its input back unchanged, so encrypted data stays unreadable and its
 * callers fall back to the settings that launching sends.
 */
fun String.decryptLaunchingSecureData(): String = this
