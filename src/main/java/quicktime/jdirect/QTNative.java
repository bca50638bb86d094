/*
 * Loads the qtstub library on the first link request and registers each class's declared native
 * methods with it by name and computed JNI descriptor. linkNativeMethods is synchronized, so the
 * load flag and the registrations are serialized across classes.
 */
package quicktime.jdirect;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

/**
 * Binds the native methods of the quicktime classes to the host library. Each class calls
 * linkNativeMethods from its static initialiser.
 */
public final class QTNative {
    /**
     * Held around host calls that use or change the host's global state (the current graphics
     * world, sprite and sound calls).
     */
    public static final Object globalsLock = new Object();

    private static boolean loaded = false;

    private QTNative() {}

    /**
     * Loads the host library once, then binds each native method that the class declares, by its
     * name and JNI descriptor. A class without native methods links fine. Returns the class.
     */
    public static synchronized Object linkNativeMethods(Class c) {
        if (!loaded) {
            // System.loadLibrary maps the name to the platform's file name; if it throws, loaded
            // stays false and the next link tries again.
            System.loadLibrary("qtstub");
            loaded = true;
        }
        Vector names = new Vector();
        Vector descriptors = new Vector();
        Method[] methods = c.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            // getDeclaredMethods sees only this class's own methods, so inherited natives are
            // bound by the class that declares them.
            if (Modifier.isNative(methods[i].getModifiers())) {
                names.addElement(methods[i].getName());
                descriptors.addElement(descriptor(methods[i]));
            }
        }
        // registerNatives is skipped when the class declares no native methods.
        if (names.size() > 0) {
            String[] n = new String[names.size()];
            String[] d = new String[names.size()];
            names.copyInto(n);
            descriptors.copyInto(d);
            registerNatives(c, n, d);
        }
        return c;
    }

    /** The JNI descriptor of a method, e.g. "(I[B)S". */
    static String descriptor(Method m) {
        StringBuffer sb = new StringBuffer("(");
        Class[] params = m.getParameterTypes();
        for (int i = 0; i < params.length; i++)
            sb.append(descriptor(params[i]));
        // short Gestalt(int, int[]) gives "(I[I)S".
        return sb.append(')').append(descriptor(m.getReturnType())).toString();
    }

    private static String descriptor(Class c) {
        // Arrays recurse: int[][] becomes "[[I".
        if (c.isArray()) return "[" + descriptor(c.getComponentType());
        if (c == Void.TYPE) return "V";
        if (c == Boolean.TYPE) return "Z";
        if (c == Byte.TYPE) return "B";
        if (c == Character.TYPE) return "C";
        if (c == Short.TYPE) return "S";
        if (c == Integer.TYPE) return "I";
        if (c == Long.TYPE) return "J";
        if (c == Float.TYPE) return "F";
        if (c == Double.TYPE) return "D";
        // Any other class: java.lang.String becomes "Ljava/lang/String;", and the $ that getName
        // gives nested classes is kept, as JNI expects.
        return "L" + c.getName().replace('.', '/') + ";";
    }

    private static native void registerNatives(Class c, String[] names, String[] descriptors);
}
