package example

import android.content.DialogInterface
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/**
 * The player's part for the Unity schemes: `pressAlert` presses the shown alert's button (`pressAlert other`: its
 * other button, such as an update's "Later"), `toast` reads the last toast.
 */
class UnitySteps : ExampleSteps {
    override val steps: Map<String, (android.app.Activity, List<String>, (String) -> Unit) -> Unit> = mapOf(
        "pressAlert" to { _, args, out ->
            shadowOf(Looper.getMainLooper()).idle()
            // Idling the main looper first lets a dialog the SDK posted get shown before the
            // latest one is read.
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            if (dialog == null || !dialog.isShowing) out("no alert shown") else {
                // Only "other" presses the negative button; any other argument, or none, presses
                // the positive one.
                val button = dialog.getButton(if (args.firstOrNull() == "other") DialogInterface.BUTTON_NEGATIVE else DialogInterface.BUTTON_POSITIVE)
                // Title and message are printed before the press, so the line shows the dialog as
                // it was when pressed.
                out("alert \"${shadowOf(dialog).title}\": \"${shadowOf(dialog).message}\", pressed \"${button.text}\"")
                button.performClick()
            }
        },
        "toast" to { _, _, out ->
            shadowOf(Looper.getMainLooper()).idle()
            // With no toast shown this prints "null (0 shown)".
            out("${ShadowToast.getTextOfLatestToast()} (${ShadowToast.shownToastCount()} shown)")
        },
    )
}
