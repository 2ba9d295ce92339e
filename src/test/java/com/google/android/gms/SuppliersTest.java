/*
 * Checks the wrapper eQ.a returns for a plain and a serializable delegate: reading it twice yields
 * 1 both times while the delegate runs once, and wrapping the wrapper returns the same object.
 */
package com.google.android.gms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.Serializable;

import org.junit.Test;

public class SuppliersTest {

    static class Counting implements gH<Integer> {
        int calls;

        /**
         * Each call returns the running call count, so a second delegate call would surface as 2.
         */
        public Integer a() {
            return ++calls;
        }
    }

    static class SerializableCounting extends Counting implements Serializable {
    }

    @Test
    public void memoizedSupplierAsksItsDelegateOnce() {
        for (Counting delegate : new Counting[] {new Counting(), new SerializableCounting()}) {
            gH<Integer> memoized = eQ.a(delegate);
            assertEquals(Integer.valueOf(1), memoized.a());
            assertEquals(Integer.valueOf(1), memoized.a());
            assertEquals(1, delegate.calls);
            assertSame(memoized, eQ.a(memoized));
        }
    }
}
