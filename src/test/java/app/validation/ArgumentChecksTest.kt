/*
 * Robolectric tests of ArgumentChecks and ParamValidator. Failed checks throw
 * IllegalArgumentException, NullPointerException or IllegalStateException with messages naming the
 * argument. A handler passed to registerListener receives the exception that is then thrown.
 * ParamValidator returns null, or an error object with code 3 and a wrapped message, instead of
 * throwing.
 */
package app.validation

import app.exception.ExceptionHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArgumentChecksTest {

    @Test
    fun failedChecksAreThrownUnderEveryCallerName() {
        val empty = runCatching { ArgumentChecks.checkNotEmpty("", "userId") }.exceptionOrNull()
        assertTrue(empty is IllegalArgumentException)
        assertEquals("Argument 'userId' cannot be null or empty", empty!!.message)

        val missing = runCatching { ArgumentChecks.requireNotNull(null, "activity") }.exceptionOrNull()
        assertTrue(missing is NullPointerException)
        assertEquals("Argument 'activity' cannot be null", missing!!.message)

        // Robolectric runs the test on its main thread, so the main-thread assertion passes and
        // the off-main one throws.
        assertTrue(runCatching { ArgumentChecks.assertOnMainThread() }.isSuccess)
        assertTrue(runCatching { ArgumentChecks.assertNotOnMainThread() }.exceptionOrNull() is IllegalStateException)
        assertTrue(runCatching { ArgumentChecks.checkNotNull("value", "name") }.isSuccess)
    }

    @Test
    fun aRegisteredHandlerReceivesTheFailure() {
        val seen = mutableListOf<Exception>()
        // The handler stays registered for the process; it rethrows, as the default does.
        ArgumentChecks.registerListener(object : ExceptionHandler() {
            override fun handle(e: Exception) {
                seen += e
                throw e
            }
        })

        // The empty map fails the check; the handler records the exception and rethrows it, so the
        // caught exception is the very one recorded.
        val thrown = runCatching { ArgumentChecks.assertMapNotEmpty(emptyMap<String, String>(), "map") }.exceptionOrNull()

        assertSame(seen.single(), thrown)
    }

    @Test
    fun paramValidatorReturnsTheErrorInsteadOfThrowing() {
        assertNull(ParamValidator.verifyNotNull("x", "name"))
        assertEquals(3, ParamValidator.verifyNotNull(null, "name").code)
        assertEquals(
            "Invalid parameter (Argument 'map' cannot be null or empty)",
            ParamValidator.verifyMapNotEmpty(emptyMap<String, String>(), "map").message
        )
    }
}
