/*
 * Starts, holds and ends the app's session as one shared RxJava chain, and keeps the resulting
 * Session for callers to read. startSession builds the chain once and caches it, so every
 * subscriber shares one run of device registration, version check and cloud messaging setup. A
 * failure anywhere in the chain calls closeSession, which drops both the cached chain and the
 * session, so the next startSession call runs everything again. After a session exists,
 * getCurrentSession, setCurrentUser and logout never hand out or change the stored Session in
 * place; they clone it and either return the copy or store the changed copy.
 */
package com.gartenex.android.core.service.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.gartenex.android.core.CommonApplication;
import com.gartenex.android.core.managers.authentication.AuthenticationManager;
import com.gartenex.android.core.managers.device.DeviceManager;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.service.CloudMessagingService;
import com.gartenex.android.core.service.PreferenceService;
import com.gartenex.android.core.service.backend.SessionService;
import com.gartenex.android.core.service.backend.response.ApplicationInfo;
import com.gartenex.android.core.service.backend.response.CloudMessagingConfig;
import com.gartenex.android.core.service.backend.response.SessionResponse;
import com.gartenex.android.core.service.exception.AppForceUpgradeException;
import com.gartenex.android.core.service.model.DefaultUser;
import com.gartenex.android.core.service.model.Session;
import com.gartenex.android.core.util.Log;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.parse.ParseInstallation;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Session service implementation
 */
@Singleton
public class SessionServiceImpl implements SessionService {
    private final Context mApplicationContext;
    private final CloudMessagingService mCloudMessagingService;

    private AuthenticationManager mAuthenticationManager;
    private DeviceManager mDeviceManager;
    private SessionDataManager mSessionDataManager;
    private PreferenceService mPreferenceService;

    /**
     * Shared cached chain returned by every startSession call until closeSession sets it back to
     * null.
     */
    private Observable<Session> mStartSessionObservable;
    /**
     * Replaced as a whole by setCurrentUser and logout rather than changed in place, and set to
     * null by closeSession.
     */
    private Session mCurrentSession;

    @Inject
    public SessionServiceImpl(Context applicationContext,
                              CloudMessagingService cloudMessagingService,
                              AuthenticationManager authenticationManager,
                              DeviceManager deviceManager,
                              SessionDataManager sessionDataManager,
                              PreferenceService preferenceService) {
        mApplicationContext = applicationContext;
        mCloudMessagingService = cloudMessagingService;

        mAuthenticationManager = authenticationManager;
        mDeviceManager = deviceManager;
        mSessionDataManager = sessionDataManager;
        mPreferenceService = preferenceService;
    }

    @Override
    public synchronized Observable<Session> startSession() {
        // The check and the assignment share the instance lock with closeSession, so two callers
        // racing here still get the same chain.
        if (mStartSessionObservable == null) {
            mStartSessionObservable = Observable.create(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(Subscriber<? super Boolean> subscriber) {
                    // Emits a single value that only starts the chain; the steps below run when
                    // the chain is first subscribed, not when startSession is called.
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                }
            })
                    .flatMap(new Func1<Boolean, Observable<? extends Boolean>>() {
                        @Override
                        public Observable<? extends Boolean> call(Boolean aBoolean) {
                            //Init bugsense data
                            mSessionDataManager.tryRefreshBugsenseDataFromCache();

                            //Update current device registration in parse
                            String installationId = ParseInstallation.getCurrentInstallation().getInstallationId();
                            String refUtmSource = mPreferenceService.get("GOAPP_INSTALL_REF_KEY", false);
                            String refAfUtmSource = mPreferenceService.get("GOAPP_INSTALL__AF_REF_KEY", false);

                            /**
                             * in case the device is already authenticated, the session start
                             * doesn't wait for the registration update
                             */
                            if(mAuthenticationManager.isDeviceAuthenticated()) {
                                // Registration is started without waiting for it, and the chain
                                // moves on at once with a plain true.
                                mDeviceManager.updateCurrentDeviceRegistration(mAuthenticationManager, installationId, refUtmSource, refAfUtmSource);
                                return Observable.just(true);
                            }

                            // Here the chain waits for the registration; its Boolean result is
                            // ignored by the next step, and an error from it reaches doOnError and
                            // closes the session.
                            return mDeviceManager.updateCurrentDeviceRegistrationRx(mAuthenticationManager, installationId, refUtmSource, refAfUtmSource);
                        }
                    })
                    .flatMap(new Func1<Boolean, Observable<SessionResponse>>() {
                        @Override
                        public Observable<SessionResponse> call(Boolean aBoolean) {
                            // No server answers the session start, so its reply is made here and
                            // hands cloud messaging the sender id of this build's configuration.
                            CloudMessagingConfig cloudMessagingConfig = new CloudMessagingConfig(
                                    CommonApplication.getAppContext().getServiceConfiguration().getGcmSenderId());
                            return Observable.just(new SessionResponse(cloudMessagingConfig));
                        }
                    })
                    //Verify client version
                    .map(new Func1<SessionResponse, SessionResponse>() {
                        @Override
                        public SessionResponse call(SessionResponse response) {
                            // An exception thrown here becomes an error on the chain, so a forced
                            // upgrade ends in doOnError and closeSession instead of a session.
                            verifyAppVersion(response);

                            return response;
                        }
                    })
                    //Init cloud messaging service
                    .map(new Func1<SessionResponse, SessionResponse>() {
                        @Override
                        public SessionResponse call(SessionResponse response) {
                            // Any failure is rethrown as a RuntimeException, which fails the chain
                            // the same way as a version failure.
                            initCloudMessagingService(response);

                            return response;
                        }
                    })
                    .map(new Func1<SessionResponse, Session>() {
                        @Override
                        public Session call(SessionResponse response) {

                            // The new session has no user yet; setCurrentUser adds one later.
                            mCurrentSession = new Session();
                            return mCurrentSession;
                        }
                    })
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.e("Failed to start session", throwable);

                            //Close session in case of an error
                            closeSession();
                        }
                    })
                    .cache();
        }
        return mStartSessionObservable;
    }

    /**
     * Verify client version against version provided by backend
     *
     * @param response Session service response
     * @throws AppForceUpgradeException throws exception in case of force upgrade
     */
    private void verifyAppVersion(SessionResponse response) {
        // The installed versionCode is read from the package manager using the app's own package
        // name.
        try {
            PackageInfo packageInfo = mApplicationContext.getPackageManager().getPackageInfo(mApplicationContext.getPackageName(), 0);


            ApplicationInfo applicationInfo = response.getApplicationInfo();
            // With no application info in the response the check is skipped and the session goes
            // ahead.
            if (applicationInfo != null) {
                // If client version is less than the one provided by backend and update is a force one
                if (applicationInfo.getClientVersion() > packageInfo.versionCode && applicationInfo.isForceUpgrade()) {
                    throw new AppForceUpgradeException(response.getMessage());
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Failed to retrieve client version", e);
            // Wrapped as an unchecked exception because the Func1 that calls this method cannot
            // throw checked ones.
            throw new RuntimeException("Failed to retrieve application client version", e);
        }
    }

    /**
     * Initializes cloud messaging service
     *
     * @param response session service response
     */
    private void initCloudMessagingService(SessionResponse response) {
        // Catches every Exception, unchecked ones included, so any setup failure fails the session
        // chain.
        try {
            //Initializing cloud messaging service
            mCloudMessagingService.init(response.getCloudMessagingConfig());
        } catch (Exception e) {
            Log.e("Failed to initialize cloud messaging service", e);
            throw new RuntimeException("Failed to initialize cloud messaging service", e);
        }
    }


    @Override
    public synchronized void closeSession() {
        // Also clearing the observable makes the next startSession build a new chain and run
        // registration again.
        mCurrentSession = null;
        mStartSessionObservable = null;
    }

    @Override
    public Session getCurrentSession() {
        // Read into a local once so the null check, the lock and the clone all use the same object
        // even if the field is replaced meanwhile.
        Session currentSession = mCurrentSession;
        if (currentSession != null) {
            synchronized (currentSession) {
                // A clone is returned so callers can't change the stored session.
                return (Session) currentSession.clone();
            }
        }
        return null;
    }

    @Override
    public void setCurrentUser(DefaultUser user) {
        Session currentSession = mCurrentSession;
        if (currentSession != null) {
            synchronized (currentSession) {
                // Copy on write: the user goes on a clone, which then replaces the stored session,
                // so earlier copies from getCurrentSession stay unchanged.
                Session session = (Session) currentSession.clone();
                session.setCurrentUser(user);
                mCurrentSession = session;
            }
        }
    }

    @Override
    public void logout() {
        Session currentSession = mCurrentSession;
        if (currentSession != null) {
            synchronized (currentSession) {
                Session session = (Session) currentSession.clone();
                // Logging out keeps the session and only clears its user on a fresh clone;
                // closeSession is what drops the session itself.
                session.setCurrentUser(null);
                mCurrentSession = session;
            }
        }
    }
}
