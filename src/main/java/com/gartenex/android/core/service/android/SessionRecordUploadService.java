package com.gartenex.android.core.service.android;

import android.content.Intent;
import android.os.IBinder;

import com.gartenex.android.core.managers.backend.BackendManager;
import com.gartenex.android.core.managers.sessiondata.SessionRecordTaskQueue;
import com.gartenex.android.core.managers.sessiondata.SessionRecordUploadTask;
import com.google.inject.Inject;

/**
 * Started service that uploads the queued session records one after another. A record leaves the
 * queue only after its upload succeeded; on a failure the service stops and keeps the record for
 * its next start. It stops itself once the queue is empty.
 */
public class SessionRecordUploadService extends BaseService implements SessionRecordUploadTask.Callback {

    @Inject
    private SessionRecordTaskQueue mSessionRecordTaskQueue;

    @Inject
    private BackendManager mBackendManager;

    private boolean mRunning;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without app start-up (e.g. restarted by the system) nothing was injected.
        if (mSessionRecordTaskQueue == null || mBackendManager == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        executeNextTask();
        return START_STICKY;
    }

    private void executeNextTask() {
        if (mRunning) {
            return;
        }
        SessionRecordUploadTask task = mSessionRecordTaskQueue.peek();
        if (task != null) {
            mRunning = true;
            task.execute(this);
        } else {
            stopSelf();
        }
    }

    @Override
    public void onSuccess() {
        mRunning = false;
        mSessionRecordTaskQueue.remove();
        executeNextTask();
    }

    @Override
    public void onFailure() {
        mRunning = false;
        stopSelf();
    }

    @Override
    public BackendManager getBackendManager() {
        return mBackendManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
