package output;

import android.content.Context;

import app.core.ServiceZone;
import logger.LogConfig;

/**
 * The default settings: nothing is fetched, so every kind of log stays on and no filter is (the defaults of
 * LoggerSettings). {@link ConsoleLogOutput} takes the settings kept on the log console instead.
 */
public class DefaultLogOutput extends LogOutput {
    /**
     * Fetches nothing and changes nothing, so no network is used.
     */
    @Override
    public void loadSettings(Context context, LogConfig logConfig, ServiceZone serviceZone, String projectName) {
    }
}
