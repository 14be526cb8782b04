/*
 * Builds one page and stages it in a DialogStack transaction, matching the block type of
 * runWhenStarted and replaceWhenStarted. The factory creates the fragment for the spec's
 * container. It then gets tag as args when non-null, a web page gets the spec as page-finished
 * listener, and bindSpec receives the spec's page args.
 */
package app.ui.dialog

import android.widget.FrameLayout
import app.ui.BaseFragment
import app.ui.PageSpec
import com.navercorp.nng.android.sdk.ui.WebViewFragment

internal class FragmentCommitAction(
    private val block: (FrameLayout) -> BaseFragment,
    private val fragmentArgs: PageSpec,
    private val tag: Any?
) : (DialogStack.StackTransaction) -> Unit {
    override fun invoke(tx: DialogStack.StackTransaction) {
        block.invoke(fragmentArgs.containerView)
            .apply { tag?.let(::setArgs) }
            .apply {
                if (this is WebViewFragment) {
                    this.pageFinishedListener = fragmentArgs
                }

                bindSpec(fragmentArgs.toPageArgs())
            }
            ?.let {
                // Queued ahead of pushRecord's callback, so it runs first and the record is built
                // afterwards from the transaction's view.
                tx.callbacks.add(
                    AttachViewAction(
                        it,
                        fragmentArgs.containerView,
                        tx
                    )
                )
                tx.pushRecord(it.getTagName())
            }
    }
}
