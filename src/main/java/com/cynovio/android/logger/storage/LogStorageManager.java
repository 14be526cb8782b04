/*
 * Singleton that keeps one LogStorage per projectType, built on first use as a FileLogStorage
 * under the app's files directory after LogPaths.prepare. Every public operation is submitted to a
 * single-thread executor, and the caller blocks on the Future, so storage work runs one task at a
 * time in submission order. A failure inside a task reaches the caller wrapped in
 * LogStorageException, and interrupting the waiting caller raises InterruptedException.
 */
package com.cynovio.android.logger.storage;

import android.content.Context;

import com.cynovio.android.logger.LogBatch;
import logpaths.LogPaths;
import logstorage.LogStorage;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class LogStorageManager {
    private final Map<String, LogStorage> storages;
    private final ExecutorService executor;

    /**
     * Static inner class to implement singleton pattern
     * <p>
     * This is an implementation of the Initialization on Demand Holder class.
     * The instance is created when the holder class is first accessed.
     * </p>
     */
    private static class InstanceHolder {
        /**
         * Created when getInstance first reads this field; JVM class initialization guarantees it
         * is created only once, even with concurrent callers.
         */
        private static final LogStorageManager instance = new LogStorageManager();
    }

    /**
     * Returns singleton instance of LogStorageManager
     *
     * @return the instance of LogStorageManager
     */
    public static LogStorageManager getInstance() {
        return LogStorageManager.InstanceHolder.instance;
    }

    private LogStorageManager() {
        storages = new ConcurrentHashMap<>();
        // A single worker thread means tasks from delete, save and load never run concurrently
        // through this manager.
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * LogPaths.prepare runs only when a storage is first built for a key. A null projectType makes
     * the ConcurrentHashMap lookup throw NullPointerException, which reaches the caller as
     * LogStorageException.
     */
    private synchronized LogStorage getStorage(Context context, String projectType) {
        LogStorage storage = null;
        if (storages.containsKey(projectType)) {
            storage = storages.get(projectType);
        }
        if (storage == null) {
            LogPaths.prepare(context, projectType);
            storage = new FileLogStorage(getStoragePath(context, projectType));
            storages.put(projectType, storage);
        }
        return storage;
    }

    private static String getStoragePath(Context context, String projectType) {
        String filesDir = context.getFilesDir().getAbsolutePath();
        // For example, files dir "/data/files" and project "app" give
        // "/data/files/cynovio/logger/app".
        return String.format("%1$s/cynovio/logger/%2$s", filesDir, projectType);
    }

    public boolean delete(final Context context, final String projectType, final LogBatch batch) throws InterruptedException, LogStorageException {
        Future<Boolean> future = executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return getStorage(context, projectType).remove(batch);
            }
        });
        try {
            // Returns remove's result, which is false when the batch's file could not be deleted,
            // for example because it no longer exists.
            return future.get();
        } catch (ExecutionException exception) {
            throw new LogStorageException(exception);
        }
    }

    public void save(final Context context, final String projectType, final LogBatch batch) throws InterruptedException, LogStorageException {
        Future<Void> future = executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                getStorage(context, projectType).store(batch);
                return null;
            }
        });
        try {
            // The result is null, but get is still awaited so that a failed store is reported to
            // the caller.
            future.get();
        } catch (ExecutionException exception) {
            throw new LogStorageException(exception);
        }
    }

    public LogBatch load(final Context context, final String projectType) throws InterruptedException, LogStorageException {
        Future<LogBatch> future = executor.submit(new Callable<LogBatch>() {
            @Override
            public LogBatch call() throws Exception {
                return getStorage(context, projectType).take();
            }
        });
        try {
            // take yields null when no readable file is left, so callers must handle a null batch.
            return future.get();
        } catch (ExecutionException exception) {
            throw new LogStorageException(exception);
        }
    }
}
