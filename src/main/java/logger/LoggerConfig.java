/*
 * Holds the fixed settings one logger is built with, made through the builder, which checks the
 * project key before anything else. Unset optional parts get defaults when the config is built:
 * the primary service zone, the "PUBLIC" environment and a console output. The environment is kept
 * in the apiVersion field, and the output is what getSettings hands out.
 */
package logger;

import app.core.ServiceZone;
import app.logger.settings.LoggerSettings;
import output.ConsoleLogOutput;
import output.LogOutput;

/**
 * What a logger is made for: the project key (its project name on the collector), the service
 * zone, the cloud environment ("PUBLIC" or "GOVERNMENT") that picks the collector host, whether
 * crash reporting is on, and where its settings come from.
 */
public class LoggerConfig {

    private final String projectKey;
    private final ServiceZone serviceZone;
    private final String apiVersion;
    private final boolean crashReporterEnabled;
    private final LogOutput output;

    private LoggerConfig(Builder builder) {
        this.projectKey = builder.projectKey;
        // A null zone, whether left unset or set to null, falls back to PRIMARY, so getServiceZone
        // never returns null.
        this.serviceZone = builder.serviceZone != null ? builder.serviceZone : ServiceZone.PRIMARY;
        this.apiVersion = builder.apiVersion;
        this.crashReporterEnabled = builder.crashReporterEnabled;
        // Without an output a new ConsoleLogOutput is made for this config, so getSettings never
        // returns null.
        this.output = builder.output != null ? builder.output : new ConsoleLogOutput();
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getProjectKey() {
        return projectKey;
    }

    /**
     * Returns the same value as getProjectKey, because the key doubles as the project name.
     */
    public String getProjectName() {
        return projectKey;
    }

    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    /**
     * The cloud environment of the collector host: "PUBLIC" or "GOVERNMENT".
     */
    public String getApiVersion() {
        return apiVersion;
    }

    public boolean isCrashReporterEnabled() {
        return crashReporterEnabled;
    }

    public LoggerSettings getSettings() {
        return output;
    }

    public static class Builder {
        private String projectKey;
        private ServiceZone serviceZone;
        /**
         * Starts at "PUBLIC", so leaving the environment unset picks the public host;
         * setCloudEnvironment(null) replaces it with null.
         */
        private String apiVersion = "PUBLIC";
        private boolean crashReporterEnabled;
        private LogOutput output;

        public Builder setProjectKey(String projectKey) {
            this.projectKey = projectKey;
            return this;
        }

        public Builder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public Builder setZone(ServiceZone serviceZone) {
            return setServiceZone(serviceZone);
        }

        public Builder setCloudEnvironment(String cloudEnvironment) {
            this.apiVersion = cloudEnvironment;
            return this;
        }

        public Builder setCrashReporterEnabled(boolean enabled) {
            this.crashReporterEnabled = enabled;
            return this;
        }

        public Builder setOutput(LogOutput output) {
            this.output = output;
            return this;
        }

        public LoggerConfig build() {
            // Only the project key is checked. An empty string fails like null does, while a blank
            // one such as " " passes.
            if (projectKey == null || projectKey.isEmpty()) {
                throw new IllegalArgumentException("Project key cannot be null or empty.");
            }
            return new LoggerConfig(this);
        }
    }
}
