/*
 * A callback that receives one result of type TResult.
 */
package com.google.android.gms;

public interface ResultCallback2<TResult> {
    void onResult(TResult result);
}
