/*
 * Checks the encrypted store reached through PreferencesUtil.PreferencesHelper against the raw
 * file that PreferencesUtil reads and writes directly. Each test starts from a cleared file after
 * initialize. Writing raw values and calling initialize again shows what initialize migrates and
 * how it stamps the version key.
 */
package com.pridalio.android.gamebase.base.preferences

import app.crypto.AESCipher
import com.pridalio.android.gamebase.base.PreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferencesStoreTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun startFromAnEmptyFile() {
        PreferencesUtil.initialize(context)
        PreferencesUtil.clearAll()
    }

    @Test
    fun aValueRoundTripsThroughTheEncryptedStoreOfTheSameFile() {
        // The helper stores under a hashed key with an encrypted value, so the raw checks below
        // see neither the plain key nor the plain value.
        PreferencesUtil.PreferencesHelper.putString("guest_uuid", "uuid-1")
        PreferencesUtil.PreferencesHelper.putLong("launching_last_checked_notice_time", 1234L)

        assertEquals("uuid-1", PreferencesUtil.PreferencesHelper.getString("guest_uuid", null))
        assertEquals(1234L, PreferencesUtil.PreferencesHelper.getLong("launching_last_checked_notice_time", 0L))
        // Kept in PreferencesUtil's own file, under a hashed key and an encrypted value.
        assertFalse(PreferencesUtil.contains("guest_uuid"))
        // The stored key must equal hashPreferenceKey for the same context and key.
        assertTrue(PreferencesUtil.contains(hashPreferenceKey(context, "guest_uuid")))
        assertFalse(PreferencesUtil.getAll().values.contains("uuid-1"))

        // remove takes the plain key, which the helper hashes the same way put does.
        PreferencesUtil.PreferencesHelper.remove("guest_uuid")
        assertNull(PreferencesUtil.PreferencesHelper.getString("guest_uuid", null))
    }

    @Test
    fun version1ValuesComeBackAfterMigration() {
        // This cipher is built from the package name and AES/CBC/PKCS5Padding; values encrypted
        // with it must come back readable after migration.
        val v1Cipher = AESCipher(context.packageName, "AES/CBC/PKCS5Padding")
        // A v1 file: no version key, encrypted and plain values under their plain keys.
        PreferencesUtil.putString("internal_report_configuration", v1Cipher.encrypt("{\"zone\":\"real\"}"))
        PreferencesUtil.putString("terms_version", v1Cipher.encrypt("7"))
        PreferencesUtil.putString("guest_uuid", "uuid-v1")
        PreferencesUtil.putLong("launching_last_checked_notice_time", 42L)

        // The second initialize migrates the file as written above.
        PreferencesUtil.initialize(context)

        assertEquals("{\"zone\":\"real\"}", PreferencesUtil.PreferencesHelper.getString("internal_report_configuration", null))
        // terms_version was stored as the encrypted string 7, yet getInt returns 7, so migration
        // also restores the value's type.
        assertEquals(7, PreferencesUtil.PreferencesHelper.getInt("terms_version", 0))
        assertEquals("uuid-v1", PreferencesUtil.PreferencesHelper.getString("guest_uuid", null))
        assertEquals(42L, PreferencesUtil.PreferencesHelper.getLong("launching_last_checked_notice_time", 0L))
        // After migration no value is left under its plain key, and the version key reads 2.
        assertFalse(PreferencesUtil.contains("internal_report_configuration"))
        assertFalse(PreferencesUtil.contains("guest_uuid"))
        assertEquals(2, PreferencesUtil.PreferencesHelper.getInt("gamebase.base.preferences.version", -1))
    }

    @Test
    fun aFreshFileIsStampedWithTheTargetVersionAndMigratesNothing() {
        // Unlike the previous test, only a plain guest_uuid is written. initialize stamps version
        // 2 and leaves that value in the raw file, where the helper does not find it.
        PreferencesUtil.putString("guest_uuid", "plain")

        PreferencesUtil.initialize(context)

        assertEquals(2, PreferencesUtil.PreferencesHelper.getInt("gamebase.base.preferences.version", -1))
        assertEquals("plain", PreferencesUtil.getString("guest_uuid", null))
        assertNull(PreferencesUtil.PreferencesHelper.getString("guest_uuid", null))
    }
}
