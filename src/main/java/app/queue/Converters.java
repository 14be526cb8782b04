package app.queue;

import java.io.IOException;

public final class Converters {
    private Converters() {
    }

    /**
     * Turns queue entries into bytes and back.
     */
    public interface Converter<T> {
        byte[] serialize(T value) throws IOException;

        /**
         * ClassNotFoundException lets a converter built on Java object streams report a class it
         * cannot find.
         */
        T deserialize(byte[] bytes) throws IOException, ClassNotFoundException;
    }
}
