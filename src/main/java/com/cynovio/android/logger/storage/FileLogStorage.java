package com.cynovio.android.logger.storage;

import com.cynovio.android.logger.LogBatch;
import com.cynovio.android.logger.LogData;
import logstorage.LogStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.UUID;

class FileLogStorage implements LogStorage {
    private final LogFileQueue fileQueue;
    private final File directory;

    /**
     * Init log storage using given path
     *
     * @param path path to store logs
     */
    FileLogStorage(String path) {
        directory = new File(path);
        // Failure is only printed; the storage is still built, and later file writes will fail
        // instead.
        if (!directory.exists() && !directory.mkdirs()) {
            System.out.println("Failed to create log storage directory.");
        }
        LogFileCollection files = new LogFileCollection(directory, new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Only files ending in .tlog, in any letter case, are taken into the queue.
                return name.toLowerCase().endsWith(".tlog");
            }
        });
        fileQueue = new LogFileQueue(files);
    }

    /**
     * Builds the path of the log file for the given UUID
     *
     * @param uuid UUID to use for file name
     * @return path of file with given name
     */
    private String getFilePath(UUID uuid) {
        // The file name is the batch UUID, which take later parses back from the name.
        return directory.getAbsolutePath() + File.separator + uuid + ".tlog";
    }

    /**
     * Length of {@link LogBatch} when object is serialized
     *
     * @param batch LogBatch
     * @return length of serialized LogBatch, or the maximum file size if serialization fails
     */
    static long measureSize(LogBatch batch) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            Iterator<LogData> iterator = batch.iterator();
            while (iterator.hasNext()) {
                objectOutputStream.writeObject(iterator.next());
            }
            // The size includes the stream header bytes, not only the objects.
            byte[] bytes = byteArrayOutputStream.toByteArray();
            return bytes.length;
        } catch (IOException exception) {
            exception.printStackTrace();
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
        // On failure the maximum size is returned, so store will not append the batch to an
        // existing file.
        return 20480L;
    }

    /**
     * Returns {@link LogBatch} of the first log file in the queue
     *
     * @return LogBatch of the first file, or null if no file is left
     */
    @Override
    public synchronized LogBatch take() throws Exception {
        LogFile logFile = fileQueue.pollFirst();
        if (logFile != null && logFile.exists()) {
            // Removes the last extension, for example turning "x.tlog" into "x" before parsing it
            // as a UUID.
            String fileName = logFile.getName().replaceFirst("[.][^.]+$", "");
            try {
                return new LogBatch(UUID.fromString(fileName), logFile.load());
            } catch (IllegalArgumentException exception) {
                exception.printStackTrace();
            }
        }
        // Recurses until a readable file is found or the queue is empty, one call level per
        // skipped file.
        return fileQueue.isEmpty() ? null : take();
    }

    /**
     * Save {@link LogBatch}
     *
     * @param batch LogBatch
     */
    @Override
    public synchronized void store(LogBatch batch) throws Exception {
        String filePath = getFilePath(batch.getUuid());
        LogFile logFile = new LogFile(filePath);
        if (!logFile.exists()) {
            LogFile lastFile = fileQueue.peekLast();
            // Both the last file and the new batch must be under 20480 bytes, so a file can grow
            // past that limit by up to one batch.
            if (lastFile != null && lastFile.exists() && lastFile.length() < 20480L &&
                    measureSize(batch) < 20480L) {
                // log size is less than max, append it into the last file.
                lastFile.save(batch, true);
                return;
            }
            logFile.save(batch, false);
        }
        // An existing file with this UUID is enqueued without writing, and may then appear twice
        // in the queue.
        fileQueue.addLast(logFile);
        // Keep at most 100 log files
        if (fileQueue.size() > 100) {
            logFile = fileQueue.removeFirst();
            if (logFile.exists() && !logFile.delete()) {
                System.out.println("Failed to delete file.");
            }
        }
    }

    /**
     * Deletes {@link LogBatch}
     *
     * @param batch LogBatch
     */
    @Override
    public synchronized boolean remove(LogBatch batch) {
        String filePath = getFilePath(batch.getUuid());
        LogFile logFile = new LogFile(filePath);
        // Only the file named by this batch's UUID is deleted; its queue entry is left, and take
        // skips it once it no longer exists.
        return logFile.delete();
    }

}
