/*
 * Fans each event out to a list of child trackers, seeded with the Facebook, AppsFlyer and Google
 * Analytics trackers from the service context. Each call starts a new thread that visits the
 * children in insertion order, so the caller does not wait on the SDKs.
 */
package com.gartenex.android.core.managers.tracking;

import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.android.core.service.impl.GoogleAnalyticsTrackerService;
import com.gartenex.android.core.util.Log;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class CompositeTracker implements ITracker {

    List<ITracker> mChildTrackers = new ArrayList<>();

    public CompositeTracker() {
        add(ServiceContext.getService(FacebookTracker.class));
        add(ServiceContext.getService(AppsflyerTracker.class));
        add(ServiceContext.getService(GoogleAnalyticsTrackerService.class));
    }

    public void add(ITracker service) {
        mChildTrackers.add(service);
    }

    public void remove(ITracker service) {
        mChildTrackers.remove(service);
    }

    @Override
    public void trackEvent(final Event event, final Object... params) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // One try covers the whole loop, so an exception from any child ends dispatch for
                // that event: later children never see it, and the error is only logged.
                try {
                    for (ITracker tracker : mChildTrackers) {
                        // Null entries are skipped instead of aborting the loop.
                        if (tracker != null) {
                            tracker.trackEvent(event, params);
                        }
                    }
                } catch (Exception e) {
                    Log.e("Unable to track event: " + event.toString() + " :: " + e);
                }
            }
        });
        t.start();
    }
}
