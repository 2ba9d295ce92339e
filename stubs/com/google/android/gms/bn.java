// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

import android.os.Bundle;
import android.os.IBinder;
import java.util.Map;

/**
 * Implements cv over an IBinder, but in this stub the constructor keeps nothing from the binder it
 * receives, and every method, asBinder included, throws UnsupportedOperationException. Android's
 * IInterface contract has asBinder return the Binder tied to the interface, so here anything that
 * asks for the binder or calls a service method fails at once instead of reaching a binder.
 */
final class bn implements cv {
    bn(IBinder binder) {
    }

    @Override public IBinder asBinder() { throw new UnsupportedOperationException(); }
    @Override public void initialize(av a, bi b, long c) { throw new UnsupportedOperationException(); }
    @Override public void logEvent(String a, String b, Bundle c, boolean d, boolean e, long f) { throw new UnsupportedOperationException(); }
    @Override public void logEventAndBundle(String a, String b, Bundle c, a0 d, long e) { throw new UnsupportedOperationException(); }
    @Override public void setUserProperty(String a, String b, av c, boolean d, long e) { throw new UnsupportedOperationException(); }
    @Override public void getUserProperties(String a, String b, boolean c, a0 d) { throw new UnsupportedOperationException(); }
    @Override public void getMaxUserProperties(String a, a0 b) { throw new UnsupportedOperationException(); }
    @Override public void setUserId(String a, long b) { throw new UnsupportedOperationException(); }
    @Override public void setConditionalUserProperty(Bundle a, long b) { throw new UnsupportedOperationException(); }
    @Override public void clearConditionalUserProperty(String a, String b, Bundle c) { throw new UnsupportedOperationException(); }
    @Override public void getConditionalUserProperties(String a, String b, a0 c) { throw new UnsupportedOperationException(); }
    @Override public void setMeasurementEnabled(boolean a, long b) { throw new UnsupportedOperationException(); }
    @Override public void resetAnalyticsData(long a) { throw new UnsupportedOperationException(); }
    @Override public void setMinimumSessionDuration(long a) { throw new UnsupportedOperationException(); }
    @Override public void setSessionTimeoutDuration(long a) { throw new UnsupportedOperationException(); }
    @Override public void setCurrentScreen(av a, String b, String c, long d) { throw new UnsupportedOperationException(); }
    @Override public void getCurrentScreenName(a0 a) { throw new UnsupportedOperationException(); }
    @Override public void getCurrentScreenClass(a0 a) { throw new UnsupportedOperationException(); }
    @Override public void setInstanceIdProvider(fU a) { throw new UnsupportedOperationException(); }
    @Override public void getCachedAppInstanceId(a0 a) { throw new UnsupportedOperationException(); }
    @Override public void getAppInstanceId(a0 a) { throw new UnsupportedOperationException(); }
    @Override public void getGmpAppId(a0 a) { throw new UnsupportedOperationException(); }
    @Override public void generateEventId(a0 a) { throw new UnsupportedOperationException(); }
    @Override public void beginAdUnitExposure(String a, long b) { throw new UnsupportedOperationException(); }
    @Override public void endAdUnitExposure(String a, long b) { throw new UnsupportedOperationException(); }
    @Override public void onActivityStarted(av a, long b) { throw new UnsupportedOperationException(); }
    @Override public void onActivityStopped(av a, long b) { throw new UnsupportedOperationException(); }
    @Override public void onActivityCreated(av a, Bundle b, long c) { throw new UnsupportedOperationException(); }
    @Override public void onActivityDestroyed(av a, long b) { throw new UnsupportedOperationException(); }
    @Override public void onActivityPaused(av a, long b) { throw new UnsupportedOperationException(); }
    @Override public void onActivityResumed(av a, long b) { throw new UnsupportedOperationException(); }
    @Override public void onActivitySaveInstanceState(av a, a0 b, long c) { throw new UnsupportedOperationException(); }
    @Override public void performAction(Bundle a, a0 b, long c) { throw new UnsupportedOperationException(); }
    @Override public void logHealthData(int a, String b, av c, av d, av e) { throw new UnsupportedOperationException(); }
    @Override public void setEventInterceptor(aL a) { throw new UnsupportedOperationException(); }
    @Override public void registerOnMeasurementEventListener(aL a) { throw new UnsupportedOperationException(); }
    @Override public void unregisterOnMeasurementEventListener(aL a) { throw new UnsupportedOperationException(); }
    @Override public void initForTests(Map a) { throw new UnsupportedOperationException(); }
    @Override public void getTestFlag(a0 a, int b) { throw new UnsupportedOperationException(); }
    @Override public void setDataCollectionEnabled(boolean a) { throw new UnsupportedOperationException(); }
    @Override public void isDataCollectionEnabled(a0 a) { throw new UnsupportedOperationException(); }
    @Override public void setDefaultEventParameters(Bundle a) { throw new UnsupportedOperationException(); }
    @Override public void clearMeasurementEnabled(long a) { throw new UnsupportedOperationException(); }
    @Override public void setConsent(Bundle a, long b) { throw new UnsupportedOperationException(); }
}
