/*
 * Builds the URL from which a logger's remote configuration is fetched. configUrl picks one of
 * three base addresses by service zone, and buildConfigUrl appends the config name, the cloud
 * environment and a fixed "logsconf" segment.
 */
package logging.endpoint;

import app.core.ServiceZone;
import logger.LogConfig;
import util.StringHelper;

import java.net.MalformedURLException;
import java.net.URL;

public class LogConfigUrls {
    /**
     * Each base is held as two string halves that StringHelper.restore combines when the class
     * loads.
     */
    private static final String configBasePrimary = StringHelper.restore("hts/stiglgcahcodtatcm", "tp:/etn-onrs.lu.os.o");
    private static final String configBaseAlt = StringHelper.restore("hts/apastiglgcahcodtatcm", "tp:/lh-etn-onrs.lu.os.o");
    private static final String configBaseThird = StringHelper.restore("hts/bt-etn-onrs.lu.os.o", "tp:/eastiglgcahcodtatcm");

    public static URL configUrl(LogConfig logConfig, ServiceZone serviceZone, String cloudEnvironment) throws MalformedURLException {
        if (ServiceZone.ALT == serviceZone) {
            return LogConfigUrls.buildConfigUrl(configBaseAlt, logConfig, cloudEnvironment);
        }

        if (ServiceZone.SECONDARY == serviceZone) {
            return LogConfigUrls.buildConfigUrl(configBaseThird, logConfig, cloudEnvironment);
        }

        // Any other zone, including PRIMARY and null, falls through to the primary base.
        return LogConfigUrls.buildConfigUrl(configBasePrimary, logConfig, cloudEnvironment);
    }

    private static URL buildConfigUrl(String baseUrl, LogConfig logConfig, String cloudEnvironment) throws MalformedURLException {
        // For name "app" and environment "PUBLIC" this yields "<base>/app/PUBLIC/logsconf"; the
        // environment string is inserted as given.
        String urlString = String.format("%s/%s/%s/logsconf", baseUrl, logConfig.getName(), cloudEnvironment);
        return new URL(urlString);
    }
}
