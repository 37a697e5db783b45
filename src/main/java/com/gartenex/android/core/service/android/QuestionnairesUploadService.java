/*
 * Background service that, on each start command, asks the injected questionnaire manager to
 * upload unsent questionnaires and stops itself when the manager runs the completion callback.
 */
package com.gartenex.android.core.service.android;

import android.content.Intent;
import android.os.IBinder;

import com.gartenex.android.core.managers.questionnaire.QuestionnaireManager;
import com.google.inject.Inject;

public class QuestionnairesUploadService extends BaseService {

    @Inject
    private QuestionnaireManager mQuestionnaireManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mQuestionnaireManager.uploadUnsentQuestionnaires(new Runnable() {
            @Override
            public void run() {
                QuestionnairesUploadService.this.stopSelf();
            }
        });
        // START_STICKY lets the system recreate the service if it is killed before stopSelf runs.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
