/*
 * Validates a callback target's method by reflection and numbers it from one shared counter.
 */
package quicktime.jdirect;

import java.lang.reflect.Method;

/**
 * Names a Java method that the host calls back. The constructor finds the method on the target
 * (private ones too) by its name and JNI signature, and sets closure to a fresh non-zero number
 * that identifies it; that number is what the callback-installing host call receives.
 */
public class MethodClosure {
    private static int lastClosure = 0;

    /** The number that identifies the method to the host. */
    protected int closure;

    public MethodClosure(Object target, String methodName, String jniSig, int procInfo) {
        if (findMethod(target.getClass(), methodName, jniSig) == null)
            throw new IllegalArgumentException("No method " + methodName + jniSig + " in " + target.getClass().getName());
        synchronized (MethodClosure.class) {
            // The class lock makes the numbers unique across threads: 1 for the first closure, 2
            // for the next.
            closure = ++lastClosure;
        }
    }

    private static Method findMethod(Class c, String methodName, String jniSig) {
        // Searches the target's class first, then each superclass up to Object, so a subclass's
        // match wins; a miss throws IllegalArgumentException.
        for (; c != null; c = c.getSuperclass()) {
            Method[] methods = c.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++)
                if (methods[i].getName().equals(methodName) && QTNative.descriptor(methods[i]).equals(jniSig))
                    return methods[i];
        }
        return null;
    }
}
