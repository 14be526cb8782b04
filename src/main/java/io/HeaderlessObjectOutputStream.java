package io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * An ObjectOutputStream that writes no stream header, for appending objects to a file that
 * already starts with one (a second header would break reading it back).
 */
public class HeaderlessObjectOutputStream extends ObjectOutputStream {

    public HeaderlessObjectOutputStream(OutputStream out) throws IOException {
        super(out);
    }

    @Override
    protected void writeStreamHeader() throws IOException {
        // Writes a reset marker where the header would go. An ObjectInputStream reading the file
        // accepts a reset between objects, so the appended objects read back.
        reset();
    }
}
