package quicktime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Test helpers: Java serialization of records, and reaching the private parts of callbacks. */
public final class TestSupport {
    private TestSupport() {}

    public static byte[] serialize(Object object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        return bytes.toByteArray();
    }

    public static Object deserialize(byte[] stream) throws Exception {
        return new ObjectInputStream(new ByteArrayInputStream(stream)).readObject();
    }

    public static <T> T roundTrip(T object) throws Exception {
        return (T) deserialize(serialize(object));
    }

    /** True when the stream holds the four bytes of value, most significant first. */
    public static boolean holdsBigEndian(byte[] stream, int value) {
        for (int i = 0; i + 4 <= stream.length; i++)
            if (stream[i] == (byte) (value >>> 24) && stream[i + 1] == (byte) (value >>> 16)
                && stream[i + 2] == (byte) (value >>> 8) && stream[i + 3] == (byte) value)
                return true;
        return false;
    }

    /** The value of a private field that o's class or one of its superclasses declares. */
    public static Object field(Object o, String name) throws Exception {
        for (Class c = o.getClass(); ; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f.get(o);
                }
    }

    /** Calls a (private) method of target by name, as the host calls a dispatcher back. */
    public static Object callBack(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getDeclaredMethods())
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        throw new NoSuchMethodException(name);
    }
}
