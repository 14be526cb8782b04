package app.queue;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

import push.PushLog;

/**
 * A QueueFile of objects, turned into bytes by the converter.
 */
public class ObjectQueue<T> {
    private static final String TAG = "ObjectQueue";

    private final QueueFile queueFile;
    private final Converters.Converter<T> converter;
    private final ReentrantLock lock = new ReentrantLock();

    public ObjectQueue(QueueFile queueFile, Converters.Converter<T> converter) {
        this.queueFile = queueFile;
        this.converter = converter;
    }

    /**
     * An entry that cannot be stored is logged and dropped.
     */
    public void add(T value) throws InterruptedException {
        // Only add waits interruptibly, so a thread blocked behind a slow file write can be
        // interrupted here; peek and remove always wait for the lock.
        lock.lockInterruptibly();
        try {
            queueFile.add(converter.serialize(value));
        } catch (IOException e) {
            // Serialization and write failures both end here, so the caller cannot tell a dropped
            // entry from a stored one.
            PushLog.logWithCause(TAG, "Failed to store an entry.", e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * The oldest entry, or null when the queue is empty. An unreadable entry is removed.
     */
    public T peek() throws IOException {
        lock.lock();
        try {
            byte[] bytes = queueFile.peek();
            if (bytes == null) {
                return null;
            }
            try {
                return converter.deserialize(bytes);
            } catch (ClassNotFoundException | IOException e) {
                // Removing the bad head stops one unreadable record from failing every later peek;
                // this call still throws.
                queueFile.remove();
                throw new IOException("Dropped an unreadable entry", e);
            }
        } finally {
            lock.unlock();
        }
    }

    public void remove() throws IOException {
        lock.lock();
        try {
            queueFile.remove();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Not under the lock; QueueFile.size is itself synchronized, so the count is consistent but
     * may change right after.
     */
    public int size() {
        return queueFile.size();
    }
}
