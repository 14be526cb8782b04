package app.jackpot

import app.log2.Logger2
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Shared state for jackpot log sending; the single-thread executor runs submitted sends one at a
 * time, in order.
 */
internal object JackpotRuntime {
    /**
     * 잭팟 로그 전송을 처리하는 executor입니다.
     */
    var executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * 마지막 전송 시간을 저장합니다.
     */
    var lastSendTime: Long = 0

    /**
     * 잭팟 Sender 입니다.
     */
    lateinit var jackpotLogSender: JackpotSender

    /**
     * Events stored since the collect job was last scheduled.
     */
    var collectCount: Int = 0

    fun sender(): JackpotSender = jackpotLogSender

    /**
     * 로그를 출력합니다.
     */
    val logger: Logger2 = Logger2.factory.create("JackpotLogSendManager")
}
