// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

/**
 * Every method here, static or not, only throws UnsupportedOperationException, so in this stub no
 * size is computed, nothing is written, b(byte[]) yields no stream, and field c is never set; the
 * library's own class of this shape returns real results, so code that runs against this stub
 * fails at the first call rather than producing output.
 */
final class dV {
    eJ c;

    static dV b(byte[] buffer) {
        throw new UnsupportedOperationException();
    }

    static int e(int value) {
        throw new UnsupportedOperationException();
    }

    static int d(int value) {
        throw new UnsupportedOperationException();
    }

    static int e(long value) {
        throw new UnsupportedOperationException();
    }

    static int a(boolean value) {
        throw new UnsupportedOperationException();
    }

    static int l(int value) {
        throw new UnsupportedOperationException();
    }

    static int g(long value) {
        throw new UnsupportedOperationException();
    }

    static int g(int value) {
        throw new UnsupportedOperationException();
    }

    static int d(long value) {
        throw new UnsupportedOperationException();
    }

    static int c(long value) {
        throw new UnsupportedOperationException();
    }

    static int a(float value) {
        throw new UnsupportedOperationException();
    }

    static int a(long value) {
        throw new UnsupportedOperationException();
    }

    static int b(double value) {
        throw new UnsupportedOperationException();
    }

    static int h(int value) {
        throw new UnsupportedOperationException();
    }

    static int c(int value) {
        throw new UnsupportedOperationException();
    }

    void k(int fieldNumber, int wireType) {
        throw new UnsupportedOperationException();
    }

    void c(int fieldNumber, int value) {
        throw new UnsupportedOperationException();
    }

    void a(int fieldNumber, A value) {
        throw new UnsupportedOperationException();
    }

    void i(int value) {
        throw new UnsupportedOperationException();
    }

    void b(int fieldNumber, a7 value, cq writer) {
        throw new UnsupportedOperationException();
    }

    void a(int fieldNumber, double value) {
        throw new UnsupportedOperationException();
    }

    void b(int fieldNumber, A value) {
        throw new UnsupportedOperationException();
    }

    void a(int fieldNumber, a7 value) {
        throw new UnsupportedOperationException();
    }

    void f(int value) {
        throw new UnsupportedOperationException();
    }

    void a(int fieldNumber, int value) {
        throw new UnsupportedOperationException();
    }

    void a(int fieldNumber, long value) {
        throw new UnsupportedOperationException();
    }

    void a(int value) {
        throw new UnsupportedOperationException();
    }

    void j(int fieldNumber, int value) {
        throw new UnsupportedOperationException();
    }

    void i(int fieldNumber, int value) {
        throw new UnsupportedOperationException();
    }

    void f(int fieldNumber, long value) {
        throw new UnsupportedOperationException();
    }

    void b(int fieldNumber, boolean value) {
        throw new UnsupportedOperationException();
    }

    void b(long value) {
        throw new UnsupportedOperationException();
    }

    void a(int fieldNumber, float value) {
        throw new UnsupportedOperationException();
    }

    void c(int fieldNumber, long value) {
        throw new UnsupportedOperationException();
    }

    void b(boolean value) {
        throw new UnsupportedOperationException();
    }

    void a(int fieldNumber, String value) {
        throw new UnsupportedOperationException();
    }

    void h(long value) {
        throw new UnsupportedOperationException();
    }

    void b(int value) {
        throw new UnsupportedOperationException();
    }

    void i(long value) {
        throw new UnsupportedOperationException();
    }

    void b(float value) {
        throw new UnsupportedOperationException();
    }

    void a(double value) {
        throw new UnsupportedOperationException();
    }

    void b() {
        throw new UnsupportedOperationException();
    }
}
