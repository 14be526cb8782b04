/*
 * Extends BaseObserver with a callback that receives ObserverData payloads.
 */
package app.callback

import com.pridalio.android.gamebase.observer.ObserverData

/**
 * 데이터가 필요한 옵저버
 */
interface DataObserver : BaseObserver {
    fun onData(data: ObserverData)
}
