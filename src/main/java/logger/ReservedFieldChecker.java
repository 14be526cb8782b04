package logger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

/**
 * Class for Reserved field sanitization
 */

public class ReservedFieldChecker {

    /**
     * Annotation for whether or not it is reserved field
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface ReservedField {
        /**
         * Empty means the field is reserved for every log type; otherwise only for the listed
         * types, compared case-insensitively.
         */
        String[] logTypes() default {};
    }

    /**
     * Replace space to underscore
     * @param str a value to be changed.
     * @return changed value
     */
    private static String replaceSpaces(String str) {
        // Only the space character is replaced; tabs and other whitespace inside the name stay.
        str = str.replace(' ', '_');
        return str;
    }

    /**
     * Handling reserved field
     * @param fieldKey a name to be changed.
     * @param logType a string that represents a log type
     * @return the sanitized field name
     */
    static String sanitizeFieldName(String fieldKey, String logType) {
        // Trimming first drops surrounding spaces instead of turning them into underscores: " my
        // key " becomes "my_key".
        fieldKey = fieldKey.trim();
        fieldKey = replaceSpaces(fieldKey);
        if (isReservedField(fieldKey, logType)) {
            // The matched name keeps its case and gains the prefix: "name" would become
            // "reserved_name".
            fieldKey = "reserved_" + fieldKey;
        }
        return fieldKey;
    }

    /**
     * Check for reserved field
     * @param field a name to check.
     * @param clazz a class to get the field.
     * @param logType a string that represents a log type
     * @return whether or not it is reserved field
     */
    private static boolean matchesReservedField(Class clazz, String field, String logType) {
        // Only fields of the given class carrying @ReservedField count; each is read with
        // get(null), so it must be a static String constant holding the reserved name.
        for (Field classField : clazz.getDeclaredFields()) {
            ReservedField reservedField = classField.getAnnotation(ReservedField.class);
            if (reservedField == null) {
                continue;
            }

            try {
                String fieldKey = (String) classField.get(null);
                if (field.equalsIgnoreCase(fieldKey)) {
                    if (reservedField.logTypes().length == 0) {
                        return true;
                    }

                    // A null log type matches only fields reserved for all types.
                    if (logType != null) {
                        for (String type: reservedField.logTypes()) {
                            if (type.equalsIgnoreCase(logType)) {
                                // The console message is written only for type-specific matches.
                                LogHelper.log("LogField", "\"" + field + "\" is a reserved field.");
                                return true;
                            }
                        }
                    }

                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Check for reserved field
     * @param field a name to check.
     * @param logType a string that represents a log type
     * @return whether or not it is reserved field
     */
    static boolean isReservedField(String field, String logType) {
        return matchesReservedField(ReservedFieldChecker.class, field, logType);
    }
}
