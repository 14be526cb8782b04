package com.cynovio.android.logger.storage;

import io.HeaderlessObjectOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A File whose contents are a sequence of serialized objects under one stream header; the cache
 * mirrors the file once read or written through this instance.
 */
public class ObjectsFile<T> extends File {
    private static final long serialVersionUID = -7992264512187863921L;

    private List<T> mCachedObjects;

    public ObjectsFile(File file) {
        super(file.getAbsolutePath());
    }

    public ObjectsFile(String path) {
        super(path);
    }

    @SuppressWarnings("unchecked")
    private List<T> readObjects() throws IOException, ClassNotFoundException {
        // Objects are read until end of stream, so an empty list is returned only if the file
        // holds a header and no objects.
        List<T> list = new ArrayList<>();
        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            fileInputStream = new FileInputStream(this);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            objectInputStream = new ObjectInputStream(bufferedInputStream);

            // There is no count stored; the loop ends only when readObject hits end of file and
            // throws EOFException.
            while (true) {
                list.add((T) objectInputStream.readObject());
            }
        } catch (EOFException ignored) {
            // All stored objects have been read
        } finally {
            // Streams are closed outermost first; closing errors are printed, not thrown, so a
            // successful read still returns its list.
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                }
                catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                }
                catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                }
                catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
        return list;
    }

    private void writeObjects(List<T> list, boolean append) throws IOException {
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        ObjectOutputStream objectOutputStream = null;

        try {
            // Appending must skip the stream header, because the file already starts with one and
            // a second header would break reading past it.
            if (exists() && append) {
                fileOutputStream = new FileOutputStream(this, true);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                objectOutputStream = new HeaderlessObjectOutputStream(bufferedOutputStream);
            } else {
                fileOutputStream = new FileOutputStream(this, false);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                objectOutputStream = new ObjectOutputStream(bufferedOutputStream);
            }
            for (T object : list) {
                objectOutputStream.writeObject(object);
            }
        } finally {
            // Closing the object stream flushes the buffered bytes; close failures are only
            // printed, so a lost flush is not reported to the caller.
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                }
                catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                }
                catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                }
                catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the objects stored in the file. If the cached objects stored in memory have a value, the cached objects are returned.
     *
     * @return the list of stored objects
     * @throws IOException If file I/O fails or stream does not exist
     * @throws ClassNotFoundException If the type of stored object cannot be found
     */
    public List<T> getObjects() throws IOException, ClassNotFoundException {
        // Once loaded, the cache is returned as is, including the same list instance, and later
        // changes to the file by other instances are not seen.
        if (mCachedObjects != null) {
            return mCachedObjects;
        }
        mCachedObjects = readObjects();
        return mCachedObjects;
    }

    /**
     * Saves the objects to the file. If nothing is cached yet, the objects already in the file are read first when appending.
     * The saved objects are added to mCachedObjects only after writing succeeds.
     *
     * @param list   list to save
     * @param append specifies whether to append the file
     * @throws IOException If file I/O fails or stream does not exist
     * @throws ClassNotFoundException If the type of stored object cannot be found
     */
    public void saveObjects(List<T> list, boolean append) throws IOException, ClassNotFoundException {
        // When appending with no cache, the existing contents are read first so the cache holds
        // old plus new objects after the write.
        if (mCachedObjects == null) {
            if (exists() && append) {
                mCachedObjects = readObjects();
            } else {
                mCachedObjects = new ArrayList<>();
            }
        } else if (!append) {
            mCachedObjects.clear();
        }
        writeObjects(list, append);
        // The cache is extended only after writing succeeds, so a failed write leaves it
        // unchanged.
        mCachedObjects.addAll(list);
    }
}
