package gallator

import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer

/**
 * 명령정보(command)을 수행한 후 반복 조건에 따라 중복 수행을 제한하는 리포트 룰
 *
 * @param minInterval 명령 최소 간격, issue 발생 후 minInterval 동안 중복 수행 안함
 * @param initWindow 최초 window, 최소 간격을 두고 최초 해당 구간 내에서만 명령 수행
 * @param repeatWindow 최초 window 이후 사용하는 nextRule의 기본 간격
 * @param factor 건당 간격 증가 계수
 * @param maxStep 최대 step (factor 적용시 그 이상으로 커지지 않음)
 */
class ThrottleRule(
    val minInterval: Long = 60 * 60 * 1000L,
    val initWindow: Long = 24 * 60 * 60 * 1000L,
    val repeatWindow: Long = 24 * 60 * 60 * 1000L,
    val factor: Double = 2.0,
    val maxStep: Int = 5,
    private val nextRule: BackoffRule = BackoffRule(
        baseInterval = repeatWindow,
        factor = factor,
        maxStep = maxStep
    )
) : GallaTor {

    override fun execute(
        currentTime: Long,
        reportedInfo: ReportedInfoContainer,
        saveHistoryFunc: (ReportedInfoContainer) -> Unit,
        resetHistoryFunc: () -> Unit,
        commandFunc: () -> Unit,
        onSkip: (() -> Unit)?,
        onDone: (() -> Unit)?
    ) {
        when {
            // This check comes first, so once backoff has advanced a step, minInterval and
            // initWindow no longer apply.
            reportedInfo.intervalStep > 0 -> {
                nextRule.execute(
                    currentTime,
                    reportedInfo,
                    saveHistoryFunc,
                    resetHistoryFunc,
                    commandFunc,
                    onSkip,
                    onDone
                )
            }

            // Calls this close to the last command change nothing. History is not saved, so
            // lastIssueTime stays put.
            currentTime - reportedInfo.lastIssueTime < minInterval -> {
                onSkip?.invoke() ?: Unit
                onDone?.invoke()
            }

            // initIssueTime is kept, so the window is measured from the first issue. With the
            // defaults and a first issue at 0h, a call at 0.5h is skipped, one at 2h runs, and one
            // at 25h falls through to nextRule.
            currentTime - reportedInfo.initIssueTime < initWindow -> {
                val newInfo = reportedInfo.copy(
                    lastIssueTime = currentTime,
                    issueOccurred = true
                )

                saveHistoryFunc(newInfo)
                commandFunc()
                onDone?.invoke()
            }

            else -> {
                // nextRule measures its threshold from the original initIssueTime. When nextRule
                // is passed in explicitly, repeatWindow, factor and maxStep on this rule are not
                // used by it.
                nextRule.execute(
                    currentTime,
                    reportedInfo,
                    saveHistoryFunc,
                    resetHistoryFunc,
                    commandFunc,
                    onSkip,
                    onDone
                )
            }
        }
    }
}
