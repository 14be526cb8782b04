package com.pridalio.android.gamebase.solvalix.view

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.solvalix.data.SolvaLixType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

//-------------------------------------------------------------------------
// SolvaLix View
//-------------------------------------------------------------------------
/**
 * SolvaLix 화면을 위한 기본 Interface.
 */
internal interface SolvaLixView {

    /**
     * Notice의 종류
     */
    val noticeType: SolvaLixType

    /**
     * Notice 화면에서 취소할 경우 처리
     */
    fun cancel()

    /**
     * Shows the notice screen.
     */
    fun show()

    /**
     * Notice Timeout을 측정하기 위한 함수
     *
     * @param timeout Notice Timeout [ms]
     * @param domain - 게임베이스 서비스 또는 스토어 이름
     * @param onException 타임아웃 발생시 실행할 콜백
     */
    fun startTimeoutWatch(timeout: Long, domain: String, onException: (exception: GamebaseException) -> Unit): Job {
        // The job is LAZY, so the clock starts only when the caller calls start() or join();
        // cancelling it before that or before expiry reports nothing.
        return CoroutineScope(Dispatchers.Default).launch(start = CoroutineStart.LAZY) {
            try {
                withTimeout(timeout) {
                    // timeout보다 두배 더 여유를 준다.
                    if (isActive) {
                        // Waiting twice the timeout inside withTimeout(timeout) means the wait
                        // always outlives the limit, so an uncancelled job always ends in the
                        // timeout branch, e.g. 3000 ms limit, 6000 ms delay.
                        delay(timeout * 2)
                    }
                }
            } catch (e: TimeoutCancellationException) {
                // 6901: image notice timeout
                val timeoutException = GamebaseError.newError(domain, 6901, e)
                // The callback runs on a Dispatchers.Default thread, not the UI thread.
                onException(timeoutException)
            } catch (ce: CancellationException) {
                // Do nothing
            } catch (e: Exception) {
                // 6999: UI unknown error
                val unknownException = GamebaseError.newError(domain, 6999, e)
                // TimeoutCancellationException and CancellationException are caught first, so only
                // non-cancellation failures reach here.
                onException(unknownException)
            }
        }
    }
}
