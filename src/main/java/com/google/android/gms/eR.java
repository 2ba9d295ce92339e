/*
 * Declares three boolean queries and one long query.
 */
package com.google.android.gms;

public interface eR {
    boolean a();
    
    boolean b();
    
    boolean c();
    
    long d();
}
