/*
 * Holds static helpers shared by the tests: an in-memory round trip through Java object
 * serialization, a search for a big-endian int in bytes, reflective access to private fields and
 * methods, and native blocks kept alive. dispatcher builds on field and callBack: it takes a
 * dispatcher out of its owner and checks, through its private ID method, that it holds a closure.
 * kept and cString share the static blocks list, which only grows, so every block in it stays
 * referenced until the JVM exits.
 */
package quicktime;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.function.ThrowingRunnable;

import quicktime.util.QTPointer;
import quicktime.util.QTUtils;

/**
 * Test helpers: Java serialization of records, native blocks for the host to read, host errors,
 * and reaching the private parts of callbacks.
 */
public final class TestSupport {
    private TestSupport() {}

    /** The native blocks kept from disposal for the rest of the run. */
    private static final List<QTPointer> blocks = new ArrayList<>();

    public static byte[] serialize(Object object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // Closing flushes the stream's buffered data into the byte array before it is read.
        out.writeObject(object);
        out.close();
        return bytes.toByteArray();
    }

    public static Object deserialize(byte[] stream) throws Exception {
        return new ObjectInputStream(new ByteArrayInputStream(stream)).readObject();
    }

    public static <T> T roundTrip(T object) throws Exception {
        // The result is a new object graph built from the bytes, so tests can compare it with the
        // original.
        return (T) deserialize(serialize(object));
    }

    /** True when the stream holds the four bytes of value, most significant first. */
    public static boolean holdsBigEndian(byte[] stream, int value) {
        // Tries every start offset, aligned or not; a stream shorter than four bytes returns
        // false. For example, 0x01020304 matches the bytes 1, 2, 3, 4 at any position.
        for (int i = 0; i + 4 <= stream.length; i++)
            if (stream[i] == (byte) (value >>> 24) && stream[i + 1] == (byte) (value >>> 16)
                && stream[i + 2] == (byte) (value >>> 8) && stream[i + 3] == (byte) value)
                return true;
        return false;
    }

    /**
     * The value of a private field that o's class or one of its superclasses declares (a static
     * one of o when o is a class).
     */
    public static Object field(Object o, String name) throws Exception {
        // The search starts at the most derived class, so a field shadowed in a subclass wins. If
        // no class declares the name, c becomes null after Object and the loop fails with a
        // NullPointerException. For a static field the object passed to get is ignored, which is
        // what lets a Class be passed in.
        for (Class c = o instanceof Class ? (Class) o : o.getClass(); ; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f.get(o);
                }
    }

    /** Calls a (private) method of target by name, as the host calls a dispatcher back. */
    public static Object callBack(Object target, String name, Object... args) throws Exception {
        // Only methods declared by target's own class are searched, and the name alone decides, so
        // with overloads whichever comes first in getDeclaredMethods is called.
        for (Method m : target.getClass().getDeclaredMethods())
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        throw new NoSuchMethodException(name);
    }

    /**
     * The dispatcher that owner keeps in a field, or under key in a map in that field, checked to
     * have handed its closure on.
     */
    public static Object dispatcher(Object owner, String name, Object... key) throws Exception {
        Object d = field(owner, name);
        // Only the first key is used.
        if (key.length > 0) d = ((Map) d).get(key[0]);
        // A dispatcher whose private ID returns 0 fails here.
        assertTrue((Integer) callBack(d, "ID") != 0);
        return d;
    }

    /** Keeps p from disposal for the rest of the run, as the host may still read it. */
    public static QTPointer kept(QTPointer p) {
        blocks.add(p);
        return p;
    }

    /** The address of a native C string. */
    public static int cString(String s) throws QTException {
        // The converted string is wrapped and kept, so its address stays valid while the host may
        // read it.
        return kept(new QTPointer(QTUtils.String2CString(s)))._ID();
    }

    /** Asserts that call throws a QTException with the given error code. */
    public static void assertError(int code, ThrowingRunnable call) {
        assertEquals(code, assertThrows(QTException.class, call).errorCode());
    }
}
