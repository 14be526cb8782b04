package app.auth.request

/**
 * 요청 파라미터 `expiresIn` 값을 정책에 맞게 제한하는 유틸 오브젝트입니다.
 *
 */
object ExpiresInLimiter {

    /**
     * 전달받은 만료 시간을 유효 범위로 클램핑합니다.
     *
     * 항상 1 이상 300 이하의 값을 반환합니다.
     *
     * @param expiresIn 요청 의도 값입니다. 음수, 최대 초과 값이 가능합니다.
     * @return 서버로 전달해야 하는 정제된 `expiresIn` 값입니다.
     */
    @JvmStatic
    fun clampExpiresIn(expiresIn: Int): Int {
        // 최솟값
        return if (expiresIn < 1) {
            // Zero and negative values become 1, e.g. -5 gives 1.
            1
            // 최대값
        } else if (expiresIn > 300) {
            // Values above the upper bound are cut down to it, e.g. 1000 gives 300.
            300
            // 범위 내
        } else {
            expiresIn
        }
    }
}
