// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

interface cq<T> {
    void a(T message, aA writer);
}
