package com.pridalio.android.gamebase.base.crypto

// Stand-in for the helper that turns the hex key literals of the SDK's encrypted raw resources into
// bytes. Those keys hide strings from the reader, so nothing here decodes them: each function hands
// its input back unchanged, as bytes.

fun hexStringToByteArray(hex: String): ByteArray = hex.toByteArray(Charsets.UTF_8)

/**
 * Same conversion as hexStringToByteArray: the UTF-8 bytes of the text.
 */
fun hexToBytes(hex: String): ByteArray = hex.toByteArray(Charsets.UTF_8)
