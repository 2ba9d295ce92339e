// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

import java.io.IOException;
import java.util.List;
import java.util.Map;

interface aA {
    int a();
    void a(int fieldNumber) throws IOException;
    void b(int fieldNumber) throws IOException;
    void c(int fieldNumber, int value) throws IOException;
    void a(int fieldNumber, A bytes) throws IOException;
    <K, V> void a(int fieldNumber, aR<K, V> type, Map<K, V> map) throws IOException;
    void a(int fieldNumber, List<?> list, cq fieldWriter) throws IOException;
    void a(int fieldNumber, Object value, cq fieldWriter) throws IOException;
    void a(int fieldNumber, double value) throws IOException;
    void a(int fieldNumber, Object value) throws IOException;
    void b(int fieldNumber, List<?> list, cq fieldWriter) throws IOException;
    void a(int fieldNumber, List<Integer> list, boolean varint) throws IOException;
    void e(int fieldNumber, long value) throws IOException;
    void d(int fieldNumber, int value) throws IOException;
    void i(int fieldNumber, List<Integer> list, boolean varint) throws IOException;
    void e(int fieldNumber, int value) throws IOException;
    void c(int fieldNumber, long value) throws IOException;
    void a(int fieldNumber, boolean value) throws IOException;
    void c(int fieldNumber, List<Long> list, boolean varint) throws IOException;
    void f(int fieldNumber, int value) throws IOException;
    void a(int fieldNumber, float value) throws IOException;
    void a(int fieldNumber, List<A> list) throws IOException;
    void b(int fieldNumber, long value) throws IOException;
    void a(int fieldNumber, long value) throws IOException;
    void a(int fieldNumber, int value) throws IOException;
    void b(int fieldNumber, Object value, cq fieldWriter) throws IOException;
    void b(int fieldNumber, List<Boolean> list, boolean varint) throws IOException;
    void a(int fieldNumber, String value) throws IOException;
    void g(int fieldNumber, List<Integer> list, boolean varint) throws IOException;
    void m(int fieldNumber, List<Long> list, boolean varint) throws IOException;
    void b(int fieldNumber, List<String> list) throws IOException;
    void b(int fieldNumber, int value) throws IOException;
    void d(int fieldNumber, long value) throws IOException;
    void k(int fieldNumber, List<Integer> list, boolean varint) throws IOException;
    void l(int fieldNumber, List<Long> list, boolean varint) throws IOException;
    void d(int fieldNumber, List<Long> list, boolean varint) throws IOException;
    void e(int fieldNumber, List<Float> list, boolean varint) throws IOException;
    void h(int fieldNumber, List<Long> list, boolean varint) throws IOException;
    void f(int fieldNumber, List<Double> list, boolean varint) throws IOException;
    void j(int fieldNumber, List<Integer> list, boolean varint) throws IOException;
    void n(int fieldNumber, List<Integer> list, boolean varint) throws IOException;
}
