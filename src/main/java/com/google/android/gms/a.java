/*
 * Interface with two no-argument methods that both answer a boolean.
 */
package com.google.android.gms;

public interface a {
    boolean a();

    boolean b();
}
