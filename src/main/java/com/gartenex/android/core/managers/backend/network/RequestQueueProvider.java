/*
 * Guice provider that builds a Volley request queue from the application context and the injected
 * HTTP stack on the first get(), then hands back that same queue.
 */
package com.gartenex.android.core.managers.backend.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;
import com.gartenex.android.core.CommonApplication;
import com.google.inject.Inject;
import com.google.inject.Provider;

public class RequestQueueProvider implements Provider<RequestQueue> {

    private Context mApplication = CommonApplication.getAppContext();

    @Inject
    private HttpStack mHttpStack;

    private RequestQueue mQueue;

    @Override
    public RequestQueue get() {
        if (mQueue == null) {
            // The stack must already be injected when this first call runs, because the queue is
            // built with the value it has then.
            mQueue = Volley.newRequestQueue(mApplication, mHttpStack);
        }
        return mQueue;
    }
}
