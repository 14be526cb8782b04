/*
 * Counts calls in the history's intervalStep and runs the command when the count reaches maxCount;
 * earlier calls only save the raised count.
 */
package gallator

import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer

/**
 * 호출 횟수를 세어 maxCount 번째 호출마다 명령을 수행하고 이력을 초기화하는 리포트 룰
 * @property maxCount 명령을 수행하기까지 필요한 호출 횟수
 */
class CountRule(private val maxCount: Int = 5) : GallaTor {

    /**
     * False, so a first call without history is counted instead of commanded at once.
     */
    override fun isInitialIssue(): Boolean = false

    override fun execute(
        currentTime: Long,
        reportedInfo: ReportedInfoContainer,
        saveHistoryFunc: (ReportedInfoContainer) -> Unit,
        resetHistoryFunc: () -> Unit,
        commandFunc: () -> Unit,
        onSkip: (() -> Unit)?,
        onDone: (() -> Unit)?
    ) {
        val newCount = reportedInfo.intervalStep + 1
        // With maxCount 5, a stored count of 3 saves 4, while a stored 4 resets history and
        // commands.
        if (newCount < maxCount) {
            saveHistoryFunc(
                reportedInfo.copy(
                    initIssueTime = currentTime,
                    lastIssueTime = currentTime,
                    intervalStep = newCount
                )
            )
        } else {
            resetHistoryFunc()
            commandFunc()
        }
        onDone?.invoke()
    }
}
