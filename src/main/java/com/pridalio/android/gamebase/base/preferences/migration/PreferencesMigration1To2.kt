/*
 * Moves three fixed groups of preference entries from their plain key names to a hashed key name,
 * with the value encrypted under the key that KeyStoreHelper fetches. Each group runs a chain of
 * single-list steps joined with arrow's andThen. The chain drops absent keys, reads values into
 * (plainKey, hashedKey, value) triples, decrypts where needed, encrypts, writes under the hashed
 * key, then removes the plain key. An entry dropped at any step is neither written nor removed, so
 * it stays under its plain name.
 */
package com.pridalio.android.gamebase.base.preferences.migration

import android.content.Context
import arrow.core.andThen
import arrow.core.curried
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.preferences.encryptValue
import com.pridalio.android.gamebase.base.preferences.hashPreferenceKey
import app.crypto.PreferenceEncryptUtil
import keystore.KeyStoreHelper

/**
 * curried()(context) fixes the Context so the two-argument encrypt step fits the one-argument
 * chain. The triple's middle slot stays empty until encryption fills in the hashed key.
 */
private val migrateNotEncryptedStringValuesFunction: (Context, List<String>) -> List<Triple<String, String, String>> =
    { context, list ->
        (removeNotExistKeysFunction andThen
            getStringValueFromPreferenceFunction andThen
            encryptPreferencesEncryptSpecV2Function.curried()(context) andThen
            putPreferenceFunction andThen
            removePreferenceFunction)(list)
    }

/**
 * Same chain as the string group, but the long is read and turned into decimal text. After
 * migration it is stored as an encrypted string.
 */
private val migrateNotEncryptedLongValuesFunction: (Context, List<String>) -> List<Triple<String, String, String>> =
    { context, list ->
        (removeNotExistKeysFunction andThen
            getLongValueFromPreferenceFunction andThen
            encryptPreferencesEncryptSpecV2Function.curried()(context) andThen
            putPreferenceFunction andThen
            removePreferenceFunction)(list)
    }

/**
 * Decrypts with the old CBC cipher before encrypting again. A value that fails to decrypt is
 * dropped and stays under its plain key.
 */
private val migrateEncryptedStringValuesFunction: (Context, List<String>) -> List<Triple<String, String, String>> =
    { context, list ->
        (removeNotExistKeysFunction andThen
            getStringValueFromPreferenceFunction andThen
            decryptPreferencesEncryptSpecV1Function.curried()(context) andThen
            encryptPreferencesEncryptSpecV2Function.curried()(context) andThen
            putPreferenceFunction andThen
            removePreferenceFunction)(list)
    }

/**
 * Keys not present in preferences are filtered out here, so the reads below only see stored keys.
 */
private val removeNotExistKeysFunction: (List<String>) -> List<String> =
    { list ->
        list.filter(PreferencesUtil::contains)
    }

private val getStringValueFromPreferenceFunction: (List<String>) -> List<Triple<String, String, String>> =
    { list ->
        list.flatMap { plainKey ->
            PreferencesUtil.getString(plainKey, null).let { plainValue ->
                when {
                    // A null or empty string yields no triple, so that key is neither written
                    // again nor removed.
                    plainValue.isNullOrEmpty() -> listOf()
                    else -> listOf(Triple(plainKey, "", plainValue))
                }
            }
        }
    }

private val getLongValueFromPreferenceFunction: (List<String>) -> List<Triple<String, String, String>> =
    { list ->
        list.flatMap { plainKey ->
            // Long.MAX_VALUE marks a missing value
            PreferencesUtil.getLong(plainKey, Long.MAX_VALUE).let { plainValue ->
                when (plainValue) {
                    // Any other value, such as 1700, becomes the triple (key, "", "1700").
                    Long.MAX_VALUE -> listOf()
                    else -> listOf(Triple(plainKey, "", plainValue.toString()))
                }
            }
        }
    }

/**
 * One PreferenceEncryptUtil is built per call and shared by every entry in the list.
 */
private val decryptPreferencesEncryptSpecV1Function: (Context, List<Triple<String, String, String>>) -> List<Triple<String, String, String>> =
    { context, list ->
        PreferenceEncryptUtil(context, "AES/CBC/PKCS5Padding").let { splunk ->
            list.flatMap { (plainKey, _, encryptedValue) ->
                splunk.decrypt(encryptedValue).let {
                    when (it) {
                        // A null result from decrypt drops the entry.
                        null -> listOf()
                        else -> listOf(Triple(plainKey, "", it))
                    }
                }
            }
        }
    }

/**
 * One KeyStoreHelper is built per call, but fetchKey runs once for each entry.
 */
private val encryptPreferencesEncryptSpecV2Function: (Context, List<Triple<String, String, String>>) -> List<Triple<String, String, String>> =
    { context, list ->
        KeyStoreHelper(context).let { keyStoreHelper ->
            list.flatMap { (plainKey, _, plainValue) ->
                hashPreferenceKey(context, plainKey).let { hashedKey ->
                    encryptValue(context, plainValue, keyStoreHelper.fetchKey(context)).let { encryptedValue ->
                        when {
                            // Both the hashed key and the encrypted value must be non-empty.
                            // Otherwise the entry is dropped, so the remove step never deletes its
                            // old data.
                            hashedKey.isNotEmpty() && !encryptedValue.isNullOrEmpty() -> listOf(Triple(plainKey, hashedKey, encryptedValue))
                            else -> listOf()
                        }
                    }
                }
            }
        }
    }

/**
 * This runs before removal in every chain, so a plain key is removed only after its put call has
 * been made.
 */
private val putPreferenceFunction: (List<Triple<String, String, String>>) -> List<Triple<String, String, String>> =
    { list ->
        list.map { (plainKey, hashedKey, encryptedValue) ->
            PreferencesUtil.putString(hashedKey, encryptedValue)
            // Returns the triple unchanged so the remove step still has the plain key.
            Triple(plainKey, hashedKey, encryptedValue)
        }
    }

private val removePreferenceFunction: (List<Triple<String, String, String>>) -> List<Triple<String, String, String>> =
    { list ->
        list.map { (plainKey, hashedKey, encryptedValue) ->
            PreferencesUtil.remove(plainKey)
            // Only the plain key is removed; the newly written hashed entry is kept.
            Triple(plainKey, hashedKey, encryptedValue)
        }
    }

/**
 * Keys whose values were stored as unencrypted strings.
 */
private val notEncryptedStringKeys = listOf(
    "device_key",
    "guest_uuid",
    "auth_last_logged_in_provider",
    "auth_gamebase_token",
    "gamebase_sub_code",
    "authExtraParams"
)

/**
 * Keys whose values were stored as unencrypted longs.
 */
private val notEncryptedLongKeys = listOf(
    "launching_last_checked_notice_time"
)

/**
 * Keys whose values were stored as strings encrypted with the old CBC cipher.
 */
private val encryptedStringKeys = listOf(
    "terms_sequence",
    "init_failed_maybe_terminated_service",
    "terms_version",
    "terms_update_payload",
    "auth_last_logged_in_third_idp_code",
    "init_last_user_zone_type",
    "auth_last_logged_in_user_id",
    "auth_last_logged_in_idp",
    "internal_report_configuration",
    "purchase_init_settings",
    "purchase_init_error_log",
    "gamebase.solvalix.disable.id.list",
    "gamebase.push.notification.options",
    "twitterAccessToken",
    "twitterAccessTokenSecret",
    "gamebase.auth.adapter.weibo.accesstoken",
    "gamebase.auth.adapter.weibo.refreshtoken",
    "gamebase.auth.adapter.weibo.uid",
    "gamebase.auth.adapter.weibo.v4.accesstoken",
    "gamebase.auth.adapter.weibo.v4.refreshtoken",
    "gamebase.auth.adapter.weibo.v4.uid"
)

// Re-stores each existing key under its hashed name with a V2-encrypted value and removes the old entry.
internal fun migrate1to2(context: Context) {
    Logger.d("PreferencesMigration1To2", "migrate1to2")
    // Each call handles its own key list; the triples it returns are not used.
    migrateNotEncryptedStringValuesFunction(context, notEncryptedStringKeys)
    migrateNotEncryptedLongValuesFunction(context, notEncryptedLongKeys)
    migrateEncryptedStringValuesFunction(context, encryptedStringKeys)
}
