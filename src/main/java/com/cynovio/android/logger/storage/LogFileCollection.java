/*
 * Lists the directory once, in the constructor, and wraps each matching file in a LogFile. Files
 * created or deleted afterwards are not seen.
 */
package com.cynovio.android.logger.storage;

import java.io.File;
import java.io.FilenameFilter;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The log files found in a directory when it is opened, filtered by name.
 */
class LogFileCollection extends AbstractCollection<LogFile> {
    private final List<LogFile> files = new ArrayList<>();

    LogFileCollection(File directory, FilenameFilter filter) {
        File[] found = directory.listFiles(filter);
        // listFiles returns null when the path is not a readable directory, which leaves the
        // collection empty.
        if (found != null) {
            for (File file : found) {
                files.add(new LogFile(file));
            }
        }
    }

    @Override
    public Iterator<LogFile> iterator() {
        return files.iterator();
    }

    @Override
    public int size() {
        return files.size();
    }
}
