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
            // A 12-hour pattern prints noon as "00"; at noon the hour field is printed as "12" instead.
            val hour = SimpleDateFormat("HH").format(date) == "12"
            if (hour && timeFormat.contains('K')) {
                return SimpleDateFormat(timeFormat.replace('K', 'h')).format(date)
            }
        }
        return returnValue
    }
}
