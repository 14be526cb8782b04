/*
 * A two-case result type: Fail carries a failure value and Success a success value. Nothing fills
 * the other slot, so with out variance either case can be assigned to any TermsOutcome<F, S>. The
 * factory functions only wrap the value.
 */
package app.util

sealed class TermsOutcome<out F, out S> {

    data class Fail<F>(val value: F) : TermsOutcome<F, Nothing>() {

        companion object FailureFactory {
            fun <F> create(value: F): TermsOutcome<F, Nothing> = Fail(value)
        }
    }

    data class Success<S>(val value: S) : TermsOutcome<Nothing, S>() {

        companion object SuccessFactory {
            fun <S> create(value: S): TermsOutcome<Nothing, S> = Success(value)
        }
    }

    companion object ResultFactory {
        fun <F> failure(value: F): TermsOutcome<F, Nothing> = Fail.create(value)

        fun <S> success(value: S): TermsOutcome<Nothing, S> = Success.create(value)
    }
}
