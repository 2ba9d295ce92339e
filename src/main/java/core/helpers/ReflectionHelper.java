/*
 * Calls public static methods without arguments, looked up at run time by name. loadClass resolves
 * the class name through ga.a, and invokeStaticMethod resolves the method name through ga.b and
 * then invokes the method. getPrimaryValue and getSecondaryValue wrap two fixed class and method
 * pairs from reflectionNames and return the result as text.
 */
package core.helpers;

import com.google.android.gms.ga;

import java.lang.reflect.Method;

public class ReflectionHelper {

    /**
     * Invokes method reflectionNames[0] on class reflectionNames[1]. A null result, including any
     * lookup or call failure, becomes an empty string; a result that is not a String would fail
     * the cast.
     */
    public static String getPrimaryValue() {
        final Object result = invokeStaticMethod(reflectionNames[1], reflectionNames[0]);
        return result != null ? (String) result : "";
    }

    /**
     * Same as getPrimaryValue, but with class reflectionNames[2] and method reflectionNames[3].
     * MachineIdHelper uses this value for its Android fingerprint.
     */
    public static String getSecondaryValue() {
        final Object result = invokeStaticMethod(reflectionNames[2], reflectionNames[3]);
        return result != null ? (String) result : "";
    }

    /**
     * Returns the method's result, or null when the class cannot be loaded, the method is not
     * found or the call throws. Each failure prints its stack trace instead of being rethrown. The
     * method name passes through ga.b, together with the class and the empty parameter list,
     * before lookup.
     */
    public static Object invokeStaticMethod(final String className, final String methodName) {
        final Object object = null;
        final Class<?> loadedClass = loadClass(className);
        if (loadedClass != null) {
            final Class<?>[] emptyParam = new Class<?>[0];

            Method method = null;
            try {
                method = loadedClass.getMethod(ga.b(methodName, loadedClass, emptyParam), emptyParam);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            if (method != null) {
                try {
                    // For a static method the receiver argument is ignored, so passing the Class
                    // object does not change the call.
                    return method.invoke(loadedClass);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return object;
    }

    /**
     * Returns the class for the name produced by ga.a, or null after printing the stack trace when
     * no such class exists.
     */
    public static Class<?> loadClass(final String name) {
        Class<?> clazz;
        try {
            clazz = Class.forName(ga.a(name));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            clazz = null;
        }
        return clazz;
    }

    private static final String[] reflectionNames;

    static {
        //decipher strings
        String[] decoded = new String[4];
        String encoded = "";
        int limit = 51;
        char chunkLength = 10;
        int end = -1;
        int count = 0;
        // Decodes the four names from length-prefixed chunks, XORing each character with a key
        // cycled by position and with a mask that differs between the first and second sections.
        outer:
        while (true) {
            int mask = 11;
            int start = end + 1;
            String chunk = encoded.substring(start, start + chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int keyIndex = j % 7;
                    chars[j] = (char) (mask ^ (keyIndex == 0 ? 20 : keyIndex == 1 ? 95 : keyIndex == 2 ? 78
                            : keyIndex == 3 ? 90 : keyIndex == 4 ? 83 : 3) ^ chars[j]);
                }
                String value = new String(chars).intern();
                int next = count + 1;
                int nextEnd;
                if (phase != 0) {
                    decoded[count] = value;
                    end = start + chunkLength;
                    if (end < limit) {
                        chunkLength = encoded.charAt(end);
                        count = next;
                        break;
                    }
                    limit = 47;
                    count = next;
                    nextEnd = -1;
                    chunkLength = 40;
                    encoded = "";
                } else {
                    decoded[count] = value;
                    nextEnd = start + chunkLength;
                    if (nextEnd >= limit) {
                        reflectionNames = decoded;
                        break outer;
                    }
                    chunkLength = encoded.charAt(nextEnd);
                    count = next;
                }
                mask = 6;
                start = nextEnd + 1;
                chunk = encoded.substring(start, start + chunkLength);
                phase = 0;
            }
        }
    }
}
