/*
 * Checks the two upload services the app starts. runStartedService takes the next service intent
 * the application recorded and asserts it names the expected class. It then creates and starts
 * that service and idles until the service stops itself. One test queues a played session record,
 * sees it reach the server, then sees it stay in the queue while the server is down. The other
 * test checks that a launch starts both uploads in turn and that stored questionnaire answers
 * reach the user's document.
 */
package com.gartenex.android.core.service.android;

import static com.gartenex.android.TestSupport.BACKEND_PORT;
import static com.gartenex.android.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import com.gartenex.android.TestSupport;
import com.gartenex.android.core.engine.logger.business.SessionRecord;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.managers.sessiondata.SessionRecordTaskQueue;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadServicesTest {

    private BackendServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
        TestSupport.endProcess();
    }

    /** Runs the service the app started last, as the system would, until it stops itself. */
    private static <T extends Service> void runStartedService(Class<T> serviceClass) {
        // getNextStartedService consumes the intent, so calls must come in the same order in which
        // the app started the services.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(serviceClass.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1.
        final T service = Robolectric.buildService(serviceClass, started).create().startCommand(0, 1).get();
        // Returns only after the service has stopped itself.
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void queuedRecordsAreUploadedAndKeptOnFailure() {
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();
        int userId = mServer.userIds().get(0);
        SessionRecord record = TestSupport.playSession(false, trial -> trial.getCorrectAnswer());
        SessionDataManager sessionDataManager = ServiceContext.getService(SessionDataManager.class);

        sessionDataManager.setOptionalSessionResults(record);
        runStartedService(SessionRecordUploadService.class);
        assertEquals(1, mServer.uploads(userId).size());
        // The queue is empty again once the upload got through.
        assertEquals(0, ServiceContext.getService(SessionRecordTaskQueue.class).size());

        mServer.stop();
        // Nulled so that tearDown does not stop this server a second time.
        mServer = null;
        sessionDataManager.setOptionalSessionResults(record);
        runStartedService(SessionRecordUploadService.class);
        // With no server to reach, the record is kept in the queue.
        assertEquals(1, ServiceContext.getService(SessionRecordTaskQueue.class).size());
    }

    @Test
    public void startRunsBothUploadsAndSendsStoredQuestionnaires() {
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();
        int userId = mServer.userIds().get(0);
        TestSupport.storeQuestionnaireAnswers(2);

        // This second launch starts the uploads, now that answers are stored.
        TestSupport.launch();
        runStartedService(SessionRecordUploadService.class);
        runStartedService(QuestionnairesUploadService.class);
        assertTrue(mServer.sessionDocument(userId).contains("WEAR:2;MEDICAL:2"));
    }
}
