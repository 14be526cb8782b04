package progress

import com.pridalio.android.gamebase.R

/** The loading dialog's layout (ui.loading.LoadingDialog). */
object ProgressLayouts {
    @JvmField val loadingDialog = R.layout.rest_loading_dialog
}

/** The views the loading dialog looks up in its layout. */
object ProgressViewIds {
    /**
     * Both ids must exist in the loading dialog layout.
     */
    @JvmField val messageText = R.id.rest_loading_message
    @JvmField val animationView = R.id.rest_loading_animation
}
