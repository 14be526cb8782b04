/*
 * Checks how TaskHelper sets the Logger level from two inputs, fed in either order: the SDK debug
 * flag and the log policy in the launching's forceRemoteSettings. ON and OFF override the flag.
 * SDK, an unknown policy or a missing policy leave the level to the flag, which gives 2 when true
 * and 5 when false.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskHelperTest {

    /**
     * A null policy gives an empty log block rather than no log block.
     */
    private fun launchingWithPolicy(policy: String?): LaunchingInfo {
        val log = if (policy == null) "{}" else """{"policy": "$policy", "reason": "test"}"""
        return ValueObject.fromJson("""{"launching": {"tcgbClient": {"forceRemoteSettings": {"log": $log}}}}""", LaunchingInfo::class.java)
    }

    @Test
    fun remoteLogPolicyOverridesTheDebugFlagUnlessItLeavesItToTheSdk() {
        val helper = TaskHelper()

        // Trace: with the flag false, policy ON gives 2; with the flag then true, OFF gives 5.
        helper.onDebugModeChanged(false)
        helper.onLaunchingInfoUpdate(launchingWithPolicy("ON"))
        assertEquals(2, Logger.getLogLevel())

        helper.onDebugModeChanged(true)
        helper.onLaunchingInfoUpdate(launchingWithPolicy("OFF"))
        assertEquals(5, Logger.getLogLevel())

        helper.onLaunchingInfoUpdate(launchingWithPolicy("SDK"))
        assertEquals(2, Logger.getLogLevel())
        // Under policy SDK, changing the flag alone moves the level from 2 to 5.
        helper.onDebugModeChanged(false)
        assertEquals(5, Logger.getLogLevel())
    }

    @Test
    fun unknownOrMissingPolicyFallsBackToTheSdkFlag() {
        val helper = TaskHelper()
        helper.onDebugModeChanged(true)

        helper.onLaunchingInfoUpdate(launchingWithPolicy("LOUD"))
        assertEquals(2, Logger.getLogLevel())

        helper.onDebugModeChanged(false)
        helper.onLaunchingInfoUpdate(launchingWithPolicy("ON"))
        // A later launching with no policy undoes the earlier ON, bringing back the flag's 5.
        helper.onLaunchingInfoUpdate(launchingWithPolicy(null))
        assertEquals(5, Logger.getLogLevel())
    }
}
