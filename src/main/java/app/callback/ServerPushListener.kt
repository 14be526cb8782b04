/*
 * Single-method listener: implementers receive server push data through onServerPush.
 */
package app.callback

import com.pridalio.android.gamebase.serverpush.ServerPushData

/**
 * 서버 푸시 리스너
 */
interface ServerPushListener {
    fun onServerPush(data: ServerPushData)
}
