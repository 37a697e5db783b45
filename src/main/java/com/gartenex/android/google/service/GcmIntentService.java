/*
 * Receives cloud messages and passes them to the resolved messaging service, holding them in a
 * queue until system initialization has finished. When the system is already up, any queued
 * messages are delivered before the current one, so arrival order is kept. Otherwise the intent is
 * queued and initialization is started, and the completion callback drains the queue.
 */
package com.gartenex.android.google.service;

import android.app.IntentService;
import android.content.Intent;

import com.gartenex.android.core.CommonApplication;
import com.gartenex.android.core.SystemInitializer;
import com.gartenex.android.core.service.CloudMessagingService;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.android.core.service.model.Session;
import com.gartenex.android.core.util.Log;

import java.util.ArrayList;
import java.util.List;

import rx.observers.EmptyObserver;

public class GcmIntentService extends IntentService {

    /**
     * Intents that arrived before initialization completed; the list is cleared after each drain
     * so no intent is delivered twice.
     */
    private final List<Intent> mDeferredMessages = new ArrayList<>();

    public GcmIntentService() {
        super(GcmIntentService.class.getSimpleName());
    }

    @Override
    protected synchronized void onHandleIntent(final Intent intent) {
        if (SystemInitializer.getInstance().isInitialized()) {
            CloudMessagingService service = ServiceContext.getService(CloudMessagingService.class);

            // Draining first keeps earlier messages ahead of the one just received.
            handleDeferredMessages(service);
            service.handleMessage(intent);
        } else {
            Log.w("System hasn't been initialized yet, delay handling cloud message");
            mDeferredMessages.add(intent);

            // The empty observer ignores initialization errors, so after a failure the queued
            // intents wait until a later intent finds the system initialized.
            SystemInitializer.getInstance().start((CommonApplication) getApplication())
                .subscribe(new EmptyObserver<Session>() {
                    @Override
                    public void onCompleted() {
                        CloudMessagingService service = ServiceContext.getService(CloudMessagingService.class);

                        if (service != null) {
                            handleDeferredMessages(service);
                        } else {
                            Log.e("Couldn't resolve CloudMessagingService");
                        }
                    }
                });
        }
    }

    private void handleDeferredMessages(CloudMessagingService service) {
        for (Intent intent : mDeferredMessages) {
            service.handleMessage(intent);
        }
        mDeferredMessages.clear();
    }
}
