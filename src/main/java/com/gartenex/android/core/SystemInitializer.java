package com.gartenex.android.core;

import com.android.volley.VolleyError;
import com.gartenex.android.core.service.DefaultServiceConfiguration;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.android.core.service.backend.SessionService;
import com.gartenex.android.core.service.exception.NetworkException;
import com.gartenex.android.core.service.model.Session;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Starts the system once per process: the service context, then the session (device registration,
 * version check, cloud messaging). Every caller shares the same start; a failed start can be tried
 * again.
 */
public final class SystemInitializer {

    private static final SystemInitializer INSTANCE = new SystemInitializer();

    private volatile boolean mInitialized;
    private boolean mContextInitialized;
    private Observable<Session> mStart;

    private SystemInitializer() {
    }

    public static SystemInitializer getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public synchronized Observable<Session> start(CommonApplication app) {
        if (mStart == null) {
            if (!mContextInitialized) {
                ServiceContext.init(new DefaultServiceConfiguration(app), app.getServiceConfiguration());
                mContextInitialized = true;
            }
            mStart = ServiceContext.getService(SessionService.class).startSession()
                .doOnNext(new Action1<Session>() {
                    @Override
                    public void call(Session session) {
                        mInitialized = true;
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<Session>>() {
                    @Override
                    public Observable<Session> call(Throwable throwable) {
                        failed();
                        // A request that got no answer at all is a network failure.
                        if (throwable instanceof VolleyError && ((VolleyError) throwable).networkResponse == null) {
                            throwable = new NetworkException("Could not register the device");
                        }
                        return Observable.error(throwable);
                    }
                })
                .cache();
        }
        return mStart;
    }

    private synchronized void failed() {
        mStart = null;
    }

    /**
     * Drops the started system; the next start builds it anew.
     */
    synchronized void reset() {
        if (mContextInitialized) {
            ServiceContext.getService(SessionService.class).closeSession();
            ServiceContext.reset();
        }
        mInitialized = false;
        mContextInitialized = false;
        mStart = null;
    }
}
