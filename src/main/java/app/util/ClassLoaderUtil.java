/*
 * Loads classes by name with Class.forName and creates instances through the no-argument
 * constructor. The result of createInstance is cast, unchecked, to whatever type the caller
 * assigns it to.
 */
package app.util;

public class ClassLoaderUtil {
    public static Class<?> forName(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    public static Class<?> loadClass(String className) throws ClassNotFoundException {
        return forName(className);
    }

    public static <T> T createInstance(String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        Class<?> clazz = forName(className);
        return (T) clazz.newInstance();
    }
}
