package output;

import app.logger.settings.LoggerSettings;

/**
 * The settings source a logger is configured with (see {@link ConsoleLogOutput}).
 */
public abstract class LogOutput extends LoggerSettings {
}
