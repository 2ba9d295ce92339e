package com.google.android.gms;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

final class InitializeTask extends cg.c {

    private final cg owner;
    private final Context context;
    private final String appId;
    private final String appName;
    private final Bundle extras;

    private static final String serviceMissingMessage = "".intern();

    @Override
    public final void b() {

        cg[] guard = k.b();
        try {
            this.owner.g = new ArrayList<>();

            String selectedAppName = null;
            String selectedAppId = null;
            String selectedTag = null;

            if (this.owner.a(this.appId, this.appName)) {
                selectedAppName = this.appName;
                selectedAppId = this.appId;
                selectedTag = this.owner.c;
            }
            cg.h(this.context);
            boolean useRemote = (!cg.o && selectedAppId == null) ? false : true;
            owner.l_2 = owner.a(this.context, useRemote);

            if (owner.l_2 == null) {
                Log.w(owner.c, serviceMissingMessage);
            } else {
                int availabilityDelayForService = cg.f(context);
                int maxNumberPerService = cg.e(context);

                int requiredFeatureLevel;
                boolean disableAdIdDetection;

                if (useRemote) {
                    requiredFeatureLevel = Math.max(availabilityDelayForService, maxNumberPerService);
                    disableAdIdDetection = maxNumberPerService < availabilityDelayForService;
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
                    disableAdIdDetection = availabilityDelayForService > 0;
                    requiredFeatureLevel = availabilityDelayForService > 0 ? availabilityDelayForService : maxNumberPerService;
                }

                bi request = new bi(31049L, requiredFeatureLevel, disableAdIdDetection, selectedTag, selectedAppId, selectedAppName, this.extras);
                owner.l_2.initialize(cE.a(context), request, b);
            }
        } catch(Exception e) {
            owner.a(e, true, false);
        }
    }

    InitializeTask(cg owner, String appId, String appName, Context context, Bundle extras) {
        owner.super();
        this.owner = owner;
        this.appId = appId;
        this.appName = appName;
        this.context = context;
        this.extras = extras;
    }
}
