/*
 * Builds the HTTPS endpoint that log entries are sent to. logUrl resolves a host from the cloud
 * environment ("PUBLIC" or "GOVERNMENT") and the service zone, then pairs it with the path
 * "/<name>/log" from logPath. logUrlFor and appendLogPath instead resolve that same path against a
 * base URL the caller supplies. Each environment has one fixed host per zone.
 */
package logging.endpoint;

import app.core.ServiceZone;
import logger.LogConfig;
import util.StringHelper;

import java.net.MalformedURLException;
import java.net.URL;

public class LogServerUrls {
    /**
     * Each host is restored from two string halves when the class loads; the first three serve
     * PUBLIC and the last three GOVERNMENT.
     */
    private static final String publicHostPrimary = StringHelper.restore("ailgcahcodtatcm", "p-onrs.lu.os.o");
    private static final String publicHostAlt = StringHelper.restore("apaailgcahcodtatcm", "lh-p-onrs.lu.os.o");
    private static final String publicHostSecondary = StringHelper.restore("bt-p-onrs.lu.os.o", "eaailgcahcodtatcm");
    private static final String governmentHostPrimary = StringHelper.restore("ailgcahgvnnlusriecm", "p-onrs.o-hcodevc.o");
    private static final String governmentHostAlt = StringHelper.restore("ailgcahapagvnnlusriecm", "p-onrs.lh-o-hcodevc.o");
    private static final String governmentHostSecondary = StringHelper.restore("ailgcahbt-o-hcodevc.o", "p-onrs.eagvnnlusriecm");

    private static String logPath(LogConfig logConfig) {
        return String.format("/%s/log", logConfig.getName());
    }

    private static String governmentHost(ServiceZone serviceZone) {
        if (ServiceZone.PRIMARY == serviceZone) {
            return governmentHostPrimary;
        } else if (ServiceZone.ALT == serviceZone) {
            return governmentHostAlt;
        } else if (ServiceZone.SECONDARY == serviceZone) {
            return governmentHostSecondary;
        }
        // A zone other than PRIMARY, ALT and SECONDARY, including null, is rejected here rather
        // than defaulted.
        throw new IllegalArgumentException("Invalid service zone [" + serviceZone + "].");
    }

    private static String hostFor(String cloudEnvironment, ServiceZone serviceZone) {
        // Switching on a null String throws NullPointerException before any case is tried, and the
        // match is case-sensitive, so "public" reaches the default and throws.
        switch (cloudEnvironment) {
            case "PUBLIC":
                return LogServerUrls.publicHost(serviceZone);
            case "GOVERNMENT":
                return LogServerUrls.governmentHost(serviceZone);
            default:
                throw new IllegalArgumentException("Invalid cloud environment [" + cloudEnvironment + "].");
        }
    }

    public static URL logUrlFor(String baseUrl, LogConfig logConfig) throws MalformedURLException {
        return LogServerUrls.appendLogPath(new URL(baseUrl), logConfig);
    }

    public static URL logUrl(String cloudEnvironment, ServiceZone serviceZone, LogConfig logConfig) throws MalformedURLException {
        // No port is given, so the https default applies; for name "app" the file part is
        // "/app/log".
        return new URL("https", LogServerUrls.hostFor(cloudEnvironment, serviceZone), LogServerUrls.logPath(logConfig));
    }

    public static URL appendLogPath(URL baseUrl, LogConfig logConfig) throws MalformedURLException {
        return new URL(baseUrl, LogServerUrls.logPath(logConfig));
    }

    private static String publicHost(ServiceZone serviceZone) {
        if (ServiceZone.PRIMARY == serviceZone) {
            return publicHostPrimary;
        } else if (ServiceZone.ALT == serviceZone) {
            return publicHostAlt;
        } else if (ServiceZone.SECONDARY == serviceZone) {
            return publicHostSecondary;
        }
        throw new IllegalArgumentException("Invalid service zone [" + serviceZone + "].");
    }
}
