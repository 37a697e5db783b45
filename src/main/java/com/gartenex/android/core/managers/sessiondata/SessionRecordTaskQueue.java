package com.gartenex.android.core.managers.sessiondata;

import android.content.Context;
import android.content.Intent;

import com.gartenex.android.core.common.serializer.JSON;
import com.gartenex.android.core.service.android.SessionRecordUploadService;
import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.ObjectQueue;
import com.squareup.tape.TaskQueue;

import java.io.File;
import java.io.IOException;

import org.simpleframework.xml.core.Persister;

/**
 * A file-backed queue of pending uploads. Entries survive restarts because the file lives in the
 * app files directory.
 */
public class SessionRecordTaskQueue extends TaskQueue<SessionRecordUploadTask> {

    /** Name of the file where the current object state will be saved. */
    private static final String FILENAME = "session_record_upload_task_queue";

    /**
     * Private, so instances come only from create.
     */
    private SessionRecordTaskQueue(ObjectQueue<SessionRecordUploadTask> delegate, Context context) {
        super(delegate);
        mContext = context;
    }

    private final Context mContext;

    private void startService() {
        mContext.startService(new Intent(mContext, SessionRecordUploadService.class));
    }

    @Override
    public void add(SessionRecordUploadTask task) {
        // The service is started after every add so queued records are uploaded without waiting
        // for another trigger.
        super.add(task);
        startService();
    }

    @Override
    public void remove() {
        super.remove();
    }

    /**
     * Creates the queue of session record upload tasks, and returns it.
     * If an existing queue file on disk contains serialized objects,
     * they will be instantiated and added to the queue.
     *
     * @param context Android context.
     * @param json JSON serializer (not used).
     * @return the session record upload task queue.
     */
    public static SessionRecordTaskQueue create(Context context, JSON json) {
        // Tasks are stored as XML through Simple, matching the element annotation on the task's
        // record.
        SimpleXmlConverter<SessionRecordUploadTask> converter = new SimpleXmlConverter<>(
                new Persister(), SessionRecordUploadTask.class);

        File queueFile = new File(context.getFilesDir(), FILENAME);
        FileObjectQueue<SessionRecordUploadTask> queue;
        try {
            queue = new FileObjectQueue<>(queueFile, converter);
        } catch (IOException e) {
            // A queue file that cannot be opened aborts creation with an unchecked exception.
            throw new RuntimeException("Unable to create file queue.", e);
        }

        return new SessionRecordTaskQueue(queue, context);
    }
}
