/*
 * Interface for a source that reports readiness and supplies an a7 snapshot.
 */
package com.google.android.gms;

public interface StatusSource {
   boolean isReady();

   a7 getSnapshot();
}
