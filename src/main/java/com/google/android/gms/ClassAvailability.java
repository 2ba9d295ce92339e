/*
 * Probes two classes by name once, in the static initializer, and keeps the loaded target class
 * plus whether the probed class also loaded. isPresent is true only when the target loaded and the
 * probed class did not.
 */
package com.google.android.gms;

final class ClassAvailability {

    private static final boolean available;
    private static final Class<?> targetClass;

    static {
        String probedClassName = "".intern();
        String targetClassName = "".intern();
        targetClass = loadClass(targetClassName);
        available = (Class) loadClass(probedClassName) != null;
    }

    static boolean isPresent() {
        return targetClass != null && !available;
    }

    static Class<?> getTargetClass() {
        return targetClass;
    }

    private static <T> Class<T> loadClass(String className) {
        // Any Throwable, including ClassNotFoundException or linkage errors, yields null instead
        // of failing class initialization.
        try {
            return (Class<T>) Class.forName(className);
        } catch (Throwable e) {
            return null;
        }
    }
}
