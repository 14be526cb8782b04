/*
 * Checks UpdateInfo.from, which reads the updateInfo extra of a launching GamebaseException. A
 * well-formed JSON extra gives message, installUrl and detailUrl. A missing extra, unparsable JSON
 * or a null exception give null rather than an error.
 */
package com.pridalio.android.gamebase.error.data

import com.pridalio.android.gamebase.base.GamebaseException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpdateInfoTest {

    @Test
    fun aLaunchingErrorYieldsTheRequiredUpdateOnlyWhenItCarriesOne() {
        val unregistered = GamebaseException("Launching", 2001, "unregistered client version")
        unregistered.putExtra("updateInfo", """{"message": "Please update", "installUrl": "market://details?id=x", "detailUrl": "http://127.0.0.1/notes"}""")

        val info = UpdateInfo.from(unregistered)
        assertEquals("Please update", info.message)
        assertEquals("market://details?id=x", info.installUrl)
        assertEquals("http://127.0.0.1/notes", info.detailUrl)

        assertNull(UpdateInfo.from(GamebaseException("Launching", 2001, "timeout")))
        val broken = GamebaseException("Launching", 2001, "bad")
        broken.putExtra("updateInfo", "{not json")
        assertNull(UpdateInfo.from(broken))
        // The cast gives the null argument the GamebaseException? type for this call.
        assertNull(UpdateInfo.from(null as GamebaseException?))
    }
}
