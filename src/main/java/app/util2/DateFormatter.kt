package app.util2

import java.text.SimpleDateFormat
import java.util.Date

object DateFormatter {
    /**
     * 시간을 DateFormat 으로 포멧
     */
    fun formatDate(date: Date?, timeFormat: String, is12Hour: Boolean): String {
        if (date == null) {
            // A null date gives an empty string instead of an exception.
            return ""
        }
        
        val returnValue = SimpleDateFormat(timeFormat).format(date)
        if (is12Hour) {
            // "MM" is the month, not the hour. When the month is December, every "00" in the
            // result becomes "12".
            val hour = SimpleDateFormat("MM").format(date) == "12"
            if (hour) {
                return returnValue.replace("00", "12")
            }
        }
        return returnValue
    }
}
