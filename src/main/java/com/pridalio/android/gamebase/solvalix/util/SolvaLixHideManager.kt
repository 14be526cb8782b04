/*
 * Decides which server pages may be shown by comparing the current time with per-id next-show
 * times that the repository keeps in one map per type. filterPageListToShow2 runs each page
 * through shouldShowCurrentId2. addNextPopupTime2 records a new deadline, and
 * updateLocalNextTimeData2 prunes deadlines that have expired or whose ids the server no longer
 * lists. migrateToNewFormatIfOldKeyExist2 reads a hide list from preferences, adds 24 hours to
 * each entry, and writes the result as the POPUP map. Every repository parameter defaults to a new
 * SolvaLixRepository.
 */
package com.pridalio.android.gamebase.solvalix.util

import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.solvalix.data.SolvaLixInfo
import com.pridalio.android.gamebase.solvalix.data.SolvaLixType
import app.solvalix.SolvaLixRepository
import org.json.JSONArray
import com.pridalio.android.gamebase.base.JsonUtil

fun getNowMillis() = nowMillis()

fun filterPageListToShow2(
    type: SolvaLixType,
    pageListFromServer: List<SolvaLixInfo.PageInfo>,
    repository: SolvaLixRepository = SolvaLixRepository(),
): List<SolvaLixInfo.PageInfo> {
    Logger.v(TAG, "filterPageListToShow() pageListFromServer: $pageListFromServer")
    // Keeps the server's order; ids with no stored time always pass.
    val pageListToShow = pageListFromServer.filter {
        shouldShowCurrentId2(type, it.solvaLixId, repository)
    }
    return pageListToShow
}

fun addNextPopupTime2(
    type: SolvaLixType,
    nextPopupTimeInfo: NextPopupTimeInfo,
    repository: SolvaLixRepository = SolvaLixRepository(),
): Map<Long, Long> {
    val cachedMap = repository.getNextTimeIdMap2(type)
    Logger.v(TAG, "cachedMap($cachedMap)")
    // Works on a copy, so an existing entry for the same id is replaced rather than duplicated
    // before the whole map is written back.
    val newMap = cachedMap.toMutableMap()
    newMap[nextPopupTimeInfo.solvaLixId] = nextPopupTimeInfo.nextPopupTime
    Logger.v(TAG, "addNextPopupTime($nextPopupTimeInfo)")

    repository.putNextTimeIdMap(type, newMap)
    return newMap
}


// 기존에 저장 되어 있던 "다시보지 않기한 공지 리스트"를 새로운 형식으로 변환하여 저장합니다.
fun migrateToNewFormatIfOldKeyExist2(
    repository: SolvaLixRepository = SolvaLixRepository(),
) {
    Logger.v(TAG, "migrateToNewFormatIfOldKeyExist()")
    // Migration continues only when isDisabled() returns true; otherwise nothing is read or
    // written.
    if (repository.isDisabled().not()) {
        Logger.v(TAG, "Not exist. return")
        return
    }

    val oldFormatList = loadHideIdList()
    val newFormatMap = convertToHideTimeMap(oldFormatList)

    Logger.v(TAG, "migrateToNewFormatIfOldKeyExist() : $newFormatMap")
    repository.putNextTimeIdMap(SolvaLixType.POPUP, newFormatMap)
    repository.clearDisabledIdList()
}

fun shouldShowCurrentId2(type: SolvaLixType, solvaLixId: Long, repository: SolvaLixRepository = SolvaLixRepository()): Boolean {
    Logger.v(TAG, "shouldShowCurrentId($solvaLixId)")
    // -1 marks an id with no stored deadline, and such an id is shown.
    val hideTimeMs = repository.getNextShowTime(type, solvaLixId, -1L)
    if (hideTimeMs == -1L) return true

    val currentTime = getCurrentTimeMillis()

    // Equality counts as elapsed: with a deadline of 1000, the page is hidden at 999 and shown at
    // 1000.
    val shouldShow = currentTime >= hideTimeMs
    Logger.v(TAG, "ID($solvaLixId) : CurrentTime($currentTime) ${if (shouldShow) ">=" else "<"} HideTime($hideTimeMs)")
    Logger.v(TAG, "ID($solvaLixId, $hideTimeMs) : ${if (shouldShow) "SHOW" else "HIDE"}")
    return shouldShow
}

fun updateLocalNextTimeData2(
    type: SolvaLixType,
    pageIdListFromServer: List<Long>,
    repository: SolvaLixRepository = SolvaLixRepository(),
): Map<Long, Long> {
    Logger.v(TAG, "updateLocalNextTimeData() pageIdListFromServer: $pageIdListFromServer")
    val savedNextTime = repository.getNextTimeIdMap2(type)
    Logger.v(TAG, "updateLocalNextTimeData() savedNextTime: $savedNextTime")

    val updatedNextTime = mutableMapOf<Long, Long>()
    savedNextTime.forEach {
        val solvaLixId = it.key
        val nextTime = it.value
        // 서버 목록에 있고 아직 다음 노출 시간이 지나지 않은 항목만 유지합니다.
        if (pageIdListFromServer.contains(solvaLixId) && getCurrentTimeMillis() < nextTime) {
            updatedNextTime[solvaLixId] = nextTime
        }
    }

    repository.replaceNextTimeIdMap(type, updatedNextTime)
    return updatedNextTime
}

private const val TAG = "SolvaLixHideManager"

private fun nowMillis() = System.currentTimeMillis()

fun getCurrentTimeMillis() = System.currentTimeMillis()

/**
 * For example, hideTimeMs 1000 becomes 86401000. When ids repeat, associate keeps the last entry.
 */
fun convertToHideTimeMap(oldList: List<HideIdInfo>): Map<Long, Long> = oldList.associate {
    // 저장된 시간에 24시간을 더해 다음 노출 시간으로 변환합니다.
    it.id to (it.hideTimeMs + 86400000L).also { newHideTime ->
        Logger.v(TAG, "${it.id} : ${it.hideTimeMs} => ${it.id} : $newHideTime")
    }
}

private fun loadHideIdList(): MutableList<HideIdInfo> {
    val targetKeyHideIdList = "gamebase.solvalix.disable.id.list"

    // If the preference read throws, the result is an empty list, and migration then writes an
    // empty map.
    val value = try {
        PreferencesUtil.getString(targetKeyHideIdList, "")
    } catch (e: Exception) {
        return mutableListOf()
    }

    val hideIdList = try {
        // 저장된 객체 형식을 새로운 HideIdInfo 로 변환 처리합니다.
        ValueObject.fromJson(value!!, HideInfoConverter::class.java).hideIdList!!.map {
            // A missing time falls back to now, so that entry's migrated deadline lands 24 hours
            // from the migration.
            val hideTimeMs = it.hideTimeMs ?: nowMillis()
            val hideType = it.hideType ?: "HIDE_24_HOURS"
            HideIdInfo(it.id, hideTimeMs, hideType)
        }.toMutableList()
    } catch (exception: Exception) {
        try {
            // 아이디 배열만 저장된 이전 형식일 경우 처리합니다.
            val oldFormatArr = JSONArray(value)
            // Each element must be a Number. Any other element throws and yields an empty list.
            JsonUtil.toList(oldFormatArr).map { HideIdInfo((it as Number).toLong()) }.toMutableList()
        } catch (oldFormatException: Exception) {
            mutableListOf()
        }
    }

    return hideIdList
}
