package app.queue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A first-in first-out queue of byte records kept in a file, so that entries survive a restart.
 * The file holds at most maxBytes of records; adding past that drops the oldest ones. With sync,
 * each change is forced to the disk before the call returns.
 */
public class QueueFile {
    private final File file;
    private final int maxBytes;
    private final boolean sync;
    private final Deque<byte[]> records = new ArrayDeque<>();
    /**
     * Each record counts its length plus 4 bytes for the int length written before it, e.g. a
     * 10-byte record uses 14.
     */
    private int usedBytes;

    public QueueFile(File file, int maxBytes, boolean sync) throws IOException {
        this.file = file;
        this.maxBytes = maxBytes;
        this.sync = sync;
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        if (file.exists()) {
            // Records on disk are all loaded into memory; maxBytes is not applied to them until
            // the next add.
            read();
        }
    }

    public synchronized void add(byte[] record) throws IOException {
        records.addLast(record);
        usedBytes += record.length + 4;
        // The newest record is always kept, even alone over the limit: with maxBytes 100, adding a
        // 200-byte record leaves only that record.
        while (usedBytes > maxBytes && records.size() > 1) {
            usedBytes -= records.removeFirst().length + 4;
        }
        // The whole queue is rewritten on every change, so each add or remove costs time in
        // proportion to the bytes held.
        write();
    }

    public synchronized byte[] peek() {
        return records.peekFirst();
    }

    public synchronized void remove() throws IOException {
        byte[] record = records.pollFirst();
        if (record != null) {
            usedBytes -= record.length + 4;
            write();
        }
    }

    public synchronized int size() {
        return records.size();
    }

    private void read() throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            while (true) {
                int length;
                try {
                    // End of file exactly at a record boundary is the normal end of the queue.
                    length = in.readInt();
                } catch (EOFException end) {
                    break;
                }
                byte[] record = new byte[length];
                in.readFully(record);
                records.addLast(record);
                usedBytes += length + 4;
            }
        } catch (EOFException truncated) {
            // A record cut short by a crash is dropped with whatever follows it.
        }
    }

    private void write() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        for (byte[] record : records) {
            out.writeInt(record.length);
            out.write(record);
        }
        // Writing a side file and renaming it over the queue file leaves the previous file whole
        // if the process dies mid-write.
        File temp = new File(file.getPath() + ".tmp");
        try (FileOutputStream stream = new FileOutputStream(temp)) {
            stream.write(buffer.toByteArray());
            // Forcing the bytes to disk before the rename means the renamed file is complete on
            // disk when this returns.
            if (sync) {
                stream.getFD().sync();
            }
        }
        if (!temp.renameTo(file)) {
            throw new IOException("Cannot replace " + file);
        }
    }
}
