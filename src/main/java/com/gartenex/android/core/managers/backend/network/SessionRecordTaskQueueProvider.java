/*
 * Guice provider that lazily creates a session-record task queue from the application context and
 * a new JSON serializer on the first get(), then returns that instance.
 */
package com.gartenex.android.core.managers.backend.network;

import android.content.Context;

import com.android.volley.toolbox.HttpStack;
import com.gartenex.android.core.CommonApplication;
import com.gartenex.android.core.common.serializer.JSON;
import com.gartenex.android.core.managers.sessiondata.SessionRecordTaskQueue;
import com.google.inject.Inject;
import com.google.inject.Provider;

public class SessionRecordTaskQueueProvider implements Provider<SessionRecordTaskQueue> {

    private Context mApplication = CommonApplication.getAppContext();

    @Inject
    private HttpStack mHttpStack;

    private SessionRecordTaskQueue mQueue;

    @Override
    public SessionRecordTaskQueue get() {
        if (mQueue == null) {
            // Creation waits for the first get(), so building the provider does no queue setup.
            mQueue = SessionRecordTaskQueue.create(mApplication, new JSON());
        }
        return mQueue;
    }
}
