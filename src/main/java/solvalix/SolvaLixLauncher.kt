/*
 * Contract for showing a SolvaLix screen from an Activity, reporting through a completion callback
 * and a String data callback, with a separate error hook.
 */
package solvalix

import android.app.Activity

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.solvalix.SolvaLixConfiguration
import com.pridalio.android.gamebase.solvalix.data.SolvaLixInfo

interface SolvaLixLauncher {

    /**
     * configuration is nullable, so implementations must handle a call without one.
     */
    fun show(activity: Activity, configuration: SolvaLixConfiguration?, info: SolvaLixInfo, callback: GamebaseCallback, dataCallback: GamebaseDataCallback<String>)

    fun onError(exception: GamebaseException)
}
