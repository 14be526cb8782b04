package app.contract

import android.content.Context
import android.content.Intent

abstract class ActivityResultContract<I, O> {
    /**
     * Returning null means no fallback result is available and the intent from createIntent is
     * used.
     */
    open fun getFallbackResult(
        context: Context,
        input: I?,
    ): ActivityResult<O?>? = null

    abstract fun createIntent(
        context: Context?,
        input: I?,
    ): Intent?

    abstract fun parseResult(
        resultCode: Int,
        intent: Intent?,
    ): O?

    class ActivityResult<T>(
        val value: T,
    )
}
