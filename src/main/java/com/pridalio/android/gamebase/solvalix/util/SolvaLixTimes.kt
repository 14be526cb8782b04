package com.pridalio.android.gamebase.solvalix.util

/** A notice hidden with "never show today" and the time (ms) it may show again. */
data class NextPopupTimeInfo(val solvaLixId: Long, val nextPopupTime: Long)

/** One entry of the old "hidden notices" list that migrateToNewFormatIfOldKeyExist2 converts. */
data class HideIdInfo(val id: Long, val hideTimeMs: Long = System.currentTimeMillis(), val hideType: String = "HIDE_24_HOURS")

/** The stored form of the old list; its fields may be missing in what was saved. */
class HideInfoConverter {
    /**
     * A missing id reads as 0; missing time or type stay null.
     */
    class Entry {
        var id: Long = 0
        var hideTimeMs: Long? = null
        var hideType: String? = null
    }

    var hideIdList: List<Entry>? = null
}
