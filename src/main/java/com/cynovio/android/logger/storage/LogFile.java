/*
 * Typed wrapper over ObjectsFile for LogData: load returns the file's objects, read once and then
 * served from the cache, and save writes a list by appending or overwriting.
 */
package com.cynovio.android.logger.storage;

import com.cynovio.android.logger.LogData;

import java.io.File;
import java.io.IOException;
import java.util.List;

class LogFile extends ObjectsFile<LogData> {
    private static final long serialVersionUID = 1405924571445849579L;

    LogFile(String path) {
        super(path);
    }

    List<LogData> load() throws IOException, ClassNotFoundException {
        return getObjects();
    }

    void save(List<LogData> list, boolean append) throws IOException, ClassNotFoundException {
        saveObjects(list, append);
    }

    LogFile(File file) {
        super(file.getAbsolutePath());
    }
}
