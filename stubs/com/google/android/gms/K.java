// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

import java.lang.reflect.Method;

abstract class K<M extends K<M, B>, B extends K.c<M, B>> implements a7 {
    Unknown a_2;

    static int[] d_4() {
        throw new UnsupportedOperationException();
    }

    static <T extends K<T, ?>> void a(Class<T> type, T defaultInstance) {
        throw new UnsupportedOperationException();
    }

    static Object a(Method method, Object message) {
        throw new UnsupportedOperationException();
    }

    protected static Object a(a7 defaultInstance, String info, Object[] objects) {
        throw new UnsupportedOperationException();
    }

    protected static <E> bX<E> a_4() {
        throw new UnsupportedOperationException();
    }

    protected static <E> bX<E> a(bX<E> list) {
        throw new UnsupportedOperationException();
    }

    protected abstract Object a(int operation, Object argument, Object extra);

    final B g() {
        throw new UnsupportedOperationException();
    }

    @Override
    public A b() {
        throw new UnsupportedOperationException();
    }

    @Override
    public a7 c() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int c_3() {
        throw new UnsupportedOperationException();
    }

    abstract static class a {
        cr zzc;
    }

    static final class b {
        int number;
    }

    abstract static class c<M extends K<M, B>, B extends c<M, B>> {
        protected M a_2;
        protected boolean b_2;

        protected c(M defaultInstance) {
        }

        protected void c_3() {
            throw new UnsupportedOperationException();
        }

        public final M b() {
            throw new UnsupportedOperationException();
        }
    }

    static final class e {
        static int a;
        static int c;
        static int e;
        static int g;
        static int h;
        static int j;
        static int m;
        static int n;

        static int[] a() {
            throw new UnsupportedOperationException();
        }
    }

    static class f<T extends K<T, ?>> implements d9<T> {
        f(T defaultInstance) {
        }
    }

    static final class Unknown {
        void a(StringBuilder builder, int indent) {
            throw new UnsupportedOperationException();
        }
    }
}
