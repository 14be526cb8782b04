package gallator

/**
 * interval 간격에서 시작해 factor 배씩 간격을 늘려가며 시도하는 리포트 룰, 재시도 시에는 명령을 수행하지 않음
 * @param interval 리포트 시도 주기 기본 값은 86,400,000 하루
 * @param maxStep 간격을 늘려갈 최대 단계, 기본 값은 3
 */
class DailyRetryRule(
    interval: Long = 24 * 60 * 60 * 1000,
    maxStep: Int = 3
) : BackoffRule(
    commandOnRetry = false,
    baseInterval = interval,
    maxStep = maxStep
)
