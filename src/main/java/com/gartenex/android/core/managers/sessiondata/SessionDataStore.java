/*
 * Persists two serialized strings in a private SharedPreferences file named after
 * SessionDataManager: the last session data XML and one pending mandatory session record. It also
 * keeps in-memory copies of both, which init() loads. The getters return only those copies, while
 * the availability checks read preferences directly. Put methods update memory and write the
 * preference synchronously with commit(), and clearing writes an empty string. Optional records go
 * instead to a persisted task queue, whose add starts the upload service.
 */
package com.gartenex.android.core.managers.sessiondata;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.gartenex.android.core.CommonApplication;
import com.gartenex.android.core.engine.logger.business.SessionRecord;
import com.gartenex.android.core.injection.Initializable;
import com.google.inject.Inject;

public class SessionDataStore implements Initializable {

    public static final String SHARED_PREF_FILE = SessionDataManager.class.getName();
    public static final String PREF_PARAM_SESSION_DATA = "SessionResults";
    public static final String PREF_PARAM_SESSION_RECORD = "SessionRecord";

    private Context mApplication = CommonApplication.getAppContext();

    @Inject
    private SessionRecordTaskQueue mOptionalSessionRecordsQueue;

    private String mSessionDataSerialized;
    private String mSessionRecordSerialized;

    /**
     * Until this runs, both in-memory copies are null, so getSessionData and
     * getMandatorySessionRecord return null.
     */
    @Override
    public void init() {
        loadValues();
    }

    public void putSessionData(String serializedData) {
        mSessionDataSerialized = serializedData;

        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(PREF_PARAM_SESSION_DATA, serializedData);
        editor.commit();
    }

    public String getSessionData() {
        return mSessionDataSerialized;
    }

    public boolean isSessionDataAvailable() {
        // Reads preferences directly, so the result holds even before init() or after another
        // instance wrote the file.
        String serializedData = loadSessionData();
        return !TextUtils.isEmpty(serializedData);
    }

    public boolean isMandatorySessionRecordAvailable() {
        String serializedData = loadMandatorySessionRecord();
        return !TextUtils.isEmpty(serializedData);
    }

    public void clearSessionData() {
        // An empty string, rather than a removed key, marks absence; both availability checks
        // treat an empty value as unavailable.
        putSessionData("");
    }

    public void putMandatorySessionRecord(String serializedData) {
        mSessionRecordSerialized = serializedData;

        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(PREF_PARAM_SESSION_RECORD, serializedData);
        editor.commit();
    }

    public String getMandatorySessionRecord() {
        return mSessionRecordSerialized;
    }

    public void clearMandatorySessionRecord() {
        putMandatorySessionRecord("");
    }

    public void addOptionalSessionResults(SessionRecord sessionRecord) {
        mOptionalSessionRecordsQueue.add(new SessionRecordUploadTask(sessionRecord));
    }

    public void clearOptionalSessionResults() {
        // Removes entries from the head until the queue reports a size of zero.
        while (mOptionalSessionRecordsQueue.size() > 0) {
            mOptionalSessionRecordsQueue.remove();
        }
    }

    /**
     * Clears all three kinds of state, including queued optional uploads that have not been sent
     * yet.
     */
    public void clearAll() {
        clearSessionData();
        clearMandatorySessionRecord();
        clearOptionalSessionResults();
    }

    private SharedPreferences getPreferences() {
        return mApplication.getSharedPreferences(SHARED_PREF_FILE, Context.MODE_PRIVATE);
    }

    private void loadValues() {
        mSessionRecordSerialized = loadMandatorySessionRecord();
        mSessionDataSerialized = loadSessionData();
    }

    private String loadMandatorySessionRecord() {
        return getPreferences().getString(PREF_PARAM_SESSION_RECORD, "");
    }

    public String loadSessionData() {
        return getPreferences().getString(PREF_PARAM_SESSION_DATA, "");
    }
};
