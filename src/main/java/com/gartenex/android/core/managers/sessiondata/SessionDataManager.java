/*
 * Keeps the current parsed session data for the app by fetching it from the backend, sending
 * completed session results, and falling back to a cached XML copy held by SessionDataStore.
 * Listeners learn the outcome only through SessionDataDeliveryEvent dispatches, each carrying a
 * DeliveryResult and either the parsed PsyData or null. Mandatory results are first persisted in
 * the store and then sent in one of two ways: a combined set-and-get request, or, for INITIAL
 * program status, a vision-test upload followed by a separate fetch. The stored record is cleared
 * only after the server accepts it. Every successful response is stored, parsed by the shared
 * parser, and passed to deliverSessionData, which also decides on cache use and expiry.
 */
package com.gartenex.android.core.managers.sessiondata;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.gartenex.android.core.common.eventdispatcher.EventDispatcher;
import com.gartenex.android.core.common.serializer.JSON;
import com.gartenex.android.core.engine.logger.business.SessionRecord;
import com.gartenex.android.core.managers.backend.BackendManager;
import com.gartenex.android.core.managers.backend.model.ErrorResponse;
import com.gartenex.android.core.managers.backend.model.ErrorResponse.ErrorTypeEnum;
import com.gartenex.android.core.managers.backend.model.VisionState.VisionState;
import com.gartenex.android.core.managers.backend.network.requests.AbstractResponseListener;
import com.gartenex.android.core.managers.backend.network.requests.IResponseListener;
import com.gartenex.android.core.managers.logger.GOLogger;
import com.gartenex.android.core.managers.psy.parser.OnPsyXmlParserEventsListener;
import com.gartenex.android.core.managers.psy.parser.PsyData;
import com.gartenex.android.core.managers.psy.parser.PsyXmlParser;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserData;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserStatus.PsyProgramStateEnum;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserStatus.PsyProgramStatusEnum;
import com.gartenex.android.core.managers.sessiondata.SessionDataDeliveryEvent.DeliveryResult;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.service.model.SessionResults;
import com.gartenex.android.core.util.ApplicationUtils;
import com.gartenex.android.core.util.Log;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Manages Session Data entity, loads from server and cache,
 * notifies when it is ready to be consumed/delivered
 */
@Singleton
public class SessionDataManager extends EventDispatcher {

    @Inject
    private BackendManager mBackendManager;

    @Inject
    private GOLogger mLogger;

    @Inject
    private SessionDataStore mSessionDataStore;

    @Inject
    private ITracker mTracker;

    /**
     * Last parsed session data. It stays null until a fetch succeeds or a cached copy passes the
     * expiry check, and it is reset to null when the cache turns out to be expired or unparseable.
     */
    private PsyData mSessionData;

    /**
     * A single parser is reused for every parse, so its listener fires for fresh and cached data
     * alike.
     */
    private PsyXmlParser mParser = new PsyXmlParser();

    /**
     * Source of the last successful delivery: SUCCESSFUL_FRESH after a server response, or
     * SUCCESSFUL_CACHE after a failed fetch fell back to the store. It is null before either
     * happens.
     */
    private DeliveryResult mDeliveryResult;

    private JSON mJson = new JSON();

    /**
     * Only wires the parser listener here, because Guice sets the injected fields after the
     * constructor returns.
     */
    public SessionDataManager() {
        createParserListener();
    }

    /**
     * Sets session results, also refreshes {@link #getCurrentSessionData()}
     */
    public void setMandatorySessionResults(SessionRecord sessionRecord) {
        String serializedSessionData = "";
        try {
            serializedSessionData = ApplicationUtils.serializeSessionRecord(sessionRecord);
        } catch (Exception e) {
            e.printStackTrace();
            mLogger.e("Failed to convert session record to session data", e);
        }

        // An empty string means serialization threw or produced nothing, so listeners get FAILED
        // and nothing is stored or sent.
        if (TextUtils.isEmpty(serializedSessionData)) {
            dispatchEvent(new SessionDataDeliveryEvent(DeliveryResult.FAILED, null));
            return;
        }

        // The record is persisted before sending so that refreshSessionData can resend it if the
        // request fails; only the success callbacks clear it.
        mSessionDataStore.putMandatorySessionRecord(serializedSessionData);
        // Drops the cached session data so an outdated copy cannot be delivered as a cache
        // fallback while the new results are in flight.
        mSessionDataStore.clearSessionData();
        // INITIAL status takes the vision-test upload plus a separate fetch instead of the
        // combined set-and-get request.
        boolean performVisionStateSet = sessionRecord.getProgramStatus() == PsyProgramStatusEnum.INITIAL;
        SessionResults sessionResults = ApplicationUtils.createSessionResults(sessionRecord, serializedSessionData);
        setGetSessionData(sessionResults, performVisionStateSet);
    }

    /**
     * Uploads optional results as vision-test data and reports to the caller's listener. Unlike
     * the mandatory path, nothing is stored up front and no delivery event is dispatched.
     */
    public void setOptionalSessionResults(SessionRecord sessionRecord, final IResponseListener<VisionState> listener) {
        final SessionRecord finalSessionRecord = sessionRecord;
        String serializedSessionData = "";
        try {
            serializedSessionData = ApplicationUtils.serializeSessionRecord(sessionRecord);
        } catch (Exception e) {
            e.printStackTrace();
            // On serialization failure the error goes to the listener and the record is not queued
            // for retry.
            listener.onErrorResponse(new VolleyError("Could not serialize session record"));
            return;
        }

        // put xml into wrapper
        SessionResults sessionResults = ApplicationUtils.createSessionResults(sessionRecord, serializedSessionData);

        // save Vision Test data anyway
        mBackendManager.setVisionTestData(sessionResults, new AbstractResponseListener<VisionState>() {
            @Override
            protected boolean handleErrorResponse(VolleyError error) {
                // On a network failure the record is queued for a later background upload, and
                // then the error is passed on.
                setOptionalSessionResults(finalSessionRecord);
                listener.onErrorResponse(error);
                return false;
            }

            @Override
            public void onSuccessResponse(VisionState response) {
                // pass the result
                listener.onSuccessResponse(response);
            }
        });
    }

    /**
     * Adds the record to the persisted upload queue, whose add also starts the upload service.
     */
    public void setOptionalSessionResults(SessionRecord sessionRecord) {
        mSessionDataStore.addOptionalSessionResults(sessionRecord);
    }

    /**
     * Sends pending mandatory session results if there are any, otherwise loads fresh session data,
     * falling back to the cache on failure.
     * Also refreshes {@link #getCurrentSessionData()} if succeeded loading
     */
    public void refreshSessionData() {
        // Reads the store's in-memory copy, which init() loaded from preferences.
        String serializedSessionRecord = mSessionDataStore.getMandatorySessionRecord();
        if (!TextUtils.isEmpty(serializedSessionRecord)) {
            mLogger.d("Mandatory session results available, trying to send");
            try {
                SessionRecord sessionRecord = ApplicationUtils.deserializeSessionRecord(serializedSessionRecord);
                boolean performVisionStateSet = sessionRecord.getProgramStatus() == PsyProgramStatusEnum.INITIAL;
                SessionResults sessionResults = ApplicationUtils.createSessionResults(sessionRecord, serializedSessionRecord);
                setGetSessionData(sessionResults, performVisionStateSet);
                // A pending record takes priority over a plain fetch, because the send's callbacks
                // already deliver fresh data or FAILED.
                return;
            } catch(Exception ex) {
                mLogger.e("Failed in session record de-serialization, clearing cache", ex);
                // A record that cannot be deserialized would fail on every refresh, so it is
                // dropped and a plain fetch follows.
                mSessionDataStore.clearMandatorySessionRecord();
            }
        }

        mBackendManager.getSessionData(new AbstractResponseListener<SessionResults>() {
            @Override
            protected boolean handleErrorResponse(VolleyError error) {
                // Falls back to the cached XML when one exists.
                return SessionDataManager.this.handleGetSessionDataFailed(error);
            }

            @Override
            public void onSuccessResponse(SessionResults response) {
                SessionDataManager.this.handleGetSessionDataSuccess(response, true);
            }
        });
    }

    public void startTrialSubscription(String code) {
        mBackendManager.startTrialSubscription(code, new AbstractResponseListener<SessionResults>() {
            @Override
            protected boolean handleErrorResponse(VolleyError error) {
                SessionDataManager.this.dispatchEvent(new SessionDataDeliveryEvent(DeliveryResult.FAILED, null));
                return false;
            }

            @Override
            public void onSuccessResponse(SessionResults response) {
                // If there is no current session data or any link in the user chain is missing,
                // the caught exception leaves -1; for example, a trial started before any fetch is
                // tracked as "-1".
                int userId = -1;
                try {
                    userId = mSessionData.getUserData().getUserProfile().getUserId();
                } catch (Exception e) {
                    Log.d("Failed to retrieve User ID", e);
                }

                SessionDataManager.this.mTracker.trackEvent(ITracker.Event.TRIAL_STARTED, "" + userId);
                // mayCache is false here: if the response does not parse, listeners get FAILED
                // rather than older cached data.
                SessionDataManager.this.handleGetSessionDataSuccess(response, false);

            }
        });
    }

    /**
     * Parses the cached XML only to hand it to an ApplicationUtils refresh helper. It never
     * changes mSessionData and never dispatches events.
     */
    public void tryRefreshBugsenseDataFromCache() {
        if (!mSessionDataStore.isSessionDataAvailable()) {
            return;
        }

        String serializedData = mSessionDataStore.getSessionData();
        PsyData sessiondata = null;
        try {
            InputStream is = new ByteArrayInputStream( serializedData.getBytes());
            sessiondata = mParser.parse(is);
        } catch(Throwable e) {
            mLogger.i("Cached version parsing failed, deleting..", e);
            // Unparseable cache is deleted so later fallbacks cannot try to deliver it.
            mSessionDataStore.clearSessionData(); // incorrect data
        }

        if (sessiondata == null) {
            return;
        }

        ApplicationUtils.refreshBugsenseInformation(sessiondata, "Client_Cache_Logging");
    }

    public PsyData getCurrentSessionData() {
        return mSessionData;
    }

    /**
     * Returns the store's in-memory XML, which is an empty string after a clear.
     */
    public String getCurrentSessionDataSerialized() {
        return mSessionDataStore.getSessionData();
    }

    public DeliveryResult getCurrentSessionDataDeliveryResult() {
        return mDeliveryResult;
    }

    /**
     * Expects current session data to be set. Non-INITIAL data is usable only once the current
     * time is strictly after validFrom, so a validFrom equal to now, or a missing one, gives
     * false.
     */
    public boolean isCurrentSessionDataUsableNow() {
        if (mSessionData.getUserData().getUserStatus().getProgramStatus() == PsyProgramStatusEnum.INITIAL) {
            mLogger.d("Current program status is INITIAL, hence usable now");
            return true;
        }

        Date targetDate = mSessionData.getRegular().getValidFrom();
        Date currentDate = new Date();
        if (targetDate != null) {
            if (currentDate.after(targetDate)) {
                mLogger.d("Current session data is usable now, current date: "
                        + currentDate.toString() + " session data date from: " + targetDate.toString());
                return true;
            } else {
                mLogger.d("Current session data is not usable now, current date: "
                        + currentDate.toString() + " session data date from: " + targetDate.toString());
                return false;
            }
        } else {
            mLogger.e("Returning false because 'fromDate' was NULL");
            return false;
        }
    }

    /**
     * Checks run in this order: INITIAL, a missing recommendedAfter, and the current time being
     * after recommendedAfter each give true. Before that date, session id 1 still gives true; for
     * example, with recommendedAfter set to tomorrow, session 1 returns true and session 2 returns
     * false.
     */
    public boolean isCurrentSessionDataUseRecommendedNow() {
        if (mSessionData.getUserData().getUserStatus().getProgramStatus() == PsyProgramStatusEnum.INITIAL) {
            mLogger.d("Current program status is INITIAL, hence always recommended");
            return true;
        }

        Date targetDate = mSessionData.getRegular().getRecommendedAfter();
        if (targetDate == null) {
            mLogger.d("Server did not specify a recommendation, so we always recommend");
            return true;
        }
        Date currentDate = new Date();
        if (currentDate.after(targetDate)) {
            mLogger.d("Current session data is recommended now, current date: " + currentDate.toString() + " session data recommended date: " + targetDate.toString());
            return true;
        } else {
            if (mSessionData.getRegular().getSessionId() == 1) {
                mLogger.d("A session that is about to start is a session #1, so we always recommend");
                return true;
            }
            mLogger.d("Current session data is not recommended now, current date: " + currentDate.toString() + " session data recommended date: " + targetDate.toString());
            return false;
        }
    }

    /**
     * Reads preferences directly rather than the in-memory copy.
     */
    public boolean isMandatorySessionResultsAvailable() {
        return mSessionDataStore.isMandatorySessionRecordAvailable();
    }

    public void clearCache() {
        mSessionDataStore.clearAll();
    }

    /**
     * Both branches end the same way: handleGetSessionDataSuccess with mayCache true on success,
     * or FAILED through handleSetGetSessionDataFailed if the send fails.
     */
    private void setGetSessionData(SessionResults sessionResults, boolean performVisionStateSet) {
        if (!performVisionStateSet) {
            mBackendManager.setGetSessionData(sessionResults, new AbstractResponseListener<SessionResults>() {
                @Override
                protected boolean handleErrorResponse(VolleyError error) {
                    SessionDataManager.this.handleSetGetSessionDataFailed(error);
                    return true;
                }

                @Override
                public void onSuccessResponse(SessionResults response) {
                    // Cleared only after the server accepted the results, so a failed send leaves
                    // the record for refreshSessionData.
                    SessionDataManager.this.mSessionDataStore.clearMandatorySessionRecord();
                    SessionDataManager.this.handleGetSessionDataSuccess(response, true);
                }
            });
        } else {
            wrapSetGetSessionData(sessionResults);
        }
    }

    /**
     * Makes two calls in sequence. The record is cleared as soon as the vision-test upload
     * succeeds, so if the following fetch fails, FAILED is dispatched and the results are not sent
     * again.
     */
    private void wrapSetGetSessionData(SessionResults sessionResults) {
        mBackendManager.setVisionTestData(sessionResults, new AbstractResponseListener<VisionState>() {
            @Override
            protected boolean handleErrorResponse(VolleyError error) {
                SessionDataManager.this.handleSetGetSessionDataFailed(error);
                return true;
            }

            @Override
            public void onSuccessResponse(VisionState response) {
                SessionDataManager.this.mSessionDataStore.clearMandatorySessionRecord();
                SessionDataManager.this.mBackendManager.getSessionData(new AbstractResponseListener<SessionResults>() {
                    @Override
                    protected boolean handleErrorResponse(VolleyError error) {
                        SessionDataManager.this.dispatchEvent(new SessionDataDeliveryEvent(DeliveryResult.FAILED, null));
                        return false;
                    }

                    @Override
                    public void onSuccessResponse(SessionResults response) {
                        SessionDataManager.this.handleGetSessionDataSuccess(response, true);
                    }
                });
            }
        });
    }

    /**
     * Stores the raw XML before parsing and marks the delivery as fresh. If parsing yields null,
     * deliverSessionData (with mayCache true) re-parses the XML just stored; that fails the null
     * check again, so the store is cleared and FAILED is dispatched.
     */
    private void handleGetSessionDataSuccess(SessionResults sessionResults, boolean mayCache) {
        String serializedData = sessionResults.getXmlData();
        mSessionDataStore.putSessionData(serializedData);

        InputStream is = new ByteArrayInputStream(serializedData.getBytes());
        mSessionData = mParser.parse(is);
        mDeliveryResult = DeliveryResult.SUCCESSFUL_FRESH;

        deliverSessionData(mayCache);
    }

    /**
     * With nothing cached, FAILED is dispatched. Otherwise the delivery is marked
     * SUCCESSFUL_CACHE, and deliverSessionData either re-sends the data already in memory or
     * parses and checks the cached XML.
     */
    private boolean handleGetSessionDataFailed(VolleyError error) {
        // if we don't have any session data, let listeners know it's a failure
        if (!mSessionDataStore.isSessionDataAvailable()) {
            dispatchEvent(new SessionDataDeliveryEvent(DeliveryResult.FAILED, null));
            return true;
        } else { // but give out cache anyway
           mDeliveryResult = DeliveryResult.SUCCESSFUL_CACHE;
           deliverSessionData(true);
        }
        return true;
    }

    /**
     * Decision order: data already in memory is dispatched with the current mDeliveryResult; with
     * none in memory and mayUseCache false, FAILED is dispatched. Otherwise the cached XML is
     * parsed and accepted only if it has not expired, and an expired or unparseable copy is
     * removed from both memory and the store.
     */
    private void deliverSessionData(boolean mayUseCache) {
        if (mSessionData != null) {
            dispatchEvent(new SessionDataDeliveryEvent(mDeliveryResult, mSessionData));
            return;
        } else if (!mayUseCache){
            dispatchEvent(new SessionDataDeliveryEvent(DeliveryResult.FAILED, null));
            return;
        }

        String serializedData = mSessionDataStore.getSessionData();
        InputStream inputStream = new ByteArrayInputStream(serializedData.getBytes());
        PsyData sessionData = mParser.parse(inputStream);

        // fail if we have an expired data or anything else
        if (sessionData == null ||
                isDataExpired(sessionData)) {
            mSessionData = null;
            mSessionDataStore.clearSessionData();
            dispatchEvent(new SessionDataDeliveryEvent(DeliveryResult.FAILED, null));
        } else {
            mSessionData = sessionData;
            dispatchEvent(new SessionDataDeliveryEvent(mDeliveryResult, sessionData));
        }
    }

    /**
     * INITIAL program status and BLOCKED users never expire. Otherwise a missing validTill counts
     * as expired, and data expires once the current time is strictly after validTill; for example,
     * a validTill of yesterday gives true.
     */
    private boolean isDataExpired(PsyData data) {
        if (data.getUserData().getUserStatus().getProgramStatus() == PsyProgramStatusEnum.INITIAL) {
            mLogger.d("Session Data not expired, INITIAL program status");
            return false;
        }

        if (data.getUserData().getUserStatus().getState() == PsyProgramStateEnum.BLOCKED) {
            mLogger.d("Session data not expired, blocked user");
            return false;
        }

        Date targetDate = data.getRegular().getValidTill();
        if (targetDate == null) {
            mLogger.e("'Till date' is NULL. Returning true as if SessionData is expired.");
            return true;
        }

        Date currentDate = new Date();
        if (currentDate.after(targetDate)) {
            mLogger.d("Session data expired, current date: " + currentDate.toString() + " till date: " + targetDate.toString());
            return true;
        } else {
            mLogger.d("Session data not expired, current date: " + currentDate.toString() + " till date: " + targetDate.toString());
            return false;
        }
    }

    private void handleSetGetSessionDataFailed(VolleyError error) {
        // Runs before the FAILED dispatch, so any listener reacting to it sees the pending record
        // already dropped if the server rejected it as corrupted.
        clearSessionResultsCacheIfRequested(error);

        dispatchEvent(new SessionDataDeliveryEvent(DeliveryResult.FAILED, null));
    }

    /**
     * Only an error body that parses as a JSON ErrorResponse can trigger clearing. A missing
     * response, a null body or unparseable JSON leaves the pending record for another attempt.
     */
    private void clearSessionResultsCacheIfRequested(VolleyError error) {
        if (error.networkResponse == null ||
            error.networkResponse.data == null) {
            return;
        }

        ErrorResponse body = null;
        try {
            body = mJson.deserialize(error.networkResponse.data, ErrorResponse.class);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        final ErrorTypeEnum errType = ErrorTypeEnum.fromString(body.getErrorId());
        if (errType == ErrorTypeEnum.SET_SESSION_RESULTS_CORRUPTED_DATA) {
            mLogger.e("Server reported corrupted data, clearing cached session results");
            // Resending data the server called corrupted would fail the same way, so the pending
            // record is dropped.
            mSessionDataStore.clearMandatorySessionRecord();
        }
    }

    /**
     * Set from the constructor so the listener is in place before any parse. Every parse that
     * reaches user data passes it to ApplicationUtils user-info refresh helpers.
     */
    private void createParserListener() {
        mParser.setListener(new OnPsyXmlParserEventsListener() {
            @Override
            public void onUserDataParsed(PsyUserData data) {
                ApplicationUtils.refreshBugsenseUserInformation(data);
                ApplicationUtils.refreshBugsenseUserInformation(data);
                ApplicationUtils.refreshAppsflyerUserInformation(data);
            }
        });
    }
}
