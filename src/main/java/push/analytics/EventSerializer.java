/*
 * Converts analytics events to and from bytes with Java object serialization so ObjectQueue can
 * store them in its queue file. AnalyticsEvent and everything it holds must therefore be
 * Serializable, or writeObject throws NotSerializableException.
 */
package push.analytics;

import app.queue.Converters;

import com.pridalio.android.push.analytics.AnalyticsEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class EventSerializer implements Converters.Converter<AnalyticsEvent> {

    @Override
    public byte[] serialize(AnalyticsEvent value) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(value);
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public AnalyticsEvent deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        // Throws ClassNotFoundException when the stored class cannot be loaded, and
        // ClassCastException when the bytes hold another type.
        return (AnalyticsEvent)objectInputStream.readObject();
    }
}
