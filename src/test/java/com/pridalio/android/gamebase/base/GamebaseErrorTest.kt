/*
 * Checks GamebaseError's static helpers: mapping server result codes to client codes, building
 * messages, writing errors to JSON and reading them back as GamebaseException, and deciding
 * success. Each test builds errors under a fixed domain and checks codes, messages or JSON fields.
 */
package com.pridalio.android.gamebase.base

import android.content.Intent
import app.validation.ErrorCheck
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class GamebaseErrorTest {

    @Test
    fun serverCodesMapByCodeAndSomeByMethod() {
        // -4000404 maps by method name: TokenLogin and addMapping each get their own code, and an
        // empty name falls to AUTH_UNKNOWN_ERROR. -4010203 splits the same way between idPLogin
        // and tokenLogin.
        assertEquals(GamebaseError.AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO, GamebaseError.newClientErrorCode(-4000404, "TokenLogin"))
        assertEquals(GamebaseError.AUTH_ADD_MAPPING_FAILED, GamebaseError.newClientErrorCode(-4000404, "addMapping"))
        assertEquals(GamebaseError.AUTH_UNKNOWN_ERROR, GamebaseError.newClientErrorCode(-4000404, ""))
        assertEquals(GamebaseError.AUTH_INVALID_GAMEBASE_TOKEN, GamebaseError.newClientErrorCode(-4010203, "idPLogin"))
        assertEquals(GamebaseError.AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO, GamebaseError.newClientErrorCode(-4010203, "tokenLogin"))
        // A null method is accepted, and an unmapped code such as 12345 falls back to
        // SERVER_UNKNOWN_ERROR.
        assertEquals(GamebaseError.INVALID_PARAMETER, GamebaseError.newClientErrorCode(-4000001, null))
        assertEquals(GamebaseError.SERVER_UNKNOWN_ERROR, GamebaseError.newClientErrorCode(12345, null))
    }

    @Test
    fun messagesAppendTheDetailAndCarryTheIntentExtras() {
        val data = Intent().putExtra("transactionId", "tx-1").putExtra("step", 2)
        // The detail is appended in parentheses to the code's message, giving Invalid parameter
        // (userId).
        val error = GamebaseError.newErrorWithAppendMessage("Domain", GamebaseError.INVALID_PARAMETER, "userId", data)

        assertEquals("Invalid parameter (userId)", error.message)
        // A code with no message gives Unknown error, and an empty detail adds nothing, not even
        // empty parentheses.
        assertEquals("Unknown error", GamebaseError.newError("Domain", 424242).message)
        assertEquals("Invalid parameter", GamebaseError.newErrorWithAppendMessage("Domain", 3, "").message)

        // transactionId is written at the top level of the JSON, while the other extras, such as
        // step, go under extras with their types kept.
        val json = error.toJson()
        assertEquals("tx-1", json.getString("transactionId"))
        assertEquals(2, json.getJSONObject("extras").getInt("step"))
    }

    @Test
    fun aPlainCauseIsWrittenAsTheNestedErrorAndReadBack() {
        val error = GamebaseError.newError("Domain", GamebaseError.SOCKET_ERROR, IOException("socket closed"))

        // A cause that is not a GamebaseException is written as the nested error: its domain comes
        // from the class's toString and its message is kept.
        val nested = error.toJson().getJSONObject("error")
        assertEquals("class java.io.IOException", nested.getString("domain"))
        assertEquals("socket closed", nested.getString("message"))

        // Reading it back turns the nested error into a GamebaseException cause with code -1,
        // since the plain cause had no code.
        val parsed = GamebaseException.from(error.toJsonString())
        assertEquals(GamebaseError.SOCKET_ERROR, parsed.code)
        assertEquals(-1, (parsed.cause as GamebaseException).code)
    }

    @Test
    fun nullOrCodeZeroIsSuccessAndEveryOtherCodeAnError() {
        assertTrue(GamebaseError.isSuccess(null))
        assertTrue(GamebaseError.isSuccess(GamebaseException("Domain", GamebaseError.SUCCESS, "ok")))
        assertFalse(GamebaseError.isSuccess(GamebaseError.newError("Domain", GamebaseError.NOT_INITIALIZED)))
        assertTrue(ErrorCheck.isUserCanceled(GamebaseError.newError("Domain", GamebaseError.PURCHASE_USER_CANCELED)))
    }
}
