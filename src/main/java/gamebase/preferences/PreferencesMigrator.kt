/*
 * Keeps a preferences format version number and brings stored preferences up to version 2 by
 * running one step per version. migrate reads the stored version, treats old data as version 1,
 * and runs each step from there to the target, saving the new version after each.
 */
package gamebase.preferences

import android.content.Context
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.log.Logger

object PreferencesMigrator {
    private const val PREFERENCES_VERSION = "gamebase.base.preferences.version"
    private val TARGET_VERSION = "2".toInt()

    private fun getTargetVersion(): Int = TARGET_VERSION
    private fun saveVersion(version: Int) { PreferencesUtil.PreferencesHelper.putInt(PREFERENCES_VERSION, version) }
    private fun getStoredVersion(): Int {
        val storedVersion = PreferencesUtil.PreferencesHelper.getInt(PREFERENCES_VERSION, -1)
        // Zero or a negative value is treated as no stored version.
        return if (storedVersion > 0) storedVersion
        else {
            // PREFERENCES_VERSION이 없는 경우 v1 버전을 업데이트한다.
            val targetVersion: Int
            if (PreferencesUtil.contains("internal_report_configuration")) {
                targetVersion = 1
            } else {
                // Without the old key there is nothing to migrate, so the target is saved at once
                // and migrate runs no step.
                targetVersion = TARGET_VERSION
                saveVersion(targetVersion)
            }
            targetVersion
        }
    }

    @JvmStatic
    fun migrate(context: Context) {
        val target = getTargetVersion()
        val current = getStoredVersion()
        // Example: no stored version but the old key present gives current 1, so only step 1 runs
        // and saves 2; later calls read 2 and do nothing.
        for (i in current..target - 1) { // 설정된 파일의 버전부터 설정 대상 버전전 까지 반복
            migrateStep(context, i)
        }
    }

    private fun migrateStep(context: Context, i: Int) {
        val nextVersion = i + 1
        val range = "$i -> $nextVersion"

        Logger.d("PreferencesMigration", "migrateVersion($range)")

        val startedAt = System.currentTimeMillis()
        // Only step 1 changes data; any other step just records its next version.
        if (i == 1) {
            com.pridalio.android.gamebase.base.preferences.migration.migrate1to2(context)
        }
        // Saved after each step, so a run stopped partway resumes from the first step not yet
        // recorded.
        saveVersion(nextVersion)

        val endedAt = System.currentTimeMillis()
        val tookDuration = endedAt - startedAt
        Logger.d("PreferencesMigration", "migration $range takes : ${tookDuration}ms")
    }
}
