/*
 * Checks one rule for each of four log filters. Every filter is built with true, fed LogData from
 * log(), and its apply result is compared with LogFilter.PASSED or FILTERED.
 */
package filter;

import static org.junit.Assert.assertEquals;

import com.cynovio.android.logger.LogData;

import org.junit.Test;

import java.util.Arrays;

import logger.LogLevel;

public class LogFilterRulesTest {

    private static LogData log(String type, LogLevel level, String message) {
        LogData log = new LogData();
        log.setLogType(type);
        log.setLogLevel(level);
        log.setMessage(message);
        return log;
    }

    @Test
    public void levelFilterDropsLowerLevelsButNeverCrashOrSessionLogs() {
        // With ERROR as the threshold the test expects WARN dropped and FATAL kept. CRASH and
        // SESSION types pass whatever their level, even DEBUG.
        LogLevelFilter filter = new LogLevelFilter(true);
        filter.setFilterLevel(LogLevel.ERROR);
        assertEquals(LogFilter.FILTERED, filter.apply(log("NORMAL", LogLevel.WARN, "w")));
        assertEquals(LogFilter.PASSED, filter.apply(log("NORMAL", LogLevel.FATAL, "f")));
        assertEquals(LogFilter.PASSED, filter.apply(log("CRASH", LogLevel.DEBUG, "c")));
        assertEquals(LogFilter.PASSED, filter.apply(log("SESSION", LogLevel.SESSION, "s")));
    }

    @Test
    public void typeFilterMatchesTypesIgnoringCase() {
        LogTypeFilter filter = new LogTypeFilter(true);
        // The rule is given in lower case and the log's type in mixed case, so the expected
        // FILTERED shows that matching ignores case.
        filter.setFilterTypes(Arrays.asList("debugonly"));
        assertEquals(LogFilter.FILTERED, filter.apply(log("DebugOnly", LogLevel.INFO, "x")));
        assertEquals(LogFilter.PASSED, filter.apply(log("NORMAL", LogLevel.INFO, "x")));
    }

    @Test
    public void duplicateFilterDropsRepeatsUntilTheyExpire() throws Exception {
        DuplicateLogFilter filter = new DuplicateLogFilter(true);
        // The second INFO "same" is a repeat and is dropped, while the WARN one differs only in
        // level and passes. CRASH repeats pass both times. After 80 ms, past the 50 ms expiry,
        // INFO "same" passes again.
        filter.setExpireTimeMillis(50L);
        assertEquals(LogFilter.PASSED, filter.apply(log("NORMAL", LogLevel.INFO, "same")));
        assertEquals(LogFilter.FILTERED, filter.apply(log("NORMAL", LogLevel.INFO, "same")));
        assertEquals(LogFilter.PASSED, filter.apply(log("NORMAL", LogLevel.WARN, "same")));
        assertEquals(LogFilter.PASSED, filter.apply(log("CRASH", LogLevel.FATAL, "boom")));
        assertEquals(LogFilter.PASSED, filter.apply(log("CRASH", LogLevel.FATAL, "boom")));
        Thread.sleep(80L);
        assertEquals(LogFilter.PASSED, filter.apply(log("NORMAL", LogLevel.INFO, "same")));
    }

    @Test
    public void normalLogFilterKeepsOnlyCrashAndSessionLogs() {
        NormalLogFilter filter = new NormalLogFilter(true);
        // Plain NORMAL logs are dropped, while a crash type and SESSION pass.
        assertEquals(LogFilter.FILTERED, filter.apply(log("NORMAL", LogLevel.INFO, "n")));
        assertEquals(LogFilter.PASSED, filter.apply(log("CRASH_FROM_INACTIVATED_STATE", LogLevel.FATAL, "c")));
        assertEquals(LogFilter.PASSED, filter.apply(log("SESSION", LogLevel.SESSION, "s")));
    }
}
