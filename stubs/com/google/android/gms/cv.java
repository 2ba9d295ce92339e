// Stands in for a missing part of the measurement library (not in the tree, not served under this name).
package com.google.android.gms;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.Map;

interface cv extends IInterface {
    void initialize(av a, bi b, long c) throws RemoteException;
    void logEvent(String a, String b, Bundle c, boolean d, boolean e, long f) throws RemoteException;
    void logEventAndBundle(String a, String b, Bundle c, a0 d, long e) throws RemoteException;
    void setUserProperty(String a, String b, av c, boolean d, long e) throws RemoteException;
    void getUserProperties(String a, String b, boolean c, a0 d) throws RemoteException;
    void getMaxUserProperties(String a, a0 b) throws RemoteException;
    void setUserId(String a, long b) throws RemoteException;
    void setConditionalUserProperty(Bundle a, long b) throws RemoteException;
    void clearConditionalUserProperty(String a, String b, Bundle c) throws RemoteException;
    void getConditionalUserProperties(String a, String b, a0 c) throws RemoteException;
    void setMeasurementEnabled(boolean a, long b) throws RemoteException;
    void resetAnalyticsData(long a) throws RemoteException;
    void setMinimumSessionDuration(long a) throws RemoteException;
    void setSessionTimeoutDuration(long a) throws RemoteException;
    void setCurrentScreen(av a, String b, String c, long d) throws RemoteException;
    void getCurrentScreenName(a0 a) throws RemoteException;
    void getCurrentScreenClass(a0 a) throws RemoteException;
    void setInstanceIdProvider(fU a) throws RemoteException;
    void getCachedAppInstanceId(a0 a) throws RemoteException;
    void getAppInstanceId(a0 a) throws RemoteException;
    void getGmpAppId(a0 a) throws RemoteException;
    void generateEventId(a0 a) throws RemoteException;
    void beginAdUnitExposure(String a, long b) throws RemoteException;
    void endAdUnitExposure(String a, long b) throws RemoteException;
    void onActivityStarted(av a, long b) throws RemoteException;
    void onActivityStopped(av a, long b) throws RemoteException;
    void onActivityCreated(av a, Bundle b, long c) throws RemoteException;
    void onActivityDestroyed(av a, long b) throws RemoteException;
    void onActivityPaused(av a, long b) throws RemoteException;
    void onActivityResumed(av a, long b) throws RemoteException;
    void onActivitySaveInstanceState(av a, a0 b, long c) throws RemoteException;
    void performAction(Bundle a, a0 b, long c) throws RemoteException;
    void logHealthData(int a, String b, av c, av d, av e) throws RemoteException;
    void setEventInterceptor(aL a) throws RemoteException;
    void registerOnMeasurementEventListener(aL a) throws RemoteException;
    void unregisterOnMeasurementEventListener(aL a) throws RemoteException;
    void initForTests(Map a) throws RemoteException;
    void getTestFlag(a0 a, int b) throws RemoteException;
    void setDataCollectionEnabled(boolean a) throws RemoteException;
    void isDataCollectionEnabled(a0 a) throws RemoteException;
    void setDefaultEventParameters(Bundle a) throws RemoteException;
    void clearMeasurementEnabled(long a) throws RemoteException;
    void setConsent(Bundle a, long b) throws RemoteException;
}
