// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

import java.util.List;

interface cS extends List {
    void a(A value);

    List<?> a_4();

    Object a_3(int index);

    cS b();
}
