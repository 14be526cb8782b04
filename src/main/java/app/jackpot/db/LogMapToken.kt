/*
 * Gives Gson the generic type Map<String, Any> for deserialization.
 */
package app.jackpot.db

import com.google.gson.reflect.TypeToken

class LogMapToken : TypeToken<Map<String, Any>>() {
}
