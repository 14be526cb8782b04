package app.ui

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout

/**
 * The full-screen host activity for the lounge pages (activity mode, as opposed to the dialog):
 * pages are attached to its container and get its intent extras as their arguments.
 */
open class PageSpec : Activity() {

    lateinit var containerView: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        containerView = FrameLayout(this)
        setContentView(containerView)
    }

    fun toPageArgs(): Bundle = Bundle(intent?.extras ?: Bundle())
}
