package logpaths;

import android.content.Context;

import java.io.File;

/**
 * Prepares the folder under the app's files dir where one project's log files are kept.
 */
public final class LogPaths {

    private LogPaths() {
    }

    public static File prepare(Context context, String projectType) {
        File directory = new File(context.getFilesDir(), "cynovio/logger/" + projectType);
        // mkdirs also makes the missing parent folders. When it fails, only a line is printed and
        // the path is still returned, so writes into it can fail later.
        if (!directory.exists() && !directory.mkdirs()) {
            System.out.println("Failed to create log directory " + directory);
        }
        return directory;
    }
}
