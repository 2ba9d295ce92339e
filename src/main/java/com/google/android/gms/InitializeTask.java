/*
 * Deferred task that starts the measurement service for a MeasurementClient. runTask resets the
 * owner's pending event list, keeps the app id, name and tag only when owner.hasAppIdAndKey
 * accepts them, checks opt-out, and loads the service. If a service loaded, it builds a bi request
 * from the local and remote version numbers and calls initialize with the wrapped context. Any
 * exception goes to owner.handleException instead of escaping.
 */
package com.google.android.gms;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

final class InitializeTask extends MeasurementClient.TimedTask {

    private final MeasurementClient owner;
    private final Context context;
    private final String appId;
    private final String appName;
    private final Bundle extras;

    private static final String serviceMissingMessage = "".intern();

    @Override
    public final void runTask() {

        MeasurementClient[] guard = Guard.getClients();
        try {
            // The list is replaced even when the service later fails to load.
            this.owner.pendingEvents = new ArrayList<>();

            String selectedAppName = null;
            String selectedAppId = null;
            String selectedTag = null;

            // The identity values stay null unless the owner accepts both arguments; the tag comes
            // from the owner, not from the constructor.
            if (this.owner.hasAppIdAndKey(this.appId, this.appName)) {
                selectedAppName = this.appName;
                selectedAppId = this.appId;
                selectedTag = this.owner.tag;
            }
            MeasurementClient.checkOptOut(this.context);
            // useRemote is true when optOut is set or an app id was accepted, and false only when
            // neither holds.
            boolean useRemote = (!MeasurementClient.optOut && selectedAppId == null) ? false : true;
            owner.service = owner.loadService(this.context, useRemote);

            // With no service, nothing is sent and the task ends after the warning.
            if (owner.service == null) {
                Log.w(owner.tag, serviceMissingMessage);
            } else {
                int availabilityDelayForService = MeasurementClient.getLocalVersion(context);
                int maxNumberPerService = MeasurementClient.getRemoteVersion(context);

                int requiredFeatureLevel;
                boolean disableAdIdDetection;

                // Remote path, for example local 5 and remote 3: level 5 and the flag true because
                // 3 < 5; local 2 and remote 7 give level 7 and false.
                if (useRemote) {
                    requiredFeatureLevel = Math.max(availabilityDelayForService, maxNumberPerService);
                    disableAdIdDetection = maxNumberPerService < availabilityDelayForService;
                    // A non-null guard switches the remote path to the local-first rule, so local
                    // 0 and remote 7 give level 7 and false, while local 5 and remote 9 give level
                    // 5 and true.
                    if (guard != null) {
                        int n = availabilityDelayForService;
                        disableAdIdDetection = n > 0;
                        if (n > 0) {
                            requiredFeatureLevel = n;
                        } else {
                            requiredFeatureLevel = maxNumberPerService;
                        }
                    }
                } else {
                    // Non-remote path: any positive local version wins, so local 4 and remote 9
                    // give level 4 and true; local 0 falls back to the remote value with false.
                    disableAdIdDetection = availabilityDelayForService > 0;
                    requiredFeatureLevel = availabilityDelayForService > 0 ? availabilityDelayForService : maxNumberPerService;
                }

                // The request carries a fixed long constant, the chosen level and flag, and the
                // identity values, which may be null.
                bi request = new bi(31049L, requiredFeatureLevel, disableAdIdDetection, selectedTag, selectedAppId, selectedAppName, this.extras);
                owner.service.initialize(ObjectWrapper.wrap(context), request, startTime);
            }
        } catch(Exception e) {
            // Catches any Exception from the steps above, including RemoteException from the
            // service call.
            owner.handleException(e, true, false);
        }
    }

    InitializeTask(MeasurementClient owner, String appId, String appName, Context context, Bundle extras) {
        // Qualified super call binds owner as the enclosing instance of inner class TimedTask.
        owner.super();
        this.owner = owner;
        this.appId = appId;
        this.appName = appName;
        this.context = context;
        this.extras = extras;
    }
}
