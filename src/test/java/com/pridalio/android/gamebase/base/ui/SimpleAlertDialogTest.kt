/*
 * Checks where SimpleAlertDialog.show runs its dialog. Called on the main thread, it shows the
 * dialog at once. Called from another thread, it posts the showing to the main looper, which runs
 * only when the test idles it.
 */
package com.pridalio.android.gamebase.base.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SimpleAlertDialogTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun showsAtOnceOnTheMainThreadWithThePlatformOkLabel() {
        SimpleAlertDialog.show(context, "title", "message")

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        // No button label is passed, so the positive button carries the platform's OK text.
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
    }

    @Test
    fun fromAnotherThreadIsPostedToTheMainLooper() {
        val thread = Thread { SimpleAlertDialog.show(context, "title", "message", false) }
        thread.start()
        thread.join()
        // The thread has ended but the main looper has not run, so no dialog exists yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        shadowOf(Looper.getMainLooper()).idle()

        val dialog: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("message", shadowOf(dialog).message.toString())
    }
}
