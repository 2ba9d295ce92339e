/*
 * Adapts a dV output to the aA writing interface. Each scalar, string, byte (A), message (a7) and
 * list write goes to a matching dV call together with the field number. One adapter is kept per dV
 * through its c field, and the static factory returns that adapter when it is present, so a cq
 * writer handed output.c writes nested fields back through the same adapter. List methods take a
 * boolean. When it is true they call k(fieldNumber, 2) once, pass i the sum of a static dV measure
 * over all elements, and then write each element without the field number. When it is false they
 * write every element with the field number.
 */
package com.google.android.gms;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Instances come only from a(dV). Almost every method forwards to a single dV call, so what a
 * write produces depends on the dV method it chooses.
 */
final class eJ implements aA {
    /**
     * Second argument to d7.a when the constructor wraps the output; the static initializer sets
     * it once.
     */
    private static final String b;
        /**
         * The dV that receives every write; the constructor stores this adapter in its c field.
         */
        private final dV a;

    static {
        // Fills b by XOR-ing each char of the embedded literal with a key chosen by its index
        // modulo 7, then interning the result.
        char[] chars = "".toCharArray();
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key = i % 7;
            chars[i] = (char) (c ^ ((key != 0
                    ? key != 1 ? key != 2 ? key != 3 ? key != 4 ? key != 5 ? 71 : 115 : 12 : 86 : 57 : 32 : 102) ^ 0x46));
        }
        b = new String(chars).intern();
    }

    /**
     * Private so that construction goes through a(dV). Assigning this.a.c is what lets a(dV) and
     * b(int, Object, cq) find this adapter again from the output.
     */
    private eJ(dV output) {
            this.a = d7.a(output, b);
            this.a.c = this;
        }
    
    /**
     * Returns the adapter already held in output.c when it is non-null. Otherwise it builds one,
     * whose constructor stores itself in the c field of the dV returned by d7.a.
     */
    public static eJ a(dV output) {
        if (output.c != null) return output.c;
        else return new eJ(output);
    }
    
    @Override
    public final int a() {
            return K.e.n;
        }
    
    /**
     * Calls k with 4, while b(int) calls k with 3. b(int, Object, cq) encloses a message body
     * between exactly these two calls, so a hand-written sequence calls b(int) before the body and
     * a(int) after it.
     */
    @Override
    public final void a(int fieldNumber) throws IOException {
            this.a.k(fieldNumber, 4);
    }
    
    @Override
    public final void b(int fieldNumber) throws IOException {
            this.a.k(fieldNumber, 3);
    }
    
    @Override
    public final void c(int fieldNumber, int value) throws IOException {
            this.a.c(fieldNumber, value);
    }
    
    @Override
    public final void a(int fieldNumber, A bytes) throws IOException {
            this.a.a(fieldNumber, bytes);
    }
    
    /**
     * For each entry it calls k(fieldNumber, 2), passes i the value a1.a(type, key, value)
     * returns, and then hands the same key and value to a1.a with the output. The value given to i
     * and the entry written after it therefore come from one pair. An empty map writes nothing.
     * K.d_4() is read once per call, and a non-null result ends the loop after the first entry.
     */
    @Override
    public final <K, V> void a(int fieldNumber, aR<K, V> type, Map<K, V> map) throws IOException {
            int[] guard = com.google.android.gms.K.d_4();
            for (Map.Entry<K, V> entry : map.entrySet()) {
                this.a.k(fieldNumber, 2);
                this.a.i(a1.a(type, entry.getKey(), entry.getValue()));
                a1.a(this.a, type, entry.getKey(), entry.getValue());
                if (guard != null) {
                    break;
                }
            }
        }
    
    @Override
    public final void a(int fieldNumber, List<?> list, cq fieldWriter) throws IOException {
            int[] guard = K.d_4();
            for (int i = 0; i < list.size(); i++) {
                b(fieldNumber, list.get(i), fieldWriter);
                if (guard != null) {
                    break;
                }
            }
        }
    
    @Override
    public final void a(int fieldNumber, Object value, cq fieldWriter) throws IOException {
            this.a.b(fieldNumber, (a7) value, fieldWriter);
    }
    
    @Override
    public final void a(int fieldNumber, double value) throws IOException {
            this.a.a(fieldNumber, value);
    }
    
    @Override
    public final void a(int fieldNumber, Object value) throws IOException {
            // Picks the dV overload by runtime type: A values go to dV.b(fieldNumber, A), and
            // everything else is cast to a7, so a value that is neither throws ClassCastException.
            if (value instanceof A) {
                this.a.b(fieldNumber, (A) value);
            } else {
                this.a.a(fieldNumber, (a7) value);
            }
    }
    
    @Override
    public final void b(int fieldNumber, List<?> list, cq fieldWriter) throws IOException {
            // Each element goes to a(int, Object, cq), which passes it to dV.b with fieldWriter
            // and no surrounding k calls.
            int[] guard = K.d_4();
            for (int i = 0; i < list.size(); i++) {
                a(fieldNumber, list.get(i), fieldWriter);
                if (guard != null) {
                    break;
                }
            }
        }
    
    /**
     * In the true branch it calls k(fieldNumber, 2) once, passes the sum of dV.e(int) over all
     * elements to i, then calls f(int) for each element. The false branch calls a(fieldNumber,
     * int) for each element. For [1, 2, 3] with true, k runs once, i gets dV.e(1)+dV.e(2)+dV.e(3),
     * and f runs three times. An empty list with true still calls k and i(0), while with false it
     * writes nothing.
     */
    @Override
    public final void a(int fieldNumber, List<Integer> list, boolean varint) throws IOException {
            int[] guard = K.d_4();
            int i;
            if (varint) {
                this.a.k(fieldNumber, 2);
                int size = 0;
                for (i = 0; i < list.size(); i++) {
                    size += dV.e(list.get(i).intValue());
                    // If guard is non-null the sum covers only the first element, and the write
                    // loop below also returns after one element.
                    if (guard != null) {
                        break;
                    }
                }
                // The total is written before the elements, so the list must not change between
                // the two loops. The sizing call and the writing call are paired, and changing one
                // without the other changes the total but not what follows.
                this.a.i(size);
                for (i = 0; i < list.size(); i++) {
                    this.a.f(list.get(i).intValue());
                    if (guard != null) {
                        return;
                    }
                }
            } else {
                for (i = 0; i < list.size(); i++) {
                    this.a.a(fieldNumber, list.get(i).intValue());
                    if (guard != null) {
                        return;
                    }
                }
            }
        }
    
    /**
     * e(int, long) reaches dV.a(fieldNumber, long), the same call that the false branch of m(int,
     * List<Long>, boolean) uses for each element.
     */
    @Override
    public final void e(int fieldNumber, long value) throws IOException {
            this.a.a(fieldNumber, value);
    }
    
    @Override
    public final void d(int fieldNumber, int value) throws IOException {
            this.a.a(fieldNumber, value);
    }
    
    /**
     * Same layout as a(int, List<Integer>, boolean), measured with dV.d(int) and written with
     * a(int). The false branch uses j(fieldNumber, int), the call behind f(int, int) and b(int,
     * int).
     */
    @Override
    public final void i(int fieldNumber, List<Integer> list, boolean varint) throws IOException {
            int[] guard = K.d_4();
            int i;
            if (varint) {
                this.a.k(fieldNumber, 2);
                int size = 0;
                for (i = 0; i < list.size(); i++) {
                    size += dV.d(list.get(i).intValue());
                    if (guard != null) {
                        break;
                    }
                }
                this.a.i(size);
                for (i = 0; i < list.size(); i++) {
                    this.a.a(list.get(i).intValue());
                    if (guard != null) {
                        return;
                    }
                }
            } else {
                for (i = 0; i < list.size(); i++) {
                    this.a.j(fieldNumber, list.get(i).intValue());
                    if (guard != null) {
                        return;
                    }
                }
            }
        }
    
    @Override
    public final void e(int fieldNumber, int value) throws IOException {
            this.a.i(fieldNumber, value);
    }
    
    /**
     * c(int, long) and d(int, long) both forward to dV.f(fieldNumber, long), so they write
     * identically.
     */
    @Override
    public final void c(int fieldNumber, long value) throws IOException {
            this.a.f(fieldNumber, value);
    }
    
    @Override
    public final void a(int fieldNumber, boolean value) throws IOException {
            this.a.b(fieldNumber, value);
    }
    
    /**
     * Measured with dV.e(long) and written with b(long). The false branch uses f(fieldNumber,
     * long), and l(int, List<Long>, boolean) uses the same writers but measures with dV.d(long).
     */
    @Override
    public final void c(int fieldNumber, List<Long> list, boolean varint) throws IOException {
            int[] guard = K.d_4();
            int i;
            if (varint) {
                this.a.k(fieldNumber, 2);
                int size = 0;
                for (i = 0; i < list.size(); i++) {
                    size += dV.e(list.get(i).longValue());
                    if (guard != null) {
                        break;
                    }
                }
                this.a.i(size);
                for (i = 0; i < list.size(); i++) {
                    this.a.b(list.get(i).longValue());
                    if (guard != null) {
                        return;
                    }
                }
            } else {
                for (i = 0; i < list.size(); i++) {
                    this.a.f(fieldNumber, list.get(i).longValue());
                    if (guard != null) {
                        return;
                    }
                }
            }
        }
    
    /**
     * f(int, int) and b(int, int) both forward to dV.j(fieldNumber, int).
     */
    @Override
    public final void f(int fieldNumber, int value) throws IOException {
            this.a.j(fieldNumber, value);
    }
    
    @Override
    public final void a(int fieldNumber, float value) throws IOException {
            this.a.a(fieldNumber, value);
    }
    
    /**
     * Each A is written with its own field number; unlike the numeric lists, there is no
     * single-header form here.
     */
    @Override
    public final void a(int fieldNumber, List<A> list) throws IOException {
            int[] guard = K.d_4();
            for (int i = 0; i < list.size(); i++) {
                this.a.a(fieldNumber, list.get(i));
                if (guard != null) {
                    return;
                }
            }
        }
    
    /**
     * b(int, long) and a(int, long) both reach dV.c(fieldNumber, long).
     */
    @Override
    public final void b(int fieldNumber, long value) throws IOException {
            this.a.c(fieldNumber, value);
    }
    
    @Override
    public final void a(int fieldNumber, long value) throws IOException {
            this.a.c(fieldNumber, value);
    }
    
    /**
     * a(int, int) and c(int, int) both reach dV.c(fieldNumber, int).
     */
    @Override
    public final void a(int fieldNumber, int value) throws IOException {
            this.a.c(fieldNumber, value);
    }
    
    /**
     * Writes one a7 between k(fieldNumber, 3) and k(fieldNumber, 4). The body goes to fieldWriter
     * together with output.c, the adapter registered on the output, so nested fields return
     * through this class. If fieldWriter throws, the closing k call is skipped and the opening
     * call stays unmatched in the output.
     */
    @Override
    public final void b(int fieldNumber, Object value, cq fieldWriter) throws IOException {
            dV output = this.a;
            a7 message = (a7) value;
            output.k(fieldNumber, 3);
            fieldWriter.a(message, output.c);
            output.k(fieldNumber, 4);
    }
    
    /**
     * Measured with dV.a(boolean) and written with b(boolean). The false branch uses
     * b(fieldNumber, boolean), the same call as a(int, boolean).
     */
    @Override
    public final void b(int fieldNumber, List<Boolean> list, boolean varint) throws IOException {
            int[] guard = K.d_4();
            int i;
            if (varint) {
                this.a.k(fieldNumber, 2);
                int size = 0;
                for (i = 0; i < list.size(); i++) {
                    size += dV.a(list.get(i).booleanValue());
                    if (guard != null) {
                        break;
                    }
                }
                this.a.i(size);
                for (i = 0; i < list.size(); i++) {
                    this.a.b(list.get(i).booleanValue());
                    if (guard != null) {
                        return;
                    }
                }
            } else {
                for (i = 0; i < list.size(); i++) {
                    this.a.b(fieldNumber, list.get(i).booleanValue());
                    if (guard != null) {
                        return;
                    }
                }
            }
        }
    
    @Override
    public final void a(int fieldNumber, String value) throws IOException {
            this.a.a(fieldNumber, value);
    }
    
    /**
     * Written with a(int) and, in the false branch, with j(fieldNumber, int), exactly as in i(int,
     * List<Integer>, boolean). The only difference is that the total comes from dV.l(int) instead
     * of dV.d(int).
     */
    @Override
    public final void g(int fieldNumber, List<Integer> list, boolean varint) throws IOException {
            int[] guard = K.d_4();
            int i;
            if (varint) {
                this.a.k(fieldNumber, 2);
                int size = 0;
                for (i = 0; i < list.size(); i++) {
                    size += dV.l(list.get(i).intValue());
                    if (guard != null) {
                        break;
                    }
                }
                this.a.i(size);
                for (i = 0; i < list.size(); i++) {
                    this.a.a(list.get(i).intValue());
                    if (guard != null) {
                        return;
                    }
                }
            } else {
                for (i = 0; i < list.size(); i++) {
                    this.a.j(fieldNumber, list.get(i).intValue());
                    if (guard != null) {
                        return;
                    }
                }
            }
        }
    
    /**
     * Measured with dV.g(long) and written with h(long). The false branch uses a(fieldNumber,
     * long), the same call as e(int, long).
     */
    @Override
    public final void m(int fieldNumber, List<Long> list, boolean varint) throws IOException {
            int[] guard = K.d_4();
            int i;
            if (varint) {
                this.a.k(fieldNumber, 2);
                int size = 0;
                for (i = 0; i < list.size(); i++) {
                    size += dV.g(list.get(i).longValue());
                    if (guard != null) {
                        break;
                    }
                }
                this.a.i(size);
                for (i = 0; i < list.size(); i++) {
                    this.a.h(list.get(i).longValue());
                    if (guard != null) {
                        return;
                    }
                }
            } else {
                for (i = 0; i < list.size(); i++) {
                    this.a.a(fieldNumber, list.get(i).longValue());
                    if (guard != null) {
                        return;
                    }
                }
            }
        }
    
    /**
     * A cS list is read through a_3(i), whose elements may be String or A. Strings go to
     * dV.a(fieldNumber, String); every other element is cast to A, so an element of another type
     * throws ClassCastException. Any other list passes each String to dV.a(fieldNumber, String).
     */
    @Override
    public final void b(int fieldNumber, List<String> list) throws IOException {
            int[] guard = K.d_4();
            int i;
            if (list instanceof cS) {
                cS lazyList = (cS) list;
                for (i = 0; i < list.size(); i++) {
                    Object value = lazyList.a_3(i);
                    if (value instanceof String) {
                        this.a.a(fieldNumber, (String) value);
                        if (guard != null) {
                            this.a.a(fieldNumber, (A) value);
                        }
                    } else {
                        this.a.a(fieldNumber, (A) value);
                    }
                    if (guard != null) {
                        return;
                    }
                }
                // Returning here keeps the plain loop below from writing the same elements a
                // second time.
                return;
            }
            for (i = 0; i < list.size(); i++) {
                this.a.a(fieldNumber, list.get(i));
                if (guard != null) {
                    return;
                }
            }
        }
    
    @Override
    public final void b(int fieldNumber, int value) throws IOException {
            this.a.j(fieldNumber, value);
    }
    
    @Override
    public final void d(int fieldNumber, long value) throws IOException {
            this.a.f(fieldNumber, value);
    }
    
    /**
     * Measured with dV.g(int) and written with b(int). The false branch uses c(fieldNumber, int);
     * j(int, List<Integer>, boolean) shares these writers but measures with dV.h(int).
     */
    @Override
    public final void k(int fieldNumber, List<Integer> list, boolean varint) throws IOException {
            int[] guard = K.d_4();
            int i;
            if (varint) {
                this.a.k(fieldNumber, 2);
                int size = 0;
                for (i = 0; i < list.size(); i++) {
                    size += dV.g(list.get(i).intValue());
                    if (guard != null) {
                        break;
                    }
                }
                this.a.i(size);
                for (i = 0; i < list.size(); i++) {
                    this.a.b(list.get(i).intValue());
                    if (guard != null) {
                        return;
                    }
                }
            } else {
                for (i = 0; i < list.size(); i++) {
                    this.a.c(fieldNumber, list.get(i).intValue());
                    if (guard != null) {
                        return;
                    }
                }
            }
        }
    
    /**
     * Same writers as c(int, List<Long>, boolean), namely b(long), and f(fieldNumber, long) in the
     * false branch, but the total comes from dV.d(long).
     */
    @Override
    public final void l(int fieldNumber, List<Long> list, boolean varint) throws IOException {
            int[] guard = K.d_4();
            int i;
            if (varint) {
                this.a.k(fieldNumber, 2);
                int size = 0;
                for (i = 0; i < list.size(); i++) {
                    size += dV.d(list.get(i).longValue());
                    if (guard != null) {
                        break;
                    }
                }
                this.a.i(size);
                for (i = 0; i < list.size(); i++) {
                    this.a.b(list.get(i).longValue());
                    if (guard != null) {
                        return;
                    }
                }
            } else {
                for (i = 0; i < list.size(); i++) {
                    this.a.f(fieldNumber, list.get(i).longValue());
                    if (guard != null) {
                        return;
                    }
                }
            }
        }
    
    /**
     * Measured with dV.c(long) and written with i(long). The false branch uses c(fieldNumber,
     * long), the call behind a(int, long) and b(int, long).
     */
    @Override
    public final void d(int fieldNumber, List<Long> list, boolean varint) throws IOException {
            int[] guard = K.d_4();
            int i;
            if (varint) {
                this.a.k(fieldNumber, 2);
                int size = 0;
                for (i = 0; i < list.size(); i++) {
                    size += dV.c(list.get(i).longValue());
                    if (guard != null) {
                        break;
                    }
                }
                this.a.i(size);
                for (i = 0; i < list.size(); i++) {
                    this.a.i(list.get(i).longValue());
                    if (guard != null) {
                        return;
                    }
                }
            } else {
                for (i = 0; i < list.size(); i++) {
                    this.a.c(fieldNumber, list.get(i).longValue());
                    if (guard != null) {
                        return;
                    }
                }
            }
        }
    
    /**
     * Measured with dV.a(float) and written with b(float). The false branch uses a(fieldNumber,
     * float), the same call as a(int, float).
     */
    @Override
    public final void e(int fieldNumber, List<Float> list, boolean varint) throws IOException {
            int[] guard = K.d_4();
            int i;
            if (varint) {
                this.a.k(fieldNumber, 2);
                int size = 0;
                for (i = 0; i < list.size(); i++) {
                    size += dV.a(list.get(i).floatValue());
                    if (guard != null) {
                        break;
                    }
                }
                this.a.i(size);
                for (i = 0; i < list.size(); i++) {
                    this.a.b(list.get(i).floatValue());
                    if (guard != null) {
                        return;
                    }
                }
            } else {
                for (i = 0; i < list.size(); i++) {
                    this.a.a(fieldNumber, list.get(i).floatValue());
                    if (guard != null) {
                        return;
                    }
                }
            }
        }
    
    /**
     * Same writers as d(int, List<Long>, boolean), namely i(long), and c(fieldNumber, long) in the
     * false branch, but the total comes from dV.a(long).
     */
    @Override
    public final void h(int fieldNumber, List<Long> list, boolean varint) throws IOException {
            int[] guard = K.d_4();
            int i;
            if (varint) {
                this.a.k(fieldNumber, 2);
                int size = 0;
                for (i = 0; i < list.size(); i++) {
                    size += dV.a(list.get(i).longValue());
                    if (guard != null) {
                        break;
                    }
                }
                this.a.i(size);
                for (i = 0; i < list.size(); i++) {
                    this.a.i(list.get(i).longValue());
                    if (guard != null) {
                        return;
                    }
                }
            } else {
                for (i = 0; i < list.size(); i++) {
                    this.a.c(fieldNumber, list.get(i).longValue());
                    if (guard != null) {
                        return;
                    }
                }
            }
        }
    
    /**
     * Measured with dV.b(double) and written with a(double). The false branch uses a(fieldNumber,
     * double), the same call as a(int, double).
     */
    @Override
    public final void f(int fieldNumber, List<Double> list, boolean varint) throws IOException {
            int[] guard = K.d_4();
            int i;
            if (varint) {
                this.a.k(fieldNumber, 2);
                int size = 0;
                for (i = 0; i < list.size(); i++) {
                    size += dV.b(list.get(i).doubleValue());
                    if (guard != null) {
                        break;
                    }
                }
                this.a.i(size);
                for (i = 0; i < list.size(); i++) {
                    this.a.a(list.get(i).doubleValue());
                    if (guard != null) {
                        return;
                    }
                }
            } else {
                for (i = 0; i < list.size(); i++) {
                    this.a.a(fieldNumber, list.get(i).doubleValue());
                    if (guard != null) {
                        return;
                    }
                }
            }
        }
    
    /**
     * Measured with dV.h(int) and written with b(int). The false branch uses c(fieldNumber, int),
     * the same call as a(int, int).
     */
    @Override
    public final void j(int fieldNumber, List<Integer> list, boolean varint) throws IOException {
            int[] guard = K.d_4();
            int i;
            if (varint) {
                this.a.k(fieldNumber, 2);
                int size = 0;
                for (i = 0; i < list.size(); i++) {
                    size += dV.h(list.get(i).intValue());
                    if (guard != null) {
                        break;
                    }
                }
                this.a.i(size);
                for (i = 0; i < list.size(); i++) {
                    this.a.b(list.get(i).intValue());
                    if (guard != null) {
                        return;
                    }
                }
            } else {
                for (i = 0; i < list.size(); i++) {
                    this.a.c(fieldNumber, list.get(i).intValue());
                    if (guard != null) {
                        return;
                    }
                }
            }
        }
    
    /**
     * Measured with dV.c(int) and written with i(int). The false branch uses i(fieldNumber, int),
     * the same call as e(int, int).
     */
    @Override
    public final void n(int fieldNumber, List<Integer> list, boolean varint) throws IOException {
            int[] guard = K.d_4();
            int i;
            if (varint) {
                this.a.k(fieldNumber, 2);
                int size = 0;
                for (i = 0; i < list.size(); i++) {
                    size += dV.c(list.get(i).intValue());
                    if (guard != null) {
                        break;
                    }
                }
                this.a.i(size);
                for (i = 0; i < list.size(); i++) {
                    this.a.i(list.get(i).intValue());
                    if (guard != null) {
                        return;
                    }
                }
            } else {
                for (i = 0; i < list.size(); i++) {
                    this.a.i(fieldNumber, list.get(i).intValue());
                    if (guard != null) {
                        return;
                    }
                }
            }
        }
    }
