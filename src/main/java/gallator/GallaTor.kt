/*
 * Sets the rule contract: tryExecute is the entry point, handling a missing history before handing
 * off to the rule's execute, with persistence and the command passed in as callbacks.
 */
package gallator

import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer

interface GallaTor {

    // 이력이 없을 때 execute를 거치지 않고 바로 명령을 수행할지 여부
    fun isInitialIssue(): Boolean = true

    fun tryExecute(
        currentTime: Long,
        reportedInfo: ReportedInfoContainer?,
        saveHistoryFunc: (ReportedInfoContainer) -> Unit,
        resetHistoryFunc: () -> Unit,
        commandFunc: () -> Unit,
        onSkip: (() -> Unit)? = null,
        onDone: (() -> Unit)? = null
    ) {
        val newReportedInfo = ReportedInfoContainer(currentTime, currentTime)
        // Commands at once only if history is null and the rule allows it; otherwise a null
        // history becomes a fresh container stamped with currentTime.
        if (reportedInfo == null && isInitialIssue()) {
            // 이력이 없으면 새 이력을 저장하고 바로 명령 수행
            saveHistoryFunc(newReportedInfo)
            commandFunc()
            onDone?.invoke()
        } else {
            execute(
                currentTime,
                reportedInfo ?: newReportedInfo,
                saveHistoryFunc,
                resetHistoryFunc,
                commandFunc,
                onSkip,
                onDone
            )
        }
    }

    /**
     * Each rule here calls onDone on every path, including skips.
     */
    fun execute(
        currentTime: Long,
        reportedInfo: ReportedInfoContainer,
        saveHistoryFunc: (ReportedInfoContainer) -> Unit,
        resetHistoryFunc: () -> Unit,
        commandFunc: () -> Unit,
        onSkip: (() -> Unit)? = null,
        onDone: (() -> Unit)? = null
    )
}
