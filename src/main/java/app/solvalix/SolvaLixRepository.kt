package app.solvalix

import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.solvalix.data.SolvaLixType
import org.json.JSONObject

/**
 * Where the image notices' "show again at" times are kept: one map (notice id -> time in ms) per
 * notice type in the SDK's preferences, and the old list of hidden notice ids it replaces.
 */
class SolvaLixRepository {
    fun getNextTimeIdMap2(type: SolvaLixType): Map<Long, Long> {
        // No stored entry reads as no times; so does unparsable JSON or a non-numeric key, caught
        // below.
        val json = PreferencesUtil.getString(key(type), null) ?: return emptyMap()
        return try {
            val obj = JSONObject(json)
            obj.keys().asSequence().associate { it.toLong() to obj.getLong(it) }
        } catch (e: Exception) {
            emptyMap()
        }
    }

    fun putNextTimeIdMap(type: SolvaLixType, map: Map<Long, Long>) {
        // JSON object keys are strings, so ids are written as decimal text and parsed back with
        // toLong when read.
        PreferencesUtil.putString(key(type), JSONObject(map.mapKeys { it.key.toString() }).toString())
    }

    fun replaceNextTimeIdMap(type: SolvaLixType, map: Map<Long, Long>) = putNextTimeIdMap(type, map)

    /**
     * defaultValue is used when this id has no stored time or the stored map cannot be read.
     */
    fun getNextShowTime(type: SolvaLixType, solvaLixId: Long, defaultValue: Long): Long =
        getNextTimeIdMap2(type)[solvaLixId] ?: defaultValue

    /** True while the old list of hidden notice ids is still stored. */
    fun isDisabled(): Boolean = PreferencesUtil.contains(OLD_KEY)

    fun clearDisabledIdList() = PreferencesUtil.remove(OLD_KEY)

    private fun key(type: SolvaLixType) = "gamebase.solvalix.next.popup.time.${type.name}"

    companion object {
        private const val OLD_KEY = "gamebase.solvalix.disable.id.list"
    }
}
