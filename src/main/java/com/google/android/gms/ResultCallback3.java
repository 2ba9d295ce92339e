/*
 * Callback interface receiving the finished fk<TResult> through onComplete.
 */
package com.google.android.gms;

interface ResultCallback3<TResult> {

    void onComplete(fk<TResult> task);
}
