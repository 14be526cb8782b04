package com.pridalio.android.gamebase.base.preferences

import android.content.Context
import android.util.Base64
import com.google.crypto.tink.Aead
import com.pridalio.android.gamebase.base.log.Logger
import java.security.MessageDigest

// The V2 preferences spec: each value is stored under a hash of its key, encrypted with the
// keystore-held key (see keystore.KeyStoreHelper).

private const val TAG = "PreferencesEncryption"
/**
 * Encrypt and decrypt must pass the same associated data, or decryption fails; both use this empty
 * array.
 */
private val EMPTY_ASSOCIATED_DATA = ByteArray(0)

/**
 * SHA-256 of the package name and the plain key, Base64 without padding or line breaks. Returns an
 * empty string when hashing fails, which callers treat as "not stored".
 */
fun hashPreferenceKey(context: Context, key: String): String =
    try {
        // The package name is part of the hashed text, so one key gives a different name in every
        // app. For example "com.example.game:token" gives a 32-byte digest, which is 43 characters
        // unpadded; URL_SAFE keeps '+' and '/' out of the name.
        MessageDigest.getInstance("SHA-256")
            .digest("${context.packageName}:$key".toByteArray(Charsets.UTF_8))
            .let { Base64.encodeToString(it, Base64.NO_WRAP or Base64.NO_PADDING or Base64.URL_SAFE) }
    } catch (e: Exception) {
        // The empty result is not a valid hash, so a failed hash can never match a stored entry.
        Logger.w(TAG, "hashPreferenceKey failed", e)
        ""
    }

/**
 * Encrypts a plain value with the given key; null when encryption fails.
 */
fun encryptValue(context: Context, value: String, key: Aead): String? =
    try {
        // NO_WRAP keeps the stored text on one line, and decryptValue must decode with the same
        // flag.
        key.encrypt(value.toByteArray(Charsets.UTF_8), EMPTY_ASSOCIATED_DATA)
            .let { Base64.encodeToString(it, Base64.NO_WRAP) }
    } catch (e: Exception) {
        // Only the package name is logged, never the value.
        Logger.w(TAG, "encryptValue failed (${context.packageName})", e)
        null
    }

/**
 * Reverses encryptValue; null when the stored text is not a value this key encrypted.
 */
fun decryptValue(context: Context, value: String, key: Aead): String? =
    try {
        // A bad Base64 string, another key or altered ciphertext all throw, and every one of them
        // ends as null below.
        String(key.decrypt(Base64.decode(value, Base64.NO_WRAP), EMPTY_ASSOCIATED_DATA), Charsets.UTF_8)
    } catch (e: Exception) {
        Logger.w(TAG, "decryptValue failed (${context.packageName})", e)
        null
    }
