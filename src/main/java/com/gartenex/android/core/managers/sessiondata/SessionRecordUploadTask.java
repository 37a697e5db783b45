/*
 * A queued upload of one optional session record, stored on disk by Tape's task queue through
 * SimpleXmlConverter and run later. execute() re-serializes the record to XML and wraps it in a
 * SessionResults together with the record's age. It then sends it as vision-test data and reports
 * the outcome through the callback. The callback also supplies the BackendManager, since a task
 * rebuilt from the queue file has nothing injected.
 */
package com.gartenex.android.core.managers.sessiondata;

import com.android.volley.VolleyError;
import com.gartenex.android.core.engine.logger.business.SessionRecord;
import com.gartenex.android.core.managers.backend.BackendManager;
import com.gartenex.android.core.managers.backend.model.VisionState.VisionState;
import com.gartenex.android.core.managers.backend.network.requests.AbstractResponseListener;
import com.gartenex.android.core.service.model.SessionResults;
import com.gartenex.android.core.util.ApplicationUtils;
import com.squareup.tape.Task;

import java.io.ByteArrayOutputStream;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * A single delayed upload of a session record, persisted as XML.
 */
public class SessionRecordUploadTask implements Task<SessionRecordUploadTask.Callback> {

    /** Handles state callbacks for a Task during execution. */
    public interface Callback {
        void onSuccess();

        void onFailure();

        BackendManager getBackendManager();
    }

    /**
     * The only persisted field; Simple XML writes and reads it under this element name.
     */
    @Element(name="SessionRecord")
    private SessionRecord mSessionRecord;

    public SessionRecordUploadTask(SessionRecord sessionRecord) {
        mSessionRecord = sessionRecord;
    }

    /**
     * No-argument form used by Simple XML when rebuilding tasks from the queue file; the record is
     * then filled in from the XML.
     */
    public SessionRecordUploadTask() {
        mSessionRecord = null;
    }

    @Override
    public void execute(final Callback callback) {
        final BackendManager backendManager = callback.getBackendManager();
        final SessionResults sessionData = createSessionData();
        // A null result means serialization failed, so the callback is told at once and no request
        // is sent.
        if (sessionData == null) {
            callback.onFailure();
            return;
        }
        backendManager.setVisionTestData(sessionData, new AbstractResponseListener<VisionState>() {
            @Override
            protected boolean handleErrorResponse(VolleyError error) {
                callback.onFailure();
                return true;
            }

            @Override
            public void onSuccessResponse(VisionState response) {
                callback.onSuccess();
            }
        });
    }

    private SessionResults createSessionData() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Serializer serializer = new Persister();
        try {
            serializer.write(mSessionRecord, baos);
            SessionResults data = new SessionResults();
            data.setXmlData(new String(baos.toByteArray()));
            // Sends how much time has passed since the record was created, not the raw timestamp.
            data.setCreationTimeDelta(ApplicationUtils.getTimePassedFrom(mSessionRecord.getCreationTimeStamp()));
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
