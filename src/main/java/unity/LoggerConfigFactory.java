/*
 * Maps a logger type name to a LogOutput: "CONSOLE" gives ConsoleLogOutput, and null, empty,
 * "DEFAULT" or any other name gives DefaultLogOutput.
 */
package unity;

import android.text.TextUtils;

import output.ConsoleLogOutput;
import output.DefaultLogOutput;
import output.LogOutput;

public class LoggerConfigFactory {
    public static LogOutput forLoggerType(String filterName) {
        // This check must come first because a switch on a null String throws
        // NullPointerException; matching below is case-sensitive.
        if (TextUtils.isEmpty(filterName)) {
            return new DefaultLogOutput();
        }

        switch (filterName) {
            case "CONSOLE":
                return new ConsoleLogOutput();
            case "DEFAULT":
            default:
                return new DefaultLogOutput();
        }
    }
}
