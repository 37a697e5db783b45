/*
 * Sends all backend calls through one Volley request queue. Each public request method builds a
 * request object around the caller's listener, wrapped by wrapListener, and passes it to
 * addRequest. addRequest attaches authentication headers unless the request allows no
 * authentication, logs the header names and body size, and then queues the request. The wrapper
 * dispatches a RequestFinishedEvent on this manager for each outcome, and init subscribes the
 * authentication manager to the NOT_AUTHORIZED ones. The injected fields must be set before init
 * runs, because init reads mAuthenticationManager.
 */
package com.gartenex.android.core.managers.backend;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.gartenex.android.core.common.eventdispatcher.EventDispatcher;
import com.gartenex.android.core.injection.Initializable;
import com.gartenex.android.core.managers.authentication.AuthType;
import com.gartenex.android.core.managers.authentication.AuthenticationManager;
import com.gartenex.android.core.managers.authentication.AuthenticationNotAvailableException;
import com.gartenex.android.core.managers.backend.model.BillingHash;
import com.gartenex.android.core.managers.backend.model.DeviceAuthenticationToken;
import com.gartenex.android.core.managers.backend.model.FacebookCredentials;
import com.gartenex.android.core.managers.backend.model.PurchaseData;
import com.gartenex.android.core.managers.backend.model.SingUpDirectUser;
import com.gartenex.android.core.managers.backend.model.SingUpFacebookUser;
import com.gartenex.android.core.managers.backend.model.UserAuthenticationToken;
import com.gartenex.android.core.managers.backend.model.UserQuestionnaireAnswers;
import com.gartenex.android.core.managers.backend.model.VisionState.VisionState;
import com.gartenex.android.core.managers.backend.network.requests.AbstractAPIRequest;
import com.gartenex.android.core.managers.backend.network.requests.IResponseListener;
import com.gartenex.android.core.managers.backend.network.requests.access.PostAuthenticateDeviceRequest;
import com.gartenex.android.core.managers.backend.network.requests.access.PostAuthenticateDirectUserRequest;
import com.gartenex.android.core.managers.backend.network.requests.access.PostAuthenticateFacebookRequest;
import com.gartenex.android.core.managers.backend.network.requests.access.PostConfirmGooglePlayPurchase;
import com.gartenex.android.core.managers.backend.network.requests.access.PostCreateUserRequest;
import com.gartenex.android.core.managers.backend.network.requests.access.PostForgotMyPasswordRequest;
import com.gartenex.android.core.managers.backend.network.requests.access.PostSignUpDirectUserRequest;
import com.gartenex.android.core.managers.backend.network.requests.access.PostSignUpFacebookUserRequest;
import com.gartenex.android.core.managers.backend.network.requests.access.PostStartGooglePlayBillingRequest;
import com.gartenex.android.core.managers.backend.network.requests.pace.SetUserTrainingPaceRequest;
import com.gartenex.android.core.managers.backend.network.requests.questionnaire.SetUserQuestionnaireAnswersRequest;
import com.gartenex.android.core.managers.backend.network.requests.sessiondata.GetSessionDataRequest;
import com.gartenex.android.core.managers.backend.network.requests.sessiondata.PostStartTrialSubscriptionRequest;
import com.gartenex.android.core.managers.backend.network.requests.sessiondata.SetGetPsyDataRequest;
import com.gartenex.android.core.managers.backend.network.requests.sessiondata.SetVTestDataRequest;
import com.gartenex.android.core.managers.device.DeviceManager;
import com.gartenex.android.core.managers.device.model.DeviceInfo;
import com.gartenex.android.core.managers.logger.GOLogger;
import com.gartenex.android.core.service.model.SessionResults;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Map;

/**
 * Guice singleton scope gives one instance, so every delegate dispatches onto the same event
 * dispatcher and the single registration in init covers all requests.
 */
@Singleton
public class BackendManager extends EventDispatcher implements Initializable {

    /**
     * Volley queue that performs the requests; addRequest is the only method here that adds to it.
     */
    @Inject
    private RequestQueue mRequestQueue;

    /**
     * Supplies authentication headers in addRequest, and init registers it as the listener for
     * NOT_AUTHORIZED events.
     */
    @Inject
    private AuthenticationManager mAuthenticationManager;

    /**
     * Used only by getSessionData to read the current device.
     */
    @Inject
    private DeviceManager mDeviceManager;

    @Inject
    private GOLogger mLogger;

    @Override
    public void init() {
        // Delegates created by wrapListener use this manager as their dispatcher, so a 401
        // response to any request queued here is dispatched as NOT_AUTHORIZED and reaches the
        // authentication manager.
        addListener(RequestFinishedEvent.NOT_AUTHORIZED, mAuthenticationManager);
    }

    //region Requests

    public void requestCreateUser(IResponseListener<UserAuthenticationToken> aResponseListener) {
        // As in every request method below, the listener is wrapped so the outcome is also
        // announced as a RequestFinishedEvent; the wrapper accepts a null listener.
        addRequest(new PostCreateUserRequest(wrapListener(aResponseListener)));
    }

    public void requestSingUpDirectUser(SingUpDirectUser aUser, IResponseListener<Void> aResponseListener) {
        addRequest(new PostSignUpDirectUserRequest(aUser, wrapListener(aResponseListener)));
    }

    public void requestSingUpFacebookUser(SingUpFacebookUser aUser, IResponseListener<Void> aResponseListener) {
        addRequest(new PostSignUpFacebookUserRequest(aUser, wrapListener(aResponseListener)));
    }

    public void requestUserToken(IResponseListener<UserAuthenticationToken> aResponseListener) {
        // Passes no credentials of its own, unlike the Facebook overload below.
        addRequest(new PostAuthenticateDirectUserRequest(wrapListener(aResponseListener)));
    }

    public void requestUserToken(FacebookCredentials aCredentials, IResponseListener<UserAuthenticationToken> aResponseListener) {
        addRequest(new PostAuthenticateFacebookRequest(aCredentials, wrapListener(aResponseListener)));
    }

    public void requestDeviceToken(DeviceInfo aDeviceInfo, String aDeviceId, String aDeviceMfg, String aDeviceModel, IResponseListener<DeviceAuthenticationToken> aResponseListener) {
        addRequest(new PostAuthenticateDeviceRequest(aDeviceInfo, aDeviceId, aDeviceMfg, aDeviceModel, wrapListener(aResponseListener)));
    }

    public void getSessionData(IResponseListener<SessionResults> aResponseListener) {
        // The current device is read when this method is called, not when the queue sends the
        // request.
        addRequest(new GetSessionDataRequest(mDeviceManager.getCurrentDevice(), wrapListener(aResponseListener)));
    }

    public void setVisionTestData(SessionResults aParams, IResponseListener<VisionState> aResponseListener) {
        addRequest(new SetVTestDataRequest(aParams, wrapListener(aResponseListener)));
    }

    public void setGetSessionData(SessionResults aParam, IResponseListener<SessionResults> aResponseListener) {
        addRequest(new SetGetPsyDataRequest(aParam, wrapListener(aResponseListener)));
    }

    public void postForgotPasswordRequest(String aUserEmail, IResponseListener<Void> aResponseListener) {
        addRequest(new PostForgotMyPasswordRequest(aUserEmail, wrapListener(aResponseListener)));
    }

    public void setUserQuestionnaireAnswersRequest(UserQuestionnaireAnswers aUserQuestionnaireAnswers, IResponseListener<Void> aResponseListener) {
        addRequest(new SetUserQuestionnaireAnswersRequest(aUserQuestionnaireAnswers, wrapListener(aResponseListener)));
    }

    public void setUserPaceUpdateRequest(int aPace, IResponseListener<Void> aResponseListener) {
        addRequest(new SetUserTrainingPaceRequest(aPace, wrapListener(aResponseListener)));
    }

    public void startGooglePlayBilling(String aTrackId, IResponseListener<BillingHash> aResponseListener) {
        addRequest(new PostStartGooglePlayBillingRequest(aTrackId, wrapListener(aResponseListener)));
    }

    public void confirmGooglePlayPurchase(PurchaseData aData, IResponseListener<Void> aResponseListener) {
        addRequest(new PostConfirmGooglePlayPurchase(aData, wrapListener(aResponseListener)));
    }

    public void startTrialSubscription(String aTrackId, IResponseListener<SessionResults> aResponseListener) {
        addRequest(new PostStartTrialSubscriptionRequest(aTrackId, wrapListener(aResponseListener)));
    }

    //endregion

    private void addRequest(final AbstractAPIRequest<?> aRequest) {
        // Headers are skipped when the request's auth types include NONE, even if other types are
        // listed too. Headers are added before logging and queueing, so the logged header names
        // include them and Volley sends them.
        if (!aRequest.getAuthType().contains(AuthType.NONE))
            try {
                mAuthenticationManager.addAuthenticationHeaders(aRequest);
            } catch (AuthenticationNotAvailableException e) {
                // Missing credentials keep the request out of the queue. The failure goes to the
                // request's own listener as a VolleyError wrapping the exception, which has no
                // network response.
                if (aRequest.getResponseListener() != null) {
                    VolleyError volleyError = new VolleyError(e);
                    aRequest.getResponseListener().onErrorResponse(volleyError);
                } else {
                    // With no listener to report to, the log entry is the only trace of the
                    // dropped request.
                    mLogger.e("authentication not available", e);
                }

                // Returning here keeps a request that could not be authenticated from being sent.
                return;
            }

        logRequest(aRequest);
        // The request is queued even if logging failed, since logRequest catches its own
        // AuthFailureError.
        mRequestQueue.add(aRequest);
    }

    private <T> IResponseListener<T> wrapListener(final IResponseListener<T> aResponseListener) {
        // Each call creates a new delegate bound to this manager and the logger, so no two
        // requests share a wrapper.
        return new ResponseListenerDelegate<T>(this, mLogger, aResponseListener);
    }

    private void logRequest(AbstractAPIRequest<?> aRequest) {
        try {
            // Under Volley's contract getHeaders and getBody may throw AuthFailureError; the catch
            // below turns that into a log entry only.
            Map<String, String> headers = aRequest.getHeaders();

            if (headers != null) {
                // only header names are logged, values may carry authentication tokens
                String logMessage = "Added a post backend request [HEADERS], Name: " + getClass() + " Headers: " + headers.keySet().toString() + "URL: " + aRequest.getUrl();
                mLogger.i(logMessage);
            }

            byte[] body = aRequest.getBody();

            if (body != null) {
                // only the body size is logged, the body may carry credentials or purchase data
                String logMessage = "Added a post backend request [BODY], Name: " + getClass() + " Body size: " + body.length + " bytes " + "URL: " + aRequest.getUrl();
                mLogger.i(logMessage);
            } else {
                // A null body is logged separately so requests without a payload still leave a log
                // entry.
                mLogger.i("Added a post backend request [BODY] with empty body: " + getClass() + "URL: " + aRequest.getUrl());
            }
        } catch (AuthFailureError e) {
            mLogger.e("Got authentication exception while logging request: " + getClass(), e);
        }
    }
}
