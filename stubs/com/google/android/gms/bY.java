// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

final class bY<K> extends bM<K> {
    bY(cb<K, ?> map, bk keys) {
    }
}
