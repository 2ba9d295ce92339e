/*
 * Combines several ad resolvers into one. b reports whether any resolver accepts a type, and a
 * hands the type to the first resolver whose b accepts it, in array order. When none matches, a
 * throws UnsupportedOperationException naming the class, so an empty array makes a always throw
 * and b always return false.
 */
package com.google.android.gms;

final class CompositeResolver implements ad {

    private ad[] resolvers;
    private static final String messagePrefix = "".intern();

    @Override
    public final boolean b(Class<?> type) {
        int[] guard = K.d_4();

        ad[] arr = resolvers;
        int len = arr.length;
        for (int i = 0; i < len; ++i) {
            ad resolver = arr[i];
            if (resolver.b(type)) {
                return true;
            }
            // When K.d_4() returned non-null, only the first resolver is consulted before giving
            // up.
            if (guard != null) {
                return false;
            }
        }
        return false;
    }

    @Override
    public final bq a(Class<?> type) {
        int[] guard = K.d_4();

        ad[] arr = resolvers;
        int len = arr.length;
        for (int i = 0; i < len; ++i) {
            ad resolver = arr[i];
            if (resolver.b(type)) {
                return resolver.a(type);
            }
            if (guard != null) {
                break;
            }
        }
        String s = messagePrefix;
        String className = String.valueOf(type.getName());
        // The class name is appended to messagePrefix; for an empty name a new String holding just
        // the prefix is used.
        String s3 = className.length() != 0 ? s.concat(className) : new String(s);
        throw new UnsupportedOperationException(s3);
    }

    CompositeResolver(ad... resolvers) {
        this.resolvers = resolvers;
    }
}
