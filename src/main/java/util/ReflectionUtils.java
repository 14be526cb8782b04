package util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Finds and calls static methods by class name (store modules and optional libraries that may
 * be left out of a build).
 */
public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    public static Method getMethod(String className, String methodName, Class<?>... parameterTypes)
            throws ClassNotFoundException, NoSuchMethodException {
        // getDeclaredMethod finds only methods declared on this class itself, not inherited ones,
        // but it does find private ones.
        Method method = Class.forName(className).getDeclaredMethod(methodName, parameterTypes);
        // Lets private or package-private methods be called through invoke.
        method.setAccessible(true);
        return method;
    }

    public static Object invokeStatic(Method method, Object... args)
            throws InvocationTargetException, IllegalAccessException {
        // The receiver is null, so the method must be static. Anything the method throws comes
        // back wrapped in InvocationTargetException.
        return method.invoke(null, args);
    }

    public static Object invokeStaticMethod(String className, String methodName)
            throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        return invokeStatic(getMethod(className, methodName));
    }
}
