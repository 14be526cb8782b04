package output;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.core.ConsoleLogger;
import app.core.ServiceZone;
import logger.LogConfig;
import logging.endpoint.LogConfigUrls;

/**
 * Settings kept on the log console, fetched from the log settings server. The manifest meta-data
 * "cynovio_logger_settings_url" (a base URL) points the fetch at another server, such as a local
 * one; without it the zone's settings host is used. A failed fetch keeps the defaults.
 */
public class ConsoleLogOutput extends LogOutput {
    static final String SETTINGS_URL_META_DATA = "cynovio_logger_settings_url";

    @Override
    public void loadSettings(Context context, LogConfig logConfig, ServiceZone serviceZone, String projectName) {
        HttpURLConnection connection = null;
        try {
            // The settings are per project: the project key fills the URL's third path segment.
            String base = metaData(context, SETTINGS_URL_META_DATA);
            // Trailing slashes are cut first: "base/" and "base//" both give
            // "base/name/project/logsconf".
            URL url = base != null
                    ? new URL(String.format("%s/%s/%s/logsconf", base.replaceAll("/+$", ""), logConfig.getName(), projectName))
                    : LogConfigUrls.configUrl(logConfig, serviceZone, projectName);
            connection = (HttpURLConnection) url.openConnection();
            // A connection and a read can each take up to 5 seconds, about 10 in all.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int code = connection.getResponseCode();
            // Only 2xx counts: 204 is accepted, 304 is not.
            if (code / 100 != 2) {
                ConsoleLogger.warn("ConsoleLogOutput", "Log settings request failed: HTTP " + code);
                return;
            }
            apply(new JSONObject(read(connection.getInputStream())));
        } catch (Exception e) {
            ConsoleLogger.warn("ConsoleLogOutput", "Log settings could not be loaded: " + e);
        } finally {
            if (connection != null) {
                // Runs on every path, the early return included.
                connection.disconnect();
            }
        }
    }

    public static String metaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Null when the app has no meta-data or no such key.
            return info.metaData != null ? info.metaData.getString(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    static String read(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The body is always decoded as UTF-8, whatever charset the server names.
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when a read fails.
            in.close();
        }
    }
}
