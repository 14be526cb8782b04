package gallator

import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer
import kotlin.math.pow

/**
 * 호출에 따라 점점 간격을 넓혀가면서 리포팅을 진행하는데 해당 간격 내에서는 report를 생략하는 리포트 룰
 * @property commandOnRetry 다음 간격 이내의 재시도에서도 명령을 수행할지 여부
 * @property baseInterval 기본 리포팅 간격
 * @property factor 이전 호출 이후 몇 배로 간격을 증가시킬지 나타내는 값
 * @property maxStep 최대 몇 단계까지 retry 진행 할지에 대한 값
 */
open class BackoffRule(
    private val commandOnRetry: Boolean = true,
    val baseInterval: Long = 1000 * 60 * 60 * 24,
    val factor: Double = 2.0,
    val maxStep: Int = 3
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
        // With 1 day, factor 2 and step 1, the threshold is initIssueTime + 2 days. toLong drops
        // any fraction.
        val currentThreshold = reportedInfo.initIssueTime + (baseInterval * factor.pow(reportedInfo.intervalStep.toDouble()).toLong())

        // Before the threshold only the issue flag is set. No command runs and the times stay
        // unchanged.
        if (currentTime < currentThreshold) {
            // 아직 장애 시간 안되었으므로 장애 발생 여부 true setting, 그외 보고X
            val newInfo =   reportedInfo.copy(
                issueOccurred = true
            )

            saveHistoryFunc(newInfo)
            onDone?.invoke()
        } else {
            // The step stops at maxStep, so the interval stops growing at baseInterval ×
            // factor^maxStep.
            val currentStep = if (reportedInfo.intervalStep < maxStep) {
                reportedInfo.intervalStep + 1
            } else {
                reportedInfo.intervalStep
            }
            // At step 1 with a 1-day base, the next threshold is init + 2 days + 4 days = init + 6
            // days.
            val nextThreshold = currentThreshold + (baseInterval * factor.pow(currentStep.toDouble()).toLong())

            // Only a flagged call arriving before nextThreshold advances the step. Any other call
            // drops back to step 0 and always runs the command.
            val (step, needCommand) = if (currentTime < nextThreshold && reportedInfo.issueOccurred) {
                // 장애가 발생한 유저가 그 다음 threshold 이내로 들어온 경우 step 증가, commandOnRetry에 따라 명령 수행
                currentStep to commandOnRetry
            } else {
                // next threshold를 넘었거나 장애 발생 이력이 없으므로 초기화
                0 to true
            }

            // 현재 시간 기준으로 이력 갱신
            val newInfo =   ReportedInfoContainer(initIssueTime = currentTime, intervalStep = step)

            saveHistoryFunc(newInfo)

            if (needCommand) {
                commandFunc()
            }

            onDone?.invoke()
        }
    }
}
