package com.google.android.gms;

/**
 * Maps the class and method names that ReflectionHelper looks up by
 * reflection to the names they have at run time. The classes looked up are
 * platform classes, which keep their names, so each name maps to itself.
 */
public final class ga {

    public static String a(String className) {
        return className;
    }

    public static String b(String methodName, Class<?> owner, Class<?>[] parameterTypes) {
        return methodName;
    }
}
